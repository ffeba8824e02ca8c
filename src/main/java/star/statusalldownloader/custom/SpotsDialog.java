/*
 * AlertDialog showing a message above a strip holding five square spots. Each spot slides from
 * just off the strip's left edge to its right edge. The animators are built once in onCreate,
 * started in onStart and cancelled in onStop, so they run only while the dialog is shown.
 * Staggered start delays make the spots trail one another.
 */
package star.statusalldownloader.custom;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import star.statusalldownloader.R;

/**
 * Progress dialog: the message over a row of spots that keep moving across, paced by
 * HesitateInterpolator so they slow down midway.
 */
public class SpotsDialog extends AlertDialog {

    private static final int SPOTS = 5;
    private static final int DURATION = 1500;

    private final String message;
    private final ArrayList<ObjectAnimator> animators = new ArrayList<>();

    public SpotsDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spots_dialog);
        ((TextView) findViewById(R.id.txtSpotsMessage)).setText(message);

        FrameLayout layoutSpots = findViewById(R.id.layoutSpots);
        // Sizes come from the layout params, so the layout must give the strip fixed pixel sizes.
        // match_parent or wrap_content would arrive here as negative numbers.
        int width = layoutSpots.getLayoutParams().width;
        int size = layoutSpots.getLayoutParams().height;
        for (int i = 0; i < SPOTS; i++) {
            View spot = new View(getContext());
            spot.setBackgroundResource(R.color.spot);
            // Each spot is square, height by height, and starts hidden just left of the strip.
            spot.setTranslationX(-size);
            layoutSpots.addView(spot, new FrameLayout.LayoutParams(size, size));

            ObjectAnimator animator = ObjectAnimator.ofFloat(spot, "translationX", -size, width);
            animator.setInterpolator(new HesitateInterpolator());
            animator.setDuration(DURATION);
            // The delay is i × 1500 / 10 ms, giving 0, 150, 300, 450 and 600 ms for the five
            // spots, all within the first half of a cycle.
            animator.setStartDelay(i * DURATION / (2 * SPOTS));
            // The start delay applies only before the first run; repeats follow back to back.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animators.add(animator);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ObjectAnimator animator : animators) {
            animator.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ObjectAnimator animator : animators) {
            // Stops the infinite repeats once the dialog is off screen.
            animator.cancel();
        }
    }
}
