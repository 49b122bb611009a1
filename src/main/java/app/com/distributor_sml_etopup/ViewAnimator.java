/*
 * Static helpers that animate a view's height open or shut by rewriting its layout height on each
 * animation frame. expand measures the height the view wants at its parent's width, starts it at
 * zero and makes it visible, then grows it. collapse shrinks the view from its current measured
 * height and hides it on the last frame. Both set a duration equal to the height in dp, giving
 * about 1 dp per millisecond.
 */
package app.com.distributor_sml_etopup;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewAnimator {
    public static void expand(final View v) {
        try {
            // MEASUREMENT STUFF
            v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // With an unspecified height spec, this is the view's natural content height at the
            // parent's exact width.
            final int height = v.getMeasuredHeight();

            // SETTING THE VIEW TO BE EMPTY, INITIALLY!
            v.getLayoutParams().height = 0;
            v.setVisibility(View.VISIBLE);

            // SHOWING OFF THE ANIMATION
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // The last frame switches to WRAP_CONTENT instead of a fixed pixel height, so
                    // the view can still resize later when its content changes.
                    v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (height * interpolatedTime);
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

// 1dp/ms * multiplier
            int multiplier = (int) (height / v.getContext().getResources().getDisplayMetrics().density);
            // Example: 300 px at density 2 gives 150 ms; a zero height gives a zero duration.
            a.setDuration(multiplier);
            v.startAnimation(a);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void collapse(final View v) {
        try {

            // MEASUREMENT STUFF
            final int height = v.getMeasuredHeight();

            // COLLAPSING THE VIEW
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // The last frame hides the view and leaves the layout height at the last value
                    // it was set to; a later expand resets it to zero first.
                    if (interpolatedTime == 1) {
                        v.setVisibility(View.GONE);
                    } else {
                        v.getLayoutParams().height = height - (int) (height * interpolatedTime);
                        v.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

// 1dp/ms * multiplier
            int multiplier = (int) (height / v.getContext().getResources().getDisplayMetrics().density);
            // Same duration rule as expand, based on the measured height captured before the
            // animation starts.
            a.setDuration(multiplier);
            v.startAnimation(a);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
