/*
 * Resizes a view by writing an interpolated width into its layout params on each animation frame
 * and asking for a new layout.
 */
package com.cylanor.client.components;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width from its width at construction to the given width.
 */
public class ResizeWidthAnimation extends Animation {

    private final View view;
    private final int startWidth;
    private final int targetWidth;

    public ResizeWidthAnimation(View view, int targetWidth) {
        this.view = view;
        // The start width is read once, here, so the animation should be built after the view has
        // been laid out, or it starts from 0.
        this.startWidth = view.getWidth();
        this.targetWidth = targetWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, start 100, target 300 and time 0.5 give 100 + (int) (200 * 0.5) = 200; the
        // cast truncates toward zero.
        view.getLayoutParams().width = startWidth + (int) ((targetWidth - startWidth) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
