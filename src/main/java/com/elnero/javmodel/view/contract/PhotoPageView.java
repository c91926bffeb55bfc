package com.elnero.javmodel.view.contract;

import com.elnero.javmodel.view.widget.photoview.PhotoView;

/**
 * Callbacks for a paged photo view; it declares no navigation.
 */
public interface PhotoPageView extends BaseView {
    void setPhotoEnabled(PhotoView view, boolean enabled);

    void onPhotoChanged(String currentUrl, String originalUrl);

    void setPagingEnabled(boolean enabled);
}
