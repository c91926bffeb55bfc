/*
 * Callbacks of the detail screen: open a model's photos, turn pages at an image's edge, scroll
 * thumbnails, lock paging, and enlarge an image by id.
 */
package com.elnero.javmodel.view.contract;

import com.elnero.javmodel.model.Actress;
import com.elnero.javmodel.model.PhotoItem;
import com.elnero.javmodel.view.widget.photoview.PhotoView;

import java.util.List;

public interface DetailView extends BaseView {
    void openPhoto(Actress modelItem, List<PhotoItem> urlList);

    void turnPageAtEdge(PhotoView view, boolean isLeft);

    void scrollToThumbnail(String imageId);

    void setPagingEnabled(boolean enabled);

    void openEnlarge(String imageId);
}
