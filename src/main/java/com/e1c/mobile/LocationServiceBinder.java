package com.e1c.mobile;

import android.os.Binder;

/** Hands LocationForegroundService on to the client that binds it. */
public final class LocationServiceBinder extends Binder {
	public final LocationForegroundService service;

	public LocationServiceBinder(LocationForegroundService service) {
		this.service = service;
	}
}
