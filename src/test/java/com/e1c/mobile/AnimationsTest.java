/*
 * Drives AnimationSet's seven kinds of view animation on a UIView laid out inside a real activity,
 * and steps frames by calling getTransformation at chosen times. Each kind has an index from 0 to
 * 6 into FROM and TO. The helpers create, setAnimated, remove and read switch on that index, so
 * one loop can check every kind. setUp captures System.out because the engine's callbacks appear
 * there as "engine: ..." lines, which the tests search. tearDown puts back the stream and the
 * real-draw switch, so later test classes see the defaults.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.e1c.mobile.anim.AnimationSet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

/** The engine's view animations through AnimationSet, on a UIView in an activity, frames driven as View.draw does. */
@RunWith(RobolectricTestRunner.class)
public class AnimationsTest {
	// Kinds: 0 alpha, 1 background (blue channel), 2 border (blue), 3 bounds (right), 4 position (x), 5 rotation, 6 scale.
	static final float[] FROM = {1, 0, 0, 100, 0, 0, 1};
	/**
	 * The colour kinds use 128 as the blue channel, so create and setAnimated turn it into the
	 * opaque 0xFF000080 that the drawing check reads back.
	 */
	static final float[] TO = {0.5f, 128, 128, 164, 64, 64, 2};
	/**
	 * Collects everything printed during one test and is never cleared. Most checks therefore use
	 * contains, and they compare the whole text only where a single end has been reported so far.
	 */
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	PrintStream saved;
	/**
	 * A fresh 100 by 100 UIView for each test, made in setUp; all helpers act on it.
	 */
	UIView view;

	@Before
	public void setUp() {
		// Real frames: the activity is drawn as Android draws it.
		ShadowView.setUseRealDrawTraversals(true);
		// setup() takes the activity through create, start and resume, so the content view set
		// next is attached to a live window.
		App app = Robolectric.buildActivity(App.class).setup().get();
		FrameLayout content = new FrameLayout(app);
		app.setContentView(content);
		content.addView(view = new UIView(app), 100, 100);
		// Running the main looper here lets the first layout and draw pass finish before any test
		// adds an animation.
		shadowOf(Looper.getMainLooper()).idle();
		saved = System.out;
		// Autoflush is on so each engine line is already in out when an assertion reads it.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void tearDown() {
		System.setOut(saved);
		ShadowView.setUseRealDrawTraversals(false);
	}

	Animation create(int k) {
		// Only the colour kinds use these. For kind 1, FROM 0 gives opaque black 0xFF000000 and TO
		// 128 gives 0xFF000080; the float is truncated before the OR.
		int from = 0xFF000000 | (int) FROM[k], to = 0xFF000000 | (int) TO[k];
		switch (k) {
		case 0: return AnimationSet.createAlphaAnimation(false, FROM[k], TO[k], view);
		case 1: return AnimationSet.createBackgroundColorAnimation(false, from, to, view);
		case 2: return AnimationSet.createBorderColorAnimation(false, from, to, view);
		// Bounds grow from (0,0,100,100) to (0,0,164,164). read checks only the right edge, which
		// moves from 100 to 164.
		case 3: return AnimationSet.createBoundsAnimation(false, 0, 0, FROM[k], FROM[k], 0, 0, TO[k], TO[k], view);
		case 4: return AnimationSet.createPositionAnimation(false, FROM[k], TO[k], 0, 0, view);
		case 5: return AnimationSet.createRotateAnimation(false, FROM[k], TO[k], view);
		default: return AnimationSet.createScaleAnimation(false, FROM[k], TO[k], FROM[k], TO[k], view);
		}
	}

	/**
	 * Stores v as kind k's value through AnimationSet's setAnimated calls. Colours are made opaque
	 * as in create, bounds become (0,0,v,v), and scale applies v to both axes.
	 */
	void setAnimated(int k, float v) {
		switch (k) {
		case 0: AnimationSet.setAnimatedAlpha(view, v); break;
		case 1: AnimationSet.setAnimatedBackgroundColor(view, 0xFF000000 | (int) v); break;
		case 2: AnimationSet.setAnimatedBorderColor(view, 0xFF000000 | (int) v); break;
		case 3: AnimationSet.setAnimatedBounds(view, 0, 0, v, v); break;
		case 4: AnimationSet.setAnimatedPosition(view, v, 0); break;
		case 5: AnimationSet.setAnimatedRotation(view, v); break;
		default: AnimationSet.setAnimatedScale(view, v, v);
		}
	}

	/**
	 * Returns the long that the tests compare with the id given to addAnimation for that kind.
	 */
	long remove(int k) {
		switch (k) {
		case 0: return AnimationSet.removeAlphaAnimation(view);
		case 1: return AnimationSet.removeBackgroundColorAnimation(view);
		case 2: return AnimationSet.removeBorderColorAnimation(view);
		case 3: return AnimationSet.removeBoundsAnimation(view);
		case 4: return AnimationSet.removePositionAnimation(view);
		case 5: return AnimationSet.removeRotateAnimation(view);
		default: return AnimationSet.removeScaleAnimation(view);
		}
	}

