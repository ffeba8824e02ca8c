/*
 * Maps t with square-root curves mirrored at the midpoint; for example, t = 0.125 gives 0.5 *
 * sqrt(0.25) = 0.25.
 */
package star.statusalldownloader.custom;

import android.view.animation.Interpolator;

class HesitateInterpolator implements Interpolator {

	private static double POW = 0.5;

	@Override
	public float getInterpolation(float t) {

		return (t < 0.5)
				? 0.5f * (float) Math.pow(t * 2, POW)
				: (-0.5f * (float) Math.pow( (1 - t)*2,POW)) + 1;
	}

}
