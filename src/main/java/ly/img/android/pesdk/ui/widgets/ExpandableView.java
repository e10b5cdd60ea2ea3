/*
 * Starts hidden and shows or hides itself with a 500 ms bouncing animation of its height. Each
 * animation frame calls setHeight, which rewrites the layout height and then requests layout on
 * the whole subtree. expand measures the content at the parent's current width to find the full
 * height, then grows to it and ends at WRAP_CONTENT. collapse shrinks from the current measured
 * height and ends by setting GONE. expand needs a parent that has already been laid out with a
 * width.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class ExpandableView extends RelativeLayout {

    public ExpandableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Collapse the View
        setVisibility(GONE);

        // Deferred with post because layout params are normally assigned only after the
        // constructor returns, and setHeight reads them.
        post(new Runnable() {
            @Override
            public void run() {
                setHeight(1);
            }
        });
    }

    // Collapse the view with an animation
    public void collapse() {
        // Captured once so every frame shrinks from the same start height. For example, 200 px at
        // interpolatedTime 0.25 gives 200 - 50 = 150.
        final int height = getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view is hidden instead of being given a height of 0.
                if (interpolatedTime == 1) {
                    setVisibility(GONE);
                } else {
                    setHeight(height - (int) (height * interpolatedTime));
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setInterpolator(new BounceInterpolator());
        a.setDuration(500);
        startAnimation(a);
    }

    // Expand the view with an animation
    public void expand() {
        // Exact parent width and unspecified height let the content report its full natural height
        // in getMeasuredHeight.
        measure(View.MeasureSpec.makeMeasureSpec(((View) getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int height = getMeasuredHeight();

        // Starting at 1 px before becoming visible keeps the first frame from showing the content
        // at full height.
        setHeight(1);
        setVisibility(VISIBLE);

        Animation a = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT so later content changes can still
                // resize the view. Earlier frames scale the measured height, e.g. 300 px at 0.5
                // gives 150.
                setHeight(interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (height * interpolatedTime));
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setInterpolator(new BounceInterpolator());
        a.setDuration(500);
        startAnimation(a);
    }

    /**
     * Requests layout for every descendant first, depth first, and then for v itself.
     */
    public final void requestLayoutRecursive(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                requestLayoutRecursive(g.getChildAt(i));
            }
        }
        v.requestLayout();
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // A height of 0 is stored as 1. The negative WRAP_CONTENT and MATCH_PARENT constants pass
        // through unchanged.
        lp.height = height == 0 ? 1 : height;
        setLayoutParams(lp);
        requestLayoutRecursive(this);
    }
}
