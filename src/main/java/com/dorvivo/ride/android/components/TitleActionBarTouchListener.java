/*
 * Lets a vertical drag move a header between a resting offset of 0 and a negative offset that
 * hides it, snapping to one of the two on release, while also reading horizontal flings and taps
 * as tab changes on the activity. onTouch follows the gesture from ACTION_DOWN, which must come
 * first because it creates the VelocityTracker that the later cases use and that ACTION_UP
 * recycles. Every header offset, from a drag or from animate, also goes through
 * changeMeasureFragment so the pager's top margin and the action bar follow the header. The
 * maximized flag records which end the header last snapped to and sets where the next drag starts
 * from.
 */
package com.dorvivo.ride.android.components;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.activities.MainActivity;
import com.fortysevendeg.commons.android.utils.GeneralUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class TitleActionBarTouchListener implements View.OnTouchListener {

    /**
     * Notified once the header has settled at an end, after any snap animation finishes.
     */
    public interface TitleActionBarListener {
        public void onMaximized();

        public void onMinimized();
    }

    /**
     * Header offset when minimized: the fully shown position and the upper clamp bound for drags.
     */
    private float maxTopMargin = 0;

    private boolean maximized = false;

    private MainActivity activity;

    private RelativeLayout rlActionBar;

    private LinearLayout header;

    private FragmentViewPager fragmentPager;

    private float startMovePosY;

    private float heightActionBar;

    private float heightButtons;

    /**
     * Snap threshold: a release with the header offset below this value (further up) maximizes,
     * otherwise it minimizes.
     */
    private float middleHeader;

    private float minTopMargin;

    private int slop;

    private final int minFlingVelocity;

    private final int maxFlingVelocity;

    private boolean swiping;

    private VelocityTracker velocityTracker;

    private TitleActionBarListener titleActionBarListener;

    public TitleActionBarTouchListener(MainActivity activity, RelativeLayout rlActionBar,
                                       LinearLayout header, FragmentViewPager fragmentPager) {
        this.activity = activity;
        this.rlActionBar = rlActionBar;
        this.header = header;
        this.fragmentPager = fragmentPager;
        heightActionBar = activity.getResources().getDimension(R.dimen.main_height_actionBar);
        heightButtons = activity.getResources().getDimension(R.dimen.main_height_button);
        // Lowest header offset: the header moves up by the action bar and button heights, less
        // 3dp; for example with a 48px bar, 40px buttons and 3dp at 6px this is 6 - 40 - 48 = -82.
        minTopMargin = GeneralUtils.dip2px(activity, 3) - heightButtons - heightActionBar;
        middleHeader = -heightActionBar;
        ViewConfiguration vc = ViewConfiguration.get(activity);
        slop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    public boolean isMaximized() {
        return maximized;
    }

    public void setTitleActionBarListener(TitleActionBarListener titleActionBarListener) {
        this.titleActionBarListener = titleActionBarListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                // Raw screen coordinates are used so the start point is not shifted by the header
                // being translated during the drag.
                startMovePosY = motionEvent.getRawY();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(motionEvent);
                // Velocities are in pixels per second, and ACTION_UP reads the last values
                // computed here.
                velocityTracker.computeCurrentVelocity(1000);
                float displacementY = motionEvent.getRawY() - startMovePosY;
                // Once the finger passes the touch slop, swiping stays true until ACTION_UP, even
                // if the finger comes back.
                if (Math.abs(displacementY) > slop) {
                    swiping = true;
                }
                if (swiping) {
                    float currentDeltaY = motionEvent.getRawY() - startMovePosY;
                    // When maximized the drag starts from the lowest offset, so with minTopMargin
                    // at -82 a 30px downward drag gives -52.
                    if (maximized) {
                        currentDeltaY += minTopMargin;
                    }
                    if (currentDeltaY > maxTopMargin) {
                        currentDeltaY = maxTopMargin;
                    } else {
                        if (currentDeltaY < minTopMargin) {
                            currentDeltaY = minTopMargin;
                        }
                    }
                    ViewHelper.setTranslationY(header, currentDeltaY);
                    changeMeasureFragment(currentDeltaY);
                }
                break;
            case MotionEvent.ACTION_UP:
                boolean someAction = false;
                float velocityX = Math.abs(velocityTracker.getXVelocity());
                float velocityY = Math.abs(velocityTracker.getYVelocity());
                // A horizontal fling is one whose x speed lies within the platform fling range and
                // is larger than its y speed.
                if (minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity) {
                    if (velocityY < velocityX) {
                        // A positive x velocity passes 1, any other passes -1.
                        activity.moveChildTab((velocityTracker.getXVelocity() > 0) ? 1 : -1);
                        someAction = true;
                    }
                }
                if (swiping) {
                    float moveY = maxTopMargin;
                    float posY = ViewHelper.getTranslationY(header);
                    // With a 48px action bar, a release at -60 maximizes and one at -30 minimizes.
                    if (posY < middleHeader) {
                        maximized = true;
                        moveY = minTopMargin;
                    } else {
                        maximized = false;
                    }
                    animate(posY, moveY);
                    someAction = true;
                }
                swiping = false;
                // A gesture that was neither a fling nor a drag counts as a tap and moves the tab
                // by 1.
                if (!someAction) {
                    activity.moveChildTab(1);
                }
                // The tracker is recycled here and a new one is obtained at the next ACTION_DOWN.
                velocityTracker.recycle();
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    private void animate(float posY, float moveY) {
        // With no distance to cover no animation runs, but the listener is still notified.
        if (posY != moveY) {
            ValueAnimator animator = ValueAnimator.ofFloat(posY, moveY);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewHelper.setTranslationY(header, (Float) animation.getAnimatedValue());
                    // Each frame also moves the pager and action bar so they track the header.
                    changeMeasureFragment((Float) animation.getAnimatedValue());
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    callListener(moveY);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } else {
            callListener(moveY);
        }
    }

    private void callListener(float moveY) {
        // Exact float comparison works because every caller passes one of the two bound fields as
        // moveY.
        if (moveY == maxTopMargin && titleActionBarListener != null) {
            titleActionBarListener.onMinimized();
        }
        if (moveY == minTopMargin && titleActionBarListener != null) {
            titleActionBarListener.onMaximized();
        }
    }

    public void maximize() {
        maximized = true;
        animate(ViewHelper.getTranslationY(header), minTopMargin);
    }

    public void minimize() {
        maximized = false;
        animate(ViewHelper.getTranslationY(header), maxTopMargin);
    }

    /**
     * Sets the pager's top margin to the header offset and, once the offset is more negative than
     * the button height, lifts the action bar by the excess; with a 48px bar and 40px buttons,
     * deltaY -60 gives 48 - 60 + 40 = 28, so the bar moves up 20px, while deltaY -20 gives 68 and
     * the bar stays at 0.
     */
    private void changeMeasureFragment(float deltaY) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fragmentPager.getLayoutParams();
        // The cast truncates toward zero, so -52.7 becomes -52.
        lp.topMargin = (int) deltaY;
        fragmentPager.requestLayout();
        float posFragmentActionBar = heightActionBar + deltaY + heightButtons;
        if (posFragmentActionBar <= heightActionBar) {
            ViewHelper.setTranslationY(rlActionBar, posFragmentActionBar - heightActionBar);
        } else {
            ViewHelper.setTranslationY(rlActionBar, 0);
        }
    }
}
