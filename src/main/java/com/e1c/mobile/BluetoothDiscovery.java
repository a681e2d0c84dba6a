/*
 * Starts a timed Bluetooth device search. It checks the shared adapter and the running flag, and
 * asks the user to enable Bluetooth when it is off. It then registers the shared discovery
 * receiver, which ends the search after the timeout. Errors surface as CodedException with code 1
 * or 2.
 */
package com.e1c.mobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.content.ContextCompat;

public abstract class BluetoothDiscovery
{
	/** The search's length in milliseconds: DiscoveryReceiver ends the search once it has passed. */
	public static long timeout;
	public static StreamConnection connection;
	
    public static void startDiscovery(long timeout) throws CodedException
    {
        BluetoothDiscovery.timeout = timeout;
        // A zero timeout only records the value; no search starts.
        if (timeout == 0)
            return;

        BluetoothAdapter adapter = BluetoothConnection.adapter;
        if (adapter == null)
            throw new CodedException("BluetoothAdapter is null", 1);

        if (BluetoothConnection.searching)
            throw new CodedException("Search already running", 2);

        try
        {
            if (!adapter.isEnabled())
            {
            	// pending is set under the gate's lock before the enable request goes to the UI
            	// thread, and waitForResult then blocks this caller.
            	DiscoveryGate gate = App.bluetoothGate;
            	synchronized (gate)
                {
                    gate.pending = true;
                }
                App.sActivity.runOnUiThread(new UiRunnable(UiRunnable.REQUEST_ENABLE_BLUETOOTH));
                gate.waitForResult();
            }

            // Bluetooth still off after the request means the search cannot run, reported as code
            // 1.
            if (!adapter.isEnabled())
                throw new CodedException("BluetoothAdapter is null", 1);

            BluetoothConnection.searching = true;
            // An ongoing discovery is cancelled so that startDiscovery begins a fresh one.
            if (adapter.isDiscovering())
                adapter.cancelDiscovery();

            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            
            DiscoveryReceiver receiver = BluetoothConnection.discoveryReceiver;
            // Devices from an earlier search are cleared before the receiver is registered again.
            receiver.devices.clear();
            // From API 33, registration goes through ContextCompat.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) 
            { 
            	ContextCompat.registerReceiver(App.sActivity, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
            }
            else 
            {
            	App.sActivity.registerReceiver(receiver, filter);
            }
            
            adapter.startDiscovery();
            // The receiver is also the Runnable that the timeout posts.
            receiver.handler.postDelayed(receiver, timeout);
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
            // The search this call marked as running ends, so that a later one can start.
            BluetoothConnection.searching = false;
            throw new CodedException("Need BLUETOOTH permission", 1);
        }
    }
}
