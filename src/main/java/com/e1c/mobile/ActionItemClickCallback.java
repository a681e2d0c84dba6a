package com.e1c.mobile;

import android.view.MenuItem;

public final class ActionItemClickCallback implements j.g_2 {
	
	public final ActionBarHost owner;

	@Override
	public void a(j.i_2 menu) { }

	@Override
	public boolean m(MenuItem item) {
		return owner.callback.onActionItemClicked(owner, item);
	}

	public ActionItemClickCallback(ActionBarHost window) {
		owner = window;
	}
	
}
