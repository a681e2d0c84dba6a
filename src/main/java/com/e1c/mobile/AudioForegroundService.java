package com.e1c.mobile;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The foreground service for audio; clients bind it and get it through AudioServiceBinder. */
public class AudioForegroundService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return new AudioServiceBinder(this);
	}
}
