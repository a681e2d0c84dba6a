package com.e1c.mobile;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The foreground service for location; clients bind it and get it through LocationServiceBinder. */
public class LocationForegroundService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return new LocationServiceBinder(this);
	}
}
