package com.e1c.mobile;

import android.os.Binder;

// SKELETON: to be written by the services work.
public final class AudioServiceBinder extends Binder {
	public final AudioForegroundService service;

	public AudioServiceBinder(AudioForegroundService service) { this.service = service; }
}
