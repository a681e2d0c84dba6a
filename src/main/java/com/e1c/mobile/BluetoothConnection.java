package com.e1c.mobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * An RFCOMM serial-port link to the Bluetooth printer of a MAC address. It opens when asked
 * whether it is connected (again after close), and links to the same address are equal.
 * The statics serve the printer search (BluetoothDiscovery).
 */
public final class BluetoothConnection implements StreamConnection {
	/** The serial port profile (SPP) that Bluetooth printers serve. */
	public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	public static boolean searching;
	public static DiscoveryReceiver discoveryReceiver = new DiscoveryReceiver();

	public final String macAddress;
	public BluetoothSocket socket;

	public BluetoothConnection(String macAddress) {
		this.macAddress = macAddress;
	}

	public boolean isConnected() {
		try {
			if (socket == null) {
				BluetoothSocket s = adapter.getRemoteDevice(macAddress).createRfcommSocketToServiceRecord(SERIAL_PORT);
				s.connect();
				socket = s;
			}
			return socket.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	public void close() throws CodedException {
		BluetoothSocket s = socket;
		socket = null;
		try {
			if (s != null)
				s.close();
		} catch (IOException e) {
			throw new CodedException("Error during closing the connection", 4);
		}
	}

	public InputStream openInput() throws CodedException {
		try {
			return open().getInputStream();
		} catch (IOException e) {
			throw new CodedException(e.getMessage(), 4);
		}
	}

	public OutputStream openOutput() throws CodedException {
		try {
			return open().getOutputStream();
		} catch (IOException e) {
			throw new CodedException(e.getMessage(), 4);
		}
	}

	private BluetoothSocket open() throws IOException {
		if (!isConnected())
			throw new IOException("No connection to " + macAddress);
		return socket;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BluetoothConnection && macAddress.equals(((BluetoothConnection) o).macAddress);
	}

	@Override
	public int hashCode() {
		return macAddress.hashCode();
	}
}
