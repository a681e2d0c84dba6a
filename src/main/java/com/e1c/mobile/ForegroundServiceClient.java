package com.e1c.mobile;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * A client of one of the app's foreground services: binds it through a ServiceConnectionImpl of
 * its kind, which hands the bound service to the client.
 */
public abstract class ForegroundServiceClient {
	public final Context context;
	public final Class<? extends Service> serviceClass;
	public final ServiceConnectionImpl connection;

	protected ForegroundServiceClient(Context context, Class<? extends Service> serviceClass, int kind) {
		this.context = context;
		this.serviceClass = serviceClass;
		connection = new ServiceConnectionImpl(this, kind);
	}

	public boolean bind() {
		return context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
	}

	/** Unbinds the service and drops it, as a disconnect would. */
	public void unbind() {
		context.unbindService(connection);
		connection.onServiceDisconnected(null);
	}
}
