package com.e1c.mobile.ads.google;

import android.app.Activity;

/**
 * Stand-in for the optional Google ad module, on the test class path only: it shows no ads and
 * only reports that it was initialized.
 */
public final class AdvertisingManagerImpl {

	public static Boolean initialize(Activity activity) {
		System.out.println("ads: com.e1c.mobile.ads.google initialized");
		return Boolean.TRUE;
	}
}
