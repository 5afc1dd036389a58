/*
 * Animates a view's layout height from a start value to an end value by writing the height into
 * its layout params on each frame and requesting a new layout.
 */
package com.ralvivia.hir.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class DropDownAnim extends Animation {

    private int mType; // 0: expand, 1: collapse
    private int mStartHeight;
    private int mEndHeight;
    private View mAnimatedView;

    public DropDownAnim(View view, int duration, int start, int end) {
        setDuration(duration);
        mAnimatedView = view;
        mStartHeight = start;
        mEndHeight = end;
        if (mStartHeight < mEndHeight)
            mType = 0;
        else
            mType = 1;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            int newHeight = 0;
            // expand
            if (mType == 0) {
                // Linear step: going from 0 to 200, time 0.5 gives 100. The cast truncates, and
                // the collapse formula gives the same value for the same inputs.
                newHeight = (int) (mStartHeight + (mEndHeight - mStartHeight) * interpolatedTime);
                mAnimatedView.getLayoutParams().height = newHeight;
            } else {
                newHeight = (int) (mStartHeight - (mStartHeight - mEndHeight) * interpolatedTime);
                mAnimatedView.getLayoutParams().height = newHeight;
            }
            mAnimatedView.requestLayout();
        } else {
            // The last frame writes the exact end height so truncation can't leave the view a
            // pixel short.
            mAnimatedView.getLayoutParams().height = mEndHeight;
            mAnimatedView.requestLayout();
        }
    }
}
