package com.e1c.mobile;

// SKELETON: to be written by the services work.
public final class MultimediaToolsImpl implements ForegroundServiceClient {
	public AudioForegroundService audioService;
}
