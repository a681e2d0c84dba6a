package com.e1c.mobile;

import android.app.Notification;
import android.app.Service;

/** Starts a service in the foreground with its foreground service type (API 29 and later). */
public final class ForegroundApi29 {
	public static void startForeground(Service service, int id, Notification notification, int type) {
		service.startForeground(id, notification, type);
	}
}
