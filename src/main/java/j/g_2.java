package j;

import android.view.MenuItem;

/**
 * The callback of a menu (i_2): told when the menu changes and asked to perform an item's action.
 */
public interface g_2 {
	public void a(i_2 menu);
	public boolean m(MenuItem item);
}
