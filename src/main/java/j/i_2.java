package j;

import android.view.MenuItem;

/**
 * A menu whose items' actions are performed through its callback.
 */
public class i_2 {

	public final g_2 callback;

	public i_2(g_2 callback) {
		this.callback = callback;
	}

	/** Performs the item's action; the presenter and flags are not used here. */
	public boolean p(MenuItem item, Object presenter, int flags) {
		return item != null && item.isEnabled() && callback.m(item);
	}
}
