package mathutil;

// SKELETON: to be written by the animations work.
public final class InterpolationUtil {
	public static float interpolate(float start, float end, float fraction, float last) {
		return start + (end - start) * fraction;
	}
}
