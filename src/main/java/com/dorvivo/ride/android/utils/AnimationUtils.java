/*
 * Two static helpers built on the nineoldandroids animator classes. updateWithPulse grows a text
 * view to 1.3 times its size, swaps in the new text at the peak, then shrinks it back. doAnimation
 * runs an animator whose value never changes, so that a caller's listener fires after a chosen
 * time.
 */
package com.dorvivo.ride.android.utils;

import android.view.View;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimationUtils {

    /**
     * Two 100 ms phases run back to back, about 200 ms in all. The shrink set is built only once
     * the grow set ends.
     */
    public static void updateWithPulse(final TextView view, final String text) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.3f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.3f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(100);
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The text changes while the view is at full scale, so the pulse covers the swap.
                // A view that was hidden becomes visible at the peak.
                view.setVisibility(View.VISIBLE);
                view.setText(text);


                ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.3f, 1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.3f, 1f);
                AnimatorSet animatorSetOut = new AnimatorSet();
                animatorSetOut.setDuration(100);
                animatorSetOut.playTogether(scaleX, scaleY);
                animatorSetOut.start();

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    public static void doAnimation(Object object, long time, Interpolator interpolator, Animator.AnimatorListener animatorListener) {

        // Animating from 0 to 0 leaves translationX unchanged, so the object does not move. The
        // animator serves only as a timer that calls the listener's start and end callbacks, with
        // the end coming after time milliseconds.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(object, "translationX", 0, 0);
        objectAnimator.setDuration(time);
        objectAnimator.setInterpolator(interpolator);
        if (animatorListener != null) {
            objectAnimator.addListener(animatorListener);
        }
        objectAnimator.start();
    }
}
