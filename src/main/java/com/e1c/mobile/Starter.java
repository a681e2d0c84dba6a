package com.e1c.mobile;

/**
 * The application's start state: whether the start has finished.
 */
public final class Starter {

	public static volatile boolean ready;

	public static void setReady(boolean value) {
		ready = value;
	}
}
