package com.elnero.javmodel.view.widget.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal strip whose centred item is the selected one. Padding of half the free width on
 * each side lets the first and last items reach the centre; a snap helper settles a scroll by hand
 * on the nearest item.
 */
public class CarouselFlatLayoutManager extends LinearLayoutManager {

    /**
     * Hears the position of the centred item whenever it changes.
     */
    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int position);
    }

    /**
     * Handed each laid out child and its distance from the centre, in items.
     */
    public interface PostLayoutListener {
        void onLayoutChild(View child, float distanceFromCenter);
    }

    private final List<OnCenterItemSelectionListener> listeners = new ArrayList<>();
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private PostLayoutListener postLayoutListener;
    private int maxVisibleItems = Integer.MAX_VALUE;
    private int itemWidth;
    private int centerPosition = RecyclerView.NO_POSITION;

    public CarouselFlatLayoutManager(int orientation, boolean reverseLayout) {
        super(null, orientation, reverseLayout);
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
    }

    /**
     * At most this many items are shown on each side of the centred one.
     */
    public void setMaxVisibleItems(int maxVisibleItems) {
        this.maxVisibleItems = maxVisibleItems;
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        snapHelper.attachToRecyclerView(null);
    }

    @Override
    public int getPaddingLeft() {
        return Math.max(0, (getWidth() - itemWidth) / 2);
    }

    @Override
    public int getPaddingRight() {
        return getPaddingLeft();
    }

    /**
     * Centres the item at position.
     */
    @Override
    public void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() > 0 && itemWidth == 0) {
            View first = recycler.getViewForPosition(0);
            addView(first);
            measureChildWithMargins(first, 0, 0);
            itemWidth = getDecoratedMeasuredWidth(first);
            detachAndScrapView(first, recycler);
        }
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        updateChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        updateChildren();
        return scrolled;
    }

    /**
     * Hands each child to the post-layout listener, hides those past maxVisibleItems and tells the
     * listeners when the centred item changed.
     */
    private void updateChildren() {
        if (itemWidth == 0) {
            return;
        }
        float center = getWidth() / 2f;
        int nearest = RecyclerView.NO_POSITION;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = ((getDecoratedLeft(child) + getDecoratedRight(child)) / 2f - center) / itemWidth;
            if (Math.abs(distance) < Math.abs(nearestDistance)) {
                nearestDistance = distance;
                nearest = getPosition(child);
            }
            child.setVisibility(Math.abs(distance) > maxVisibleItems + 0.5f ? View.INVISIBLE : View.VISIBLE);
            if (postLayoutListener != null) {
                postLayoutListener.onLayoutChild(child, distance);
            }
        }
        if (nearest != centerPosition && nearest != RecyclerView.NO_POSITION) {
            centerPosition = nearest;
            for (OnCenterItemSelectionListener listener : listeners) {
                listener.onCenterItemChanged(nearest);
            }
        }
    }
}
