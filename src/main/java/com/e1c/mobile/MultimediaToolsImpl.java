package com.e1c.mobile;

import android.content.Context;

/** A client of AudioForegroundService (kind 2 of ServiceConnectionImpl). */
public final class MultimediaToolsImpl extends ForegroundServiceClient {
	public AudioForegroundService audioService;

	public MultimediaToolsImpl(Context context) {
		super(context, AudioForegroundService.class, 2);
	}
}
