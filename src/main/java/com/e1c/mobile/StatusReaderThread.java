package com.e1c.mobile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Reads the printer's reply to ~HS (three STX...ETX lines, each ended by CR LF) from the driver's
 * input, waiting at most TIMEOUT ms, stores it in the driver's statusBytes (null when nothing came)
 * and then notifies PrinterDriverZPL.lock.
 */
public final class StatusReaderThread extends Thread {
	public static final long TIMEOUT = 3000;
	public final PrinterDriverZPL driver;

	public StatusReaderThread(PrinterDriverZPL driver) {
		this.driver = driver;
	}

	@Override
	public void run() {
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		long end = System.currentTimeMillis() + TIMEOUT;
		int lines = 0;
		try {
			while (lines < 3 && System.currentTimeMillis() < end) {
				if (driver.input.available() == 0) {
					Thread.sleep(10);
					continue;
				}
				int b = driver.input.read();
				if (b < 0)
					break;
				reply.write(b);
				if (b == '\n')
					lines++;
			}
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
		driver.statusBytes = reply.size() == 0 ? null : reply.toByteArray();
		synchronized (PrinterDriverZPL.lock) {
			PrinterDriverZPL.lock.notifyAll();
		}
	}
}
