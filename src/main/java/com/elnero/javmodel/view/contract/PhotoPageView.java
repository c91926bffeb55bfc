/*
 * Lets a page turn pages at image edges, lock paging, and open detail at a position given as text.
 */
package com.elnero.javmodel.view.contract;

import com.elnero.javmodel.view.widget.photoview.PhotoView;

/**
 * Callbacks for a paged photo view.
 */
public interface PhotoPageView extends BaseView {
    void turnPageAtEdge(PhotoView view, boolean isLeft);

    void openDetail(String sourceTag, String position);

    void setPagingEnabled(boolean enabled);
}
