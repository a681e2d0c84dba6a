package com.e1c.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

/**
 * The launcher activity. Its start runs AppInitTask on a thread of its own and waits on the lock
 * until the task has finished.
 */
public class App extends Activity {

	static {
		System.loadLibrary("engine");
	}

	public static App sActivity;
	public static final DiscoveryGate bluetoothGate = new DiscoveryGate();
	public ActionBarHost mainWindow;

	public static native void NativeAppInit(Object arg);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivity = this;
		mainWindow = new ActionBarHost(this);
		Object lock = new Object();
		synchronized (lock) {
			new Thread(new AppInitTask(this, lock)).start();
			try {
				lock.wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mainWindow.viewState.started = true;
	}

	/** Each action bar item performs its action through the window's menu. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItemClickCallback click = new MenuItemClickCallback(mainWindow);
		for (int i = 0; i < menu.size(); i++)
			menu.getItem(i).setOnMenuItemClickListener(click);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The answer to UiRunnable's request to switch Bluetooth on wakes the waiting search.
		if (requestCode == UiRunnable.REQUEST_ENABLE_BLUETOOTH) {
			synchronized (bluetoothGate) {
				bluetoothGate.pending = false;
				bluetoothGate.notifyAll();
			}
		}
	}
}
