/*
 * Exercises view classes under Robolectric. NinePatchImage is drawn onto a Canvas subclass that
 * logs every bitmap it receives. ZoomImageView gets synthetic touches and runs a fling on
 * simulated looper time. AnchoredPopup is moved by dispatching pre-draw passes. The menu,
 * window-state and menu-row code of App is tested on an activity started by startApp.
 */
package com.e1c.mobile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	/**
	 * Builds App and runs it to the resumed state, so fields such as mainWindow are set before a
	 * test uses them.
	 */
	static App startApp() {
		return Robolectric.buildActivity(App.class).setup().get();
	}

	@Test
	public void ninePatchImageDrawsWhereTheModeSays() {
		final StringBuilder drawn = new StringBuilder();
		final Bitmap[] last = new Bitmap[1];
		final ColorFilter[] patchFilter = new ColorFilter[1];
		// Records each drawBitmap as "WxH@left,top " and keeps the last bitmap, and records the
		// colour filter that drawPatch received, so each scale mode's layout can be compared as
		// one string.
		Canvas canvas = new Canvas() {
			@Override
			public void drawBitmap(Bitmap b, float left, float top, Paint paint) {
				drawn.append(b.getWidth() + "x" + b.getHeight() + "@" + (int) left + "," + (int) top + " ");
				last[0] = b;
			}

			@Override
			public void drawPatch(NinePatch patch, Rect dst, Paint paint) {
				patchFilter[0] = paint == null ? null : paint.getColorFilter();
			}
		};
		NinePatchImage image = new NinePatchImage();
		image.setBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
		image.draw2(canvas, 100, 100, NinePatchImage.SCALE_MODE_FIT, null, 0);
		image.draw2(canvas, 100, 100, NinePatchImage.SCALE_MODE_FILL, null, 0);
		image.draw2(canvas, 200, 100, NinePatchImage.SCALE_MODE_CENTER, null, 0);
		image.draw2(canvas, 150, 60, NinePatchImage.SCALE_MODE_TILE, null, 0);
		// For a 100x50 bitmap: FIT in 100x100 keeps scale 1 and centres vertically, top (100-50)/2
		// = 25. FILL scales to 200x100 to cover the height, left (100-200)/2 = -50. CENTER in
		// 200x100 gives (200-100)/2 = 50 and (100-50)/2 = 25. TILE in 150x60 needs four tiles, at
		// 0 and 100 across and at 0 and 50 down.
		assertEquals("100x50@0,25 200x100@-50,0 100x50@50,25 100x50@0,0 100x50@100,0 100x50@0,50 100x50@100,50 ",
				drawn.toString());

		drawn.setLength(0);
		image.padding = new Rect(10, 10, 10, 40);
		image.setBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
		image.draw2(canvas, 100, 100, NinePatchImage.SCALE_MODE_FIT, null, 0);
		// With this padding set before the bitmap, FIT draws no bitmap at all.
		assertEquals("", drawn.toString());

		// An oversized bitmap shows the part in view: its centre in CENTER, then its corner in LEFT_TOP.
		Bitmap big = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		big.setPixel(0, 0, Color.RED);
		big.setPixel(50, 50, Color.BLUE);
		image.padding = null;
		image.setBitmap(big);
		image.draw2(canvas, 100, 100, NinePatchImage.SCALE_MODE_CENTER, null, 0);
		// The 200x200 bitmap is centred in 100x100, so the visible part starts at (200-100)/2 =
		// 50, where the blue pixel was set.
		assertEquals(Color.BLUE, last[0].getPixel(0, 0));
		image.draw2(canvas, 100, 100, NinePatchImage.SCALE_MODE_LEFT_TOP, null, 0);
		assertEquals(Color.RED, last[0].getPixel(0, 0));

		// A nine-patch drawn with a colour filter and then without one is drawn untinted.
		ByteBuffer chunk = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
		// The chunk built here is given to chunkData before the 3x3 bitmap is set, and with it
		// draw2 goes through drawPatch, as patchFilter shows.
		chunk.put((byte) 0).put((byte) 2).put((byte) 2).put((byte) 9).putInt(32).putInt(40);
		chunk.putInt(0).putInt(0).putInt(0).putInt(0).putInt(48).putInt(1).putInt(2).putInt(1).putInt(2);
		for (int i = 0; i < 9; i++)
			chunk.putInt(1);
		image.chunkData = chunk;
		image.setBitmap(Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888));
		PorterDuffColorFilter tint = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
		image.draw2(canvas, 30, 30, NinePatchImage.SCALE_MODE_NONE, tint, 0);
		assertSame(tint, patchFilter[0]);
		image.draw2(canvas, 30, 30, NinePatchImage.SCALE_MODE_NONE, null, 0);
		// The filter must be removed on the next draw, not kept from the tinted one.
		assertEquals(null, patchFilter[0]);
	}

	@Test
	public void flingMovesZoomedImageWithinItsBoundsAndStops() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ZoomImageView view = new ZoomImageView(activity);
		GradientDrawable image = new GradientDrawable();
		image.setSize(100, 50);
		view.setImageDrawable(image);
		view.matrix.setScale(2, 2); // 200x100 in a 100x100 view: only X may move
		activity.setContentView(view, new ViewGroup.LayoutParams(100, 100));
		shadowOf(getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The drag runs from 80 to 20 in 20 ms, fast enough that the view is left in state 3
		// rather than idle.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 80, 80, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, 20, 0));
		assertEquals(3, view.state);
		// Ten simulated seconds let every fling step posted to the looper run.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// The 200-wide image in a 100-wide view can move left at most 100 - 200 = -100. The
		// 100-high image fits the view exactly, so Y stays 0.
		assertEquals(-100, values[Matrix.MTRANS_X], 0);
		assertEquals(0, values[Matrix.MTRANS_Y], 0);
		// No task is scheduled any longer, so the fling has stopped rather than kept posting
		// frames.
		assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());

		view.matrix.postTranslate(-500, 7); // out of the view where larger, kept where not
		// Brings X from -600 back to the -100 limit and leaves the 7 on Y untouched.
		view.fixTranslation();
		view.matrix.getValues(values);
		assertEquals(-100, values[Matrix.MTRANS_X], 0);
		assertEquals(7, values[Matrix.MTRANS_Y], 0);
	}

	@Test
	public void anchoredPopupFollowsItsAnchorOnlyWhenItMoves() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = new View(activity);
		activity.setContentView(anchor, new ViewGroup.LayoutParams(50, 20));
		shadowOf(getMainLooper()).idle();
		final int[] moves = {0};
		AnchoredPopup popup = new AnchoredPopup(new View(activity), 80, 40) {
			@Override
			public void updatePosition() {
				moves[0]++;
				super.updatePosition();
			}
		};
		popup.show(anchor);
		ViewTreeObserver observer = anchor.getViewTreeObserver();
		// The first pre-draw after show positions the popup once; its y is then read as the
		// baseline.
		observer.dispatchOnPreDraw();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
		int y = params.y;
		// A pre-draw with the anchor unmoved must not call updatePosition, so the count stays 1.
		observer.dispatchOnPreDraw();
		assertEquals(1, moves[0]);
		anchor.offsetTopAndBottom(30);
		observer.dispatchOnPreDraw();
		assertEquals(2, moves[0]);
		// Moving the anchor down by 30 moves the popup window's y by the same 30.
		assertEquals(y + 30, params.y);
		popup.dismiss();
		anchor.offsetTopAndBottom(30);
		observer.dispatchOnPreDraw();
		// After dismiss, the popup no longer reacts to pre-draw passes, even when the anchor
		// moves.
		assertEquals(2, moves[0]);
	}

	@Test
	public void actionBarItemReachesTheCallerWithWindowAndItem() {
		App app = startApp();
		Menu menu = shadowOf(app).getOptionsMenu();
		MenuItem save = menu.add(0, 1, 0, "Save");
		app.onPrepareOptionsMenu(menu); // as Android does before it shows the items
		final Object[] got = new Object[2];
		// Returning true tells the menu the item was handled, which is what
		// performIdentifierAction reports below.
		app.mainWindow.callback = (host, item) -> {
			got[0] = host;
			got[1] = item;
			return true;
		};
		assertTrue(menu.performIdentifierAction(1, 0));
		assertSame(app.mainWindow, got[0]);
		assertSame(save, got[1]);
	}

	@Test
	public void stateResetRefreshesFreeWindowOrRestartsItsAnimation() {
		App app = startApp();
		ActionBarHost window = app.mainWindow;
		View decor = app.getWindow().getDecorView();
		window.viewState.busy = true;
		window.viewState.suspended = true;
		window.animator.valueAnimator.start();
		window.animator.dirtyRect.set(0, 0, 10, 10);
		// Clears the invalidation flag so the later checks see only what FlagResetRunnable does.
		shadowOf(decor).clearWasInvalidated();

		new FlagResetRunnable(window, 1).run(); // busy is reset, suspended still holds the window
		// While the window is still held, the reset only asks the running animator to restart and
		// empties its dirty rect, without redrawing the decor view.
		assertTrue(window.animator.restartRequested);
		assertTrue(window.animator.isActive());
		assertTrue(window.animator.dirtyRect.isEmpty());
		assertFalse(shadowOf(decor).wasInvalidated());

		// Run with 0, the reset invalidates the decor view, the refresh path in the test's name.
		new FlagResetRunnable(window, 0).run();
		assertTrue(shadowOf(decor).wasInvalidated());
	}

	@Test
	public void menuRowsShowTitleAndIconAtMinimumWidth() {
		CertValidator rows = new CertValidator(startApp());
		MenuItem item = new RoboMenuItem().setTitle("Save").setIcon(new ColorDrawable());
		// The trustAnchors field is passed as the parent view for the title row.
		TextView title = rows.createTitleView(item, 120, (View) rows.trustAnchors);
		assertEquals("Save", title.getText().toString());
		assertEquals(120, title.getMinimumWidth());
		View row = rows.inflateIconItem(item, 80, null);
		// The image view with id R.id.id in the inflated row shows the item's own icon drawable.
		assertSame(item.getIcon(), ((ImageView) row.findViewById(R.id.id)).getDrawable());
		assertEquals(80, row.getMinimumWidth());
	}
}
