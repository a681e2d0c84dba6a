package com.e1c.mobile;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// SKELETON: to be written by the services work.
public class LocationForegroundService extends Service {
	@Override
	public IBinder onBind(Intent intent) { return new LocationServiceBinder(this); }
}
