package com.e1c.mobile;

import android.os.Binder;

// SKELETON: to be written by the services work.
public final class LocationServiceBinder extends Binder {
	public final LocationForegroundService service;

	public LocationServiceBinder(LocationForegroundService service) { this.service = service; }
}
