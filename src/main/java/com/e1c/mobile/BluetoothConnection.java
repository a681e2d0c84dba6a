package com.e1c.mobile;

import android.bluetooth.BluetoothAdapter;

import java.io.InputStream;
import java.io.OutputStream;

// SKELETON: to be written by the printing and Bluetooth work.
public final class BluetoothConnection implements StreamConnection {
	public static BluetoothAdapter adapter;
	public static boolean searching;
	public static DiscoveryReceiver discoveryReceiver;

	public BluetoothConnection(String macAddress) { }

	public boolean isConnected() { return false; }
	public void close() throws CodedException { }
	public InputStream openInput() throws CodedException { return null; }
	public OutputStream openOutput() throws CodedException { return null; }
}
