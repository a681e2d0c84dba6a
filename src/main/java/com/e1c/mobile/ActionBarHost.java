package com.e1c.mobile;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

// SKELETON: to be written by the views work.
public final class ActionBarHost {
	public interface Callback {
		boolean onActionItemClicked(ActionBarHost host, MenuItem item);
	}

	public final Window window;
	public Callback callback;
	public final j.i_2 menu;
	public final ViewStateController viewState;
	public final ViewAnimator animator;
	public final View.OnLayoutChangeListener layoutChangeListener;

	public ActionBarHost(Activity activity) {
		window = activity.getWindow();
		menu = new j.i_2(new ActionItemClickCallback(this));
		viewState = new ViewStateController(this);
		animator = new ViewAnimator();
		layoutChangeListener = null;
	}

	public void refresh() { }
}
