package com.e1c.mobile;

import android.app.Notification;
import android.app.Service;

// SKELETON: to be written by the services work.
public final class ForegroundApi31 {
	public static void startForeground(Service service, int id, Notification notification, int type) {
		service.startForeground(id, notification, type);
	}
}
