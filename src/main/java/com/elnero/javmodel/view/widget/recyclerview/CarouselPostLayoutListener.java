/*
 * Maps each child's distance from the carousel centre to its size and opacity.
 */
package com.elnero.javmodel.view.widget.recyclerview;

import android.content.Context;
import android.view.View;

/**
 * Shrinks and fades the carousel's items by their distance from the centre.
 */
public class CarouselPostLayoutListener implements CarouselFlatLayoutManager.PostLayoutListener {

    public CarouselPostLayoutListener(Context context) {
    }

    @Override
    public void onLayoutChild(View child, float distanceFromCenter) {
        // Capped at three items: at 1, scale 0.85 and alpha 0.8; at 3 or more, scale 0.55 and
        // alpha 0.4.
        float distance = Math.min(Math.abs(distanceFromCenter), 3f);
        float scale = 1f - distance * 0.15f;
        child.setScaleX(scale);
        child.setScaleY(scale);
        child.setAlpha(1f - distance * 0.2f);
    }
}
