package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

// SKELETON: to be written by the Bluetooth work.
public final class ReceiverCompat {
	public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) { }
}
