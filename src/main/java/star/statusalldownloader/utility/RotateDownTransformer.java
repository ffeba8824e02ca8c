/*
 * Swings each page about its bottom centre by an angle proportional to its offset: position 1
 * gives -15 * 1 * -1.25 = 18.75 degrees.
 */
package star.statusalldownloader.utility;

import android.view.View;

public class RotateDownTransformer extends BaseTransformer {

	private static final float ROT_MOD = -15f;

	@Override
	protected boolean isPagingEnabled(){
		return true;
	}

	@Override
	protected void onTransform(View view, float position) {
		final float width = view.getWidth();
		final float height = view.getHeight();
		final float rotation = ROT_MOD * position * -1.25f;

		view.setPivotX(width * 0.5f);
		view.setPivotY(height);
		view.setRotation(rotation);
	}

}
