/*
 * Checks PrintToolsImpl.startSearchingPrinters against Robolectric's Bluetooth shadows. Discovery
 * events arrive as system broadcasts through the radio helper. BluetoothConnection's static
 * adapter and searching flag outlive each test, so start resets them and switches the adapter on
 * before every test. In these tests the call returns 0 when a search starts or nothing is left to
 * run, 2 while another search runs, and 1 when there is no adapter, the user refuses to switch it
 * on, or the receiver permission is refused.
 */
package com.e1c.mobile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Printer searches through PrintToolsImpl, with Robolectric's Bluetooth shadows as the radio. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSearchTest {
	App app;
	BluetoothAdapter adapter;

	@Before
	public void start() {
		app = Robolectric.buildActivity(App.class).setup().get();
		// The static adapter is pointed at the shadowed default adapter, so searches act on the
		// shadow.
		adapter = BluetoothConnection.adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// searching is static and can be left true by an earlier test, which would make the next
		// start return 2.
		BluetoothConnection.searching = false;
	}

	/**
	 * Sends a broadcast the way the system does during discovery; address is null for events that
	 * carry no device. Running the looper afterwards lets the receiver handle it before the caller
	 * asserts anything.
	 */
	void radio(String action, String address) {
		Intent intent = new Intent(action);
		if (address != null)
			intent.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(address));
		app.sendBroadcast(intent);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void searchKeepsEachDeviceOnceAndEndsWithDiscoveryOrTimeout() {
		assertEquals(0, PrintToolsImpl.startSearchingPrinters(3000));
		assertTrue(adapter.isDiscovering());
		radio(BluetoothDevice.ACTION_FOUND, "00:11:22:33:44:01");
		radio(BluetoothDevice.ACTION_FOUND, "00:11:22:33:44:02");
		// The same device reported a second time must not be stored twice.
		radio(BluetoothDevice.ACTION_FOUND, "00:11:22:33:44:01");
		radio(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
		assertFalse(BluetoothConnection.searching);
		// Arrives after the discovery has finished, so it must not be added; the list stays at two
		// devices in the order they were found.
		radio(BluetoothDevice.ACTION_FOUND, "00:11:22:33:44:03");
		List<BluetoothDevice> found = BluetoothConnection.discoveryReceiver.devices;
		assertEquals(2, found.size());
		assertEquals("00:11:22:33:44:01", found.get(0).getAddress());
		assertEquals("00:11:22:33:44:02", found.get(1).getAddress());

		// A new search starts empty and ends once its own timeout (not the last one's) has passed.
		assertEquals(0, PrintToolsImpl.startSearchingPrinters(5000));
		// found is the same list object, and it is emptied by the new search.
		assertTrue(found.isEmpty());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4000));
		// At 4000 ms the first search's 3000 ms timeout would already have passed, so the search
		// still running shows that only the 5000 ms timeout counts.
		assertTrue(BluetoothConnection.searching);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(BluetoothConnection.searching);
		// The timeout also stops the adapter's discovery, not only the flag.
		assertFalse(adapter.isDiscovering());
		assertEquals(0, PrintToolsImpl.startSearchingPrinters(5000));
	}

	@Test
	public void adapterOffAsksToSwitchItOnAndGoesOnOnlyIfTheUserAgreed() throws Exception {
		for (boolean agreed : new boolean[] {true, false}) {
			shadowOf(adapter).setEnabled(false);
			// The call blocks until the enable request is answered, so it runs on another thread
			// while this thread drives the main looper.
			FutureTask<Integer> search = new FutureTask<>(() -> PrintToolsImpl.startSearchingPrinters(60000));
			new Thread(search).start();
			IntentForResult request = null;
			// Polls up to 500 × 10 ms for the request, running the looper each time so anything
			// the worker thread posted can run.
			for (int i = 0; i < 500 && request == null; i++) {
				Thread.sleep(10);
				shadowOf(getMainLooper()).idle();
				request = shadowOf(app).getNextStartedActivityForResult();
			}
			assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
			assertFalse(search.isDone());
			// The system's activity switches the adapter on when the user agrees.
			shadowOf(adapter).setEnabled(agreed);
			shadowOf(app).receiveResult(request.intent, agreed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
			// 0 when the user agreed and the search started, 1 when the user refused.
			assertEquals(agreed ? 0 : 1, (int) search.get(5, TimeUnit.SECONDS));
			assertEquals(agreed, BluetoothConnection.searching);
			// The search started in the agreed round is finished here, so the refused round does
			// not get 2.
			if (agreed)
				radio(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
		}
	}

	@Test
	public void codes() {
		// A timeout of 0 returns 0 but leaves nothing searching or discovering.
		assertEquals(0, PrintToolsImpl.startSearchingPrinters(0));
		assertFalse(BluetoothConnection.searching || adapter.isDiscovering());
		assertEquals(0, PrintToolsImpl.startSearchingPrinters(1000));
		// A second start while the first is searching returns 2.
		assertEquals(2, PrintToolsImpl.startSearchingPrinters(1000));
		BluetoothConnection.adapter = null;
		// With no adapter the call returns 1.
		assertEquals(1, PrintToolsImpl.startSearchingPrinters(1000));

		// A refused permission gives 1 and leaves no search running: the next, allowed one starts.
		BluetoothConnection.adapter = adapter;
		// Ends the search started above, so the next calls are not answered with 2.
		radio(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
		// The five-argument registerReceiver of this App throws, which acts as a refused scan
		// permission for the search.
		App.sActivity = new App() {
			@Override
			public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler,
					int flags) {
				throw new SecurityException("BLUETOOTH_SCAN refused");
			}
		};
		assertEquals(1, PrintToolsImpl.startSearchingPrinters(1000));
		// Putting back the real activity lets the next search start with 0.
		App.sActivity = app;
		assertEquals(0, PrintToolsImpl.startSearchingPrinters(1000));
	}
}
