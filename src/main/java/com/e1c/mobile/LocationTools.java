package com.e1c.mobile;

// SKELETON: to be written by the services work.
public final class LocationTools implements ForegroundServiceClient {
	public LocationForegroundService locationService;
}
