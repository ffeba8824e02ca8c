package star.statusalldownloader.utility;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer whose subclasses give the effect in onTransform. While isPagingEnabled() is
 * false each page is held in place instead of sliding with the swipe.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    protected abstract boolean isPagingEnabled();

    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View view, float position) {
        view.setTranslationX(isPagingEnabled() ? 0f : -view.getWidth() * position);
        onTransform(view, position);
    }
}
