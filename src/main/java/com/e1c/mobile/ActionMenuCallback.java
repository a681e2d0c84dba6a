package com.e1c.mobile;

import android.view.MenuItem;

/**
 * The callback of an ActionMenu: told when the menu changes and asked to perform an item's action.
 */
public interface ActionMenuCallback {
	public void onMenuChanged(ActionMenu menu);
	public boolean onItemSelected(MenuItem item);
}
