package com.e1c.mobile;

import android.content.Intent;
import android.os.Bundle;

public final class PushNotificationService {

	/** The data of the notification that opened the app, or null when none did. */
	public static Bundle notificationData;

	public static void handleIntent(Intent intent) {
		Bundle extras = intent == null ? null : intent.getExtras();
		notificationData = extras == null || extras.isEmpty() ? null : extras;
	}
}
