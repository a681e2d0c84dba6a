package interpolator;

import android.view.animation.Interpolator;

// SKELETON: to be written by the animations work.
public final class CustomInterpolator implements Interpolator {
	public float getInterpolation(float input) { return input; }
}
