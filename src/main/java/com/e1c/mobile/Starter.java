package com.e1c.mobile;

/**
 * The application's start state: the log tag and whether the start has finished.
 */
public final class Starter {

	public static final String tag = "com.e1c.mobile";
	public static volatile boolean ready;

	public static void setReady(boolean value) {
		ready = value;
	}
}
