/*
 * Stores or clears a bound service reference on a client object, chosen by kind. Kind 0 sets the
 * location service of a LocationTools, 1 sets the audio service of an AudioTrackImpl, and any
 * other value sets the audio service of a MultimediaToolsImpl. The target and the binder received
 * on connection must be of the matching types, or the casts throw.
 */
package com.e1c.mobile;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class ServiceConnectionImpl implements ServiceConnection {
	
	public final ForegroundServiceClient target;
	public final int kind;
	
	public ServiceConnectionImpl(ForegroundServiceClient target, int kind) {
		this.kind = kind;
		this.target = target;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		switch (kind) {
		case 0:
			((LocationTools)target).locationService = ((LocationServiceBinder)service).service;
			break;
		case 1:
			((AudioTrackImpl)target).audioService = ((AudioServiceBinder)service).service;
			break;
		default:
			((MultimediaToolsImpl)target).audioService = ((AudioServiceBinder)service).service;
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