	/** What the user sees of kind k: in the frame's Transformation t, or with t null the view's own value. */
	float read(int k, Transformation t) {
		// m stays all zeros when t is null, but it is read only on the branches where t is
		// non-null.
		float[] m = new float[9];
		RectF r = new RectF();
		PointF p = new PointF();
		if (t != null)
			t.getMatrix().getValues(m);
		view.getBounds(r);
		view.getPosition(p);
		switch (k) {
		case 0: return t != null ? t.getAlpha() : view.getAlpha();
		// The colour kinds read the low (blue) byte of the view's own colour even when a frame is
		// passed, because these kinds change the view itself.
		case 1: return view.getBackgroundColor() & 0xff;
		case 2: return view.getBorderColor() & 0xff;
		case 3: return r.right;
		case 4: return p.x;
		// In a rotation matrix MSCALE_X is s·cosθ and MSKEW_Y is s·sinθ, so atan2 gives θ back
		// whatever the scale s is. For example, 64 degrees gives cos 64° and sin 64°, which return
		// 64.
		case 5: return t != null ? (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])) : view.getRotation();
		// MSCALE_X equals the scale factor only while no rotation is mixed in, which holds for
		// kind 6 on its own.
		default: return t != null ? m[Matrix.MSCALE_X] : view.getScaleX();
		}
	}

	/**
	 * The first call fixes the start at the time given, so with a duration of 100 the time start +
	 * 25 is a quarter of the way through. The transformation comes from the whole AnimationSet,
	 * not only from the newest kind.
	 */
	Transformation frame(long time) {
		Transformation t = new Transformation();
		view.getAnimation().getTransformation(time, t);
		return t;
	}

	@Test
	public void eachKindRunsFromStartToEndAndTellsTheEngineItsId() {
		// Every kind gets its own id, 40 + k, so each end line can be matched to its kind.
		for (int k = 0; k < 7; k++) {
			// Interpolator 9 is the custom ease: at a quarter of the time it gives 0.15625.
			AnimationSet.addAnimation(view, create(k), 100, 0, 0, false, 9, 40 + k);
			// Colours, bounds and position move on the view and stay where they end; alpha, rotation
			// and scale ride the frame's Transformation, and the view takes the value the engine sets.
			if (k == 0 || k > 4)
				setAnimated(k, TO[k]);
			// Start times 1000 apart keep each kind's frames after the end of the previous kind's
			// 100 ms run.
			long start = 1000 * (k + 1);
			String at = "kind " + k;
			assertEquals(at, FROM[k], read(k, frame(start)), 1e-3);
			// The ease at 0.25 gives 0.0625 × (3 − 0.5) = 0.15625. For position that is 0 + 64 ×
			// 0.15625 = 10 pixels; for alpha it is 1 − 0.5 × 0.15625 = 0.921875.
			assertEquals(at, FROM[k] + (TO[k] - FROM[k]) * 0.15625f, read(k, frame(start + 25)), 1e-3);
			assertEquals(at, TO[k], read(k, frame(start + 100)), 1e-3);
			// With t null the view's own value is checked. It must also be TO[k], either because
			// the kind stays where it ended or because setAnimated stored TO[k].
			assertEquals(at, TO[k], read(k, null), 1e-3);
			// "true" marks an animation that ran to its end; the cancel and replace tests expect
			// "false" instead.
			assertTrue(at, out.toString().contains("engine: NativeOnAnimationEnd " + (40 + k) + " true"));
		}
		// The colours are drawn: the border as an outline around the background.
		Bitmap drawn = Bitmap.createBitmap(164, 164, Bitmap.Config.ARGB_8888);
		view.setBorderColor(Color.RED);
		// The view draws at the bounds kind 3 left, (0,0,164,164), which is why the bitmap is 164
		// square; row 80 is about half way down.
		view.draw(new Canvas(drawn));
		assertEquals(Color.RED, drawn.getPixel(0, 80));
		// Column 1 is already the background, so the outline is one pixel wide here, and its blue
		// is kind 1's end colour 0xFF000080.
		assertEquals(0xFF000080, drawn.getPixel(1, 80));
	}

	@Test
	public void setAnimatedKeepsTheValueWhileItsKindRunsAndRemoveAppliesIt() {
		for (int k = 0; k < 7; k++) {
			float mid = (FROM[k] + TO[k]) / 2;
			// Without a running animation of the kind, the stored value shows at once.
			setAnimated(k, TO[k]);
			assertEquals(TO[k], read(k, null), 1e-3);
			AnimationSet.addAnimation(view, create(k), 100, 0, 0, false, 0, 50 + k);
			// While the kind is animating, the new value is held back and the view still shows the
			// start value FROM[k].
			setAnimated(k, mid);
			assertEquals(FROM[k], read(k, null), 1e-3);
			assertEquals(50 + k, remove(k));
			// Removing the kind applies the held value; for position that is (0 + 64) / 2 = 32.
			assertEquals(mid, read(k, null), 1e-3);
		}
	}

	@Test
	public void removedBeforeAnyValueIsSetAFreshViewKeepsItsAlphaAndScale() {
		// Only alpha and scale are checked here, because a fresh view's value for both is 1.
		for (int k : new int[] {0, 6}) {
			AnimationSet.addAnimation(view, create(k), 100, 0, 0, false, 0, 55 + k);
			remove(k);
			// Nothing was stored with setAnimated, so removal leaves 1 and not the animation's TO
			// value (0.5 or 2).
			assertEquals("kind " + k, 1, read(k, null), 1e-3);
		}
	}

	@Test
	public void aCancelledAnimationLeavesTheViewAtTheValueTheEngineStored() {
		for (int k = 0; k < 7; k++) {
			AnimationSet.addAnimation(view, create(k), 1000, 0, 0, false, 0, 80 + k);
			setAnimated(k, TO[k]);
			// The first frame starts the 1000 ms run, and the frame at 1512 is just past half way,
			// where the frame value lies between FROM and TO.
			frame(1000);
			frame(1512);
			view.getAnimation().cancel();
			// After cancel, the view takes the value stored with setAnimated, not the mid-way
			// value the last frame showed.
			assertEquals("kind " + k, TO[k], read(k, null), 1e-3);
		}
	}

	@Test
	public void aSecondAnimationOfAKindReplacesTheFirstAndCancelEndsAll() {
		AnimationSet.addAnimation(view, create(4), 100, 0, 0, false, 0, 60);
		// A second position animation replaces the first, whose end is reported as not finished.
		// That line is the only output so far, so the whole trimmed text can be compared.
		AnimationSet.addAnimation(view, create(4), 100, 0, 0, false, 0, 61);
		assertEquals("engine: NativeOnAnimationEnd 60 false", out.toString().trim());
		AnimationSet.addAnimation(view, create(0), 100, 0, 0, false, 0, 62);
		// Cancelling the set ends every animation still in it, id 61 (position) and id 62 (alpha),
		// and detaches the set from the view.
		view.getAnimation().cancel();
		assertTrue(out.toString().contains("61 false") && out.toString().contains("62 false"));
		assertNull(view.getAnimation());
	}

	@Test
	public void scaleOfAPositionedViewKeepsItsCentre() {
		// The position is (100,100) on a 100 by 100 view, so its centre in the parent is
		// (150,150).
		view.setPosition(100, 100);
		AnimationSet.addAnimation(view, create(6), 100, 0, 0, false, 0, 70);
		frame(1000);
		// The animation's matrix applies before the view's translation: its centre is 150,150 there.
		float[] centre = {150, 150};
		// A scale about the view's centre maps (150,150) onto itself at any scale factor, so the
		// point must stay fixed.
		frame(1050).getMatrix().mapPoints(centre);
		assertEquals(150, centre[0], 1e-3);
		assertEquals(150, centre[1], 1e-3);
	}

	@Test
	public void anAnimationTheEngineAddsRunsWithNothingElseRedrawn() {
		// The test never calls frame here. The end can come only from draws the main looper runs
		// while its clock moves.
		AnimationSet.addAnimation(view, create(4), 100, 0, 0, false, 0, 71);
		// A frame is drawn each time the clock advances by one.
		for (int i = 0; i < 20; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		// Twenty idles of 16 ms each move the clock 320 ms, well past the 100 ms duration.
		assertEquals("engine: NativeOnAnimationEnd 71 true", out.toString().trim());
	}

	@Test
	public void frameAnimationShowsTheFramesInTurnUntilRemoved() {
		Bitmap[] frames = {Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)};
		AnimationSet.setFrameAnimation(view, frames, new int[] {100, 200});
		// Setting the frames a second time replaces the first frame animation instead of adding
		// another, so the set holds one.
		AnimationSet.setFrameAnimation(view, frames, new int[] {100, 200});
		assertEquals(1, ((AnimationSet) view.getAnimation()).getAnimations().size());
		long[] times = {1000, 1150, 1300, 1310, 1460};
		// The durations make a 300 ms cycle starting at 1000. At 150 ms frame 0's 100 ms is over;
		// at 300 ms frame 1 still shows; 1310 and 1460 are 10 and 160 ms into the second cycle.
		int[] shown = {0, 1, 1, 0, 1};
		for (int i = 0; i < times.length; i++) {
			frame(times[i]);
			assertSame("at " + times[i], frames[shown[i]], view.frame);
		}
		// Null frames remove the frame animation.
		AnimationSet.setFrameAnimation(view, null, null);
		frame(1610);
		frame(1620);
		// Frames after the removal no longer touch view.frame, which keeps the last bitmap shown,
		// and the set is left empty.
		assertSame(frames[1], view.frame);
		assertEquals(0, ((AnimationSet) view.getAnimation()).getAnimations().size());
	}
}
