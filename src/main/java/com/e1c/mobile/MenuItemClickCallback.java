/*
 * Routes menu item clicks to the owner's menu action handler, passing null and 0 as the remaining
 * arguments.
 */
package com.e1c.mobile;

import android.view.MenuItem;

public final class MenuItemClickCallback implements MenuItem.OnMenuItemClickListener {
	
	public final ActionBarHost owner;

	public MenuItemClickCallback(ActionBarHost window) {
		owner = window;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return owner.menu.performItemAction(item, null, 0);
	}

}
