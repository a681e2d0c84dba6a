package com.e1c.mobile;

/**
 * Holds a Bluetooth search while the user is asked to switch Bluetooth on; App's activity result
 * clears pending and wakes it.
 */
public final class DiscoveryGate {

	public boolean pending;

	public synchronized void waitForResult() {
		while (pending) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
