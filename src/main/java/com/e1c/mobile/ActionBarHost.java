package com.e1c.mobile;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

/**
 * The window of an activity (App's is created at its start). Its action bar items reach the
 * caller's callback through menu; viewState keeps its state, animator runs its content's
 * animation.
 */
public final class ActionBarHost implements View.OnLayoutChangeListener {
	public interface Callback {
		boolean onActionItemClicked(ActionBarHost host, MenuItem item);
	}

	public final Window window;
	public Callback callback;
	public final ActionMenu menu;
	public final ViewStateController viewState;
	public final ViewAnimator animator;
	/** Sits on the decor view (ViewStateController puts it there). */
	public final View.OnLayoutChangeListener layoutChangeListener;

	public ActionBarHost(Activity activity) {
		window = activity.getWindow();
		menu = new ActionMenu(new ActionItemClickCallback(this));
		viewState = new ViewStateController(this);
		animator = new ViewAnimator();
		layoutChangeListener = this;
	}

	/** A new layout of the window redraws its content. */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
			int oldTop, int oldRight, int oldBottom) {
		refresh();
	}

	/** Redraws the window's content. */
	public void refresh() {
		window.getDecorView().invalidate();
	}
}
