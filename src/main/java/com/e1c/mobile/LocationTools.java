package com.e1c.mobile;

import android.content.Context;

/** A client of LocationForegroundService (kind 0 of ServiceConnectionImpl). */
public final class LocationTools extends ForegroundServiceClient {
	public LocationForegroundService locationService;

	public LocationTools(Context context) {
		super(context, LocationForegroundService.class, 0);
	}
}
