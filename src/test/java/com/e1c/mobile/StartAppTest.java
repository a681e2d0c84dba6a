/*
 * Resets the static fields that the start-up path sets, then launches whatever activity the
 * manifest's launch intent names, carrying a "message" extra. It checks that the activity
 * registered itself in App.sActivity, that the UI executor exists, that Starter.ready was set, and
 * that the extra reached PushNotificationService.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would: the manifest's launcher activity, created and resumed, opened by
 * a notification. The README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void launcherActivityRunsAppInitTaskToItsEnd() throws Exception {
		// Statics outlive a single test in the same JVM, so they are cleared first; otherwise the
		// assertions could pass on values left by an earlier run.
		Starter.ready = false;
		UIThread.executor = null;
		PushNotificationService.notificationData = null;
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull("no launcher activity in the manifest", launch);
		launch.putExtra("message", "order 42 is ready");

		// The class comes from the intent's component, and asSubclass fails with
		// ClassCastException if the launcher is not an App.
		Class<?> launcher = Class.forName(launch.getComponent().getClassName());
		// setup() drives the activity through create, start, resume and visible, so the whole
		// start sequence has run when get() returns.
		App app = (App) Robolectric.buildActivity(launcher.asSubclass(App.class), launch).setup().get();

		assertSame(app, App.sActivity);
		assertNotNull(UIThread.executor);
		assertTrue(Starter.ready);
		assertEquals("order 42 is ready", PushNotificationService.notificationData.getString("message"));
		// Prints a one-line summary of the start, so a run from the command line shows the result.
		System.out.println("start: " + launcher.getName() + " resumed, ready=" + Starter.ready
				+ ", executor=" + UIThread.executor.getCorePoolSize() + " threads, notification="
				+ PushNotificationService.notificationData.getString("message"));
	}
}
