package com.e1c.mobile;

import android.os.Binder;

/** Hands AudioForegroundService on to the client that binds it. */
public final class AudioServiceBinder extends Binder {
	public final AudioForegroundService service;

	public AudioServiceBinder(AudioForegroundService service) {
		this.service = service;
	}
}
