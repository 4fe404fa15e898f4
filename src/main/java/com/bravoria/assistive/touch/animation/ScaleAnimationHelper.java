/*
 * Scales menu item views in from their centre and out to it, with timings staggered by position.
 * Higher positions get shorter durations and earlier starts. In animateIn, position 0 waits 290 ms
 * and runs 330 ms, position 1 waits 210 ms and runs 260 ms, and position 3 waits 50 ms and runs
 * 120 ms. Both methods also toggle focusable and clickable, so hidden items take no input.
 */
package com.bravoria.assistive.touch.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class ScaleAnimationHelper {

    private static int startOffsetBase = 290;
    private static int showBaseDuration = 330;

    public static void animateIn(final View view, int position, int numberOfItems) {
        view.setVisibility(View.VISIBLE);
        float pivotX = pivotX(numberOfItems);
        float pivotY = pivotY(numberOfItems);

        ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, pivotY);
        anim.setDuration(showBaseDuration - position * 70);
        anim.setStartOffset(startOffsetBase - position * 80);
        // Fill-after holds the final scale until the end listener clears the animation, which
        // leaves the view at its normal size.
        anim.setFillAfter(true);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(anim);
        view.setFocusable(true);
        view.setClickable(true);
    }

    public static void animateOut(final View view, int position, int numberOfItems) {

        float pivotX = pivotX(numberOfItems);
        float pivotY = pivotY(numberOfItems);

        ScaleAnimation anim = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, pivotY);
        // The out duration reuses the start-offset base with no start delay: 290 ms at position 0
        // and 210 ms at position 1.
        anim.setDuration(startOffsetBase - position * 80);
        anim.setFillAfter(true);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(anim);
        view.setVisibility(View.GONE);

        view.setFocusable(false);
        view.setClickable(false);
    }

    /**
     * Both pivots return the centre, 0.5 of the view's size, whatever the item count.
     */
    private static float pivotX(int numberOfItems) {
        return 0.5f;
    }

    private static float pivotY(int numberOfItems) {
        return 0.5f;
    }
}
