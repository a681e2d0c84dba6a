package mathutil;

public final class InterpolationUtil {
	/**
	 * start + (end - start) * fraction; last (every caller passes the end value) is returned exactly
	 * when fraction reaches 1, where the float sum may miss it by a rounding step.
	 */
	public static float interpolate(float start, float end, float fraction, float last) {
		return fraction == 1 ? last : start + (end - start) * fraction;
	}

	/** Interpolates each of the four 8-bit channels of two ARGB colours. */
	public static int interpolateColor(int from, int to, float fraction) {
		int color = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			int end = to >>> shift & 0xff;
			color |= Math.round(interpolate(from >>> shift & 0xff, end, fraction, end)) << shift;
		}
		return color;
	}
}
