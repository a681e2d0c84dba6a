package com.e1c.mobile;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

/**
 * Work for the UI thread; mode 3 asks the user to switch Bluetooth on.
 */
public final class UiRunnable implements Runnable {

	public static final int REQUEST_ENABLE_BLUETOOTH = 3;
	public final int mode;

	public UiRunnable(int mode) {
		this.mode = mode;
	}

	@Override
	public void run() {
		if (mode == REQUEST_ENABLE_BLUETOOTH)
			App.sActivity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
					REQUEST_ENABLE_BLUETOOTH);
	}
}
