/*
 * Forwards selections from an action menu to the owner's callback as action-item clicks, passing
 * the owning host along; menu changes are ignored.
 */
package com.e1c.mobile;

import android.view.MenuItem;

public final class ActionItemClickCallback implements ActionMenuCallback {
	
	public final ActionBarHost owner;

	@Override
	public void onMenuChanged(ActionMenu menu) { }

	@Override
	public boolean onItemSelected(MenuItem item) {
		return owner.callback.onActionItemClicked(owner, item);
	}

	public ActionItemClickCallback(ActionBarHost window) {
		owner = window;
	}
	
}
