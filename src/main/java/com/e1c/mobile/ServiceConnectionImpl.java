package com.e1c.mobile;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class ServiceConnectionImpl implements ServiceConnection {
	
	public final ForegroundServiceClient target;
	public final int kind;
	
	public ServiceConnectionImpl(ForegroundServiceClient t, int kind) {
		this.kind = kind;
		target = t;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		switch (kind) {
		case 0:
			LocationServiceBinder binder0 = 
					(LocationServiceBinder)service;
			LocationForegroundService svc0 = binder0.service;
			((LocationTools)target).locationService = svc0;
			break;
		case 1:
			AudioServiceBinder binder1 = 
					(AudioServiceBinder)service;
			AudioForegroundService svc1 = binder1.service;
			((AudioTrackImpl)target).audioService = svc1;
			break;
		default:
			AudioServiceBinder binder2 = 
					(AudioServiceBinder)service;
			AudioForegroundService svc2 = binder2.service;
			((MultimediaToolsImpl)target).audioService = svc2;
			break;
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		switch (kind) {
		case 0:
			((LocationTools)target).locationService = null;
			break;
		case 1:
			((AudioTrackImpl)target).audioService = null;
			break;
		default:
			((MultimediaToolsImpl)target).audioService = null;
			break;
		}
	}

}
