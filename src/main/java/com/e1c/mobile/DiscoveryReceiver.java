package com.e1c.mobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Collects the printers a Bluetooth search finds. The search ends at the end of discovery, or,
 * run on the main thread by handler, once BluetoothDiscovery.timeout has passed.
 */
public final class DiscoveryReceiver extends BroadcastReceiver implements Runnable {

	/** The search result: each device found, once per address, in the order found. */
	public final ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	public final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onReceive(Context context, Intent intent) {
		if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Devices are equal when their addresses are.
			if (!devices.contains(device))
				devices.add(device);
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
			run();
		}
	}

	/** Ends the search: the receiver is unregistered, so that a new search can start. */
	@Override
	public void run() {
		handler.removeCallbacks(this);
		BluetoothConnection.searching = false;
		App.sActivity.unregisterReceiver(this);
		BluetoothConnection.adapter.cancelDiscovery();
	}
}
