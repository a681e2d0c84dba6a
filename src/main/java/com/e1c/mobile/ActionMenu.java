package com.e1c.mobile;

import android.view.MenuItem;

/**
 * A menu whose items' actions are performed through its callback.
 */
public class ActionMenu {

	public final ActionMenuCallback callback;

	public ActionMenu(ActionMenuCallback callback) {
		this.callback = callback;
	}

	/** Performs the item's action; the presenter and flags are not used here. */
	public boolean performItemAction(MenuItem item, Object presenter, int flags) {
		return item != null && item.isEnabled() && callback.onItemSelected(item);
	}
}
