package interpolator;

import android.view.animation.Interpolator;

/** A smooth ease (smoothstep): starts and ends with zero speed, 0 at 0 and 1 at 1. */
public final class CustomInterpolator implements Interpolator {
	public float getInterpolation(float input) {
		return input * input * (3 - 2 * input);
	}
}
