package com.e1c.mobile;

import android.content.Context;

/** A client of AudioForegroundService (kind 1 of ServiceConnectionImpl). */
public final class AudioTrackImpl extends ForegroundServiceClient {
	public AudioForegroundService audioService;

	public AudioTrackImpl(Context context) {
		super(context, AudioForegroundService.class, 1);
	}
}
