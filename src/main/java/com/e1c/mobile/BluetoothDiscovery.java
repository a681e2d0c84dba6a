package com.e1c.mobile;

import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.os.Build;

import compat.ReceiverCompat;

public abstract class BluetoothDiscovery
{
	/** The search's length in milliseconds: DiscoveryReceiver ends the search once it has passed. */
	public static long timeout;
	public static StreamConnection connection;
	
    /**
     * timeout is stored before any check; zero only records it and starts no search. Errors use
     * code 1 when the adapter is missing or disabled or permission is lacking, and code 2 when a
     * search is already running.
     */
    public static void startDiscovery(long timeout) throws CodedException
    {
        BluetoothDiscovery.timeout = timeout;
        if (timeout == 0)
            return;

        BluetoothAdapter tempAdapter = BluetoothConnection.adapter;
        if (tempAdapter == null)
            throw new CodedException("BluetoothAdapter is null", 1);

        if (BluetoothConnection.searching)
            throw new CodedException("Search already running", 2);

        try
        {
            // A disabled adapter triggers a request on the UI thread, and this thread blocks in
            // waitForResult. Enabled state is checked again afterward.
            if (!tempAdapter.isEnabled())
            {
            	DiscoveryGate gate = App.bluetoothGate;
            	synchronized (gate)
                {
                    gate.pending = true;
                }
                App.sActivity.runOnUiThread(new UiRunnable(3));
                gate.waitForResult();
            }

            BluetoothAdapter adapter = tempAdapter;
            if (!adapter.isEnabled())
                throw new CodedException("BluetoothAdapter is null", 1);

            // searching is set before the receiver is registered, so a second call fails with code
            // 2.
            BluetoothConnection.searching = true;
            // Any running discovery is cancelled so that a fresh one starts.
            if (adapter.isDiscovering())
                adapter.cancelDiscovery();

            IntentFilter filter = new IntentFilter();
            filter.addAction("android.bluetooth.device.action.FOUND");
            filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            
            DiscoveryReceiver receiver = BluetoothConnection.discoveryReceiver;
            receiver.devices.clear();
            int apiVersion = Build.VERSION.SDK_INT; 
            // From API 33, registration goes through ReceiverCompat.
            if(apiVersion >= 33) 
            { 
            	ReceiverCompat.registerReceiver(App.sActivity, receiver, filter);
            }
            else 
            {
            	App.sActivity.registerReceiver(receiver, filter);
            }
            
            adapter.startDiscovery();
            receiver.handler.postDelayed(receiver, timeout);
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
            // The search this call marked as running ends, so that a later one can start.
            BluetoothConnection.searching = false;
            // A missing permission is reported as code 1.
            throw new CodedException("Need BLUETOOTH permission", 1);
        }
    }
}
