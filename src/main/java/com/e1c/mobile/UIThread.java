package com.e1c.mobile;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class UIThread {

	/** The shared executor, created by AppInitTask. */
	public static ScheduledThreadPoolExecutor executor;
}
