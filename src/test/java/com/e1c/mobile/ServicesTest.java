/*
 * Checks with Robolectric that three client classes bind to the app's services and let go of them
 * on unbind, and that FlingTask puts a work-manager foreground service into the foreground. In the
 * first test the location and both audio clients hold service references only after the main
 * looper runs, and the two audio clients end up with one shared audio service object. Unbinding,
 * then idling the looper again, leaves every reference null.
 */
package com.e1c.mobile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ServiceInfo;

import androidx.work.impl.foreground.SystemForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	@Test
	public void clientsBindTheirServicesAndDropThemOnDisconnect() {
		Context context = RuntimeEnvironment.getApplication();
		// Robolectric creates the manifest's services and binds them through their own onBind.
		System.setProperty("robolectric.bindRealServices", "true");
		try {
			LocationTools location = new LocationTools(context);
			AudioTrackImpl track = new AudioTrackImpl(context);
			MultimediaToolsImpl media = new MultimediaToolsImpl(context);
			assertTrue(location.bind() && track.bind() && media.bind());
			// Binding results arrive through callbacks posted to the main looper, so the fields
			// are still unset until it is idled.
			shadowOf(getMainLooper()).idle();
			assertNotNull(location.locationService);
			assertNotNull(track.audioService);
			// Both audio clients must hold the very same object, not just equal ones.
			assertSame(track.audioService, media.audioService);

			location.unbind();
			track.unbind();
			media.unbind();
			// Idles again so that anything the unbind calls posted has run before the null checks.
			shadowOf(getMainLooper()).idle();
			assertNull(location.locationService);
			assertNull(track.audioService);
			assertNull(media.audioService);
		} finally {
			// Cleared in finally so the property does not carry over to later tests in the same
			// JVM, even when an assertion fails.
			System.clearProperty("robolectric.bindRealServices");
		}
	}

	@Test
	public void flingTaskPutsWorkServiceInForeground() {
		SystemForegroundService service = Robolectric.buildService(SystemForegroundService.class).get();
		Notification notification = new Notification.Builder(service, "work").build();
		// The id 7 and the data-sync type passed here are the values the three assertions read
		// back from the service's shadow.
		new FlingTask(service, 7, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC).run();
		assertSame(notification, shadowOf(service).getLastForegroundNotification());
		assertEquals(7, shadowOf(service).getLastForegroundNotificationId());
		assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, service.getForegroundServiceType());
	}
}
