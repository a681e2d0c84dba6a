package com.e1c.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// SKELETON: to be written by the Bluetooth work.
public final class DiscoveryReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) { }
}
