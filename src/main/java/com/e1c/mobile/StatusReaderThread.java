package com.e1c.mobile;

// SKELETON: to be written by the printing work.
public final class StatusReaderThread extends Thread {
	public final PrinterDriverZPL driver;

	public StatusReaderThread(PrinterDriverZPL driver) { this.driver = driver; }
}
