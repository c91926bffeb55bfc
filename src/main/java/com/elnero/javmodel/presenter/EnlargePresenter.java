/*
 * Drives the enlarged photo pager. It builds an OriginalPhotoPagerAdapter over the photos and
 * forwards the PhotoView events of its pages to the PhotoPageView: edge drags turn the page, taps
 * open the detail screen, and fit changes enable or disable paging.
 */
package com.elnero.javmodel.presenter;

import android.content.Context;

import com.elnero.javmodel.model.PhotoItem;
import com.elnero.javmodel.view.adapter.OriginalPhotoPagerAdapter;
import com.elnero.javmodel.view.contract.PhotoPageView;
import com.elnero.javmodel.view.widget.photoview.PhotoView;

import java.util.List;

public class EnlargePresenter extends BasePresenter<PhotoPageView> implements PhotoView.OnStatusScaleImageListener {

    private OriginalPhotoPagerAdapter adapter;

    public EnlargePresenter(PhotoPageView view, Context context) {
        super(view, context);
    }

    public OriginalPhotoPagerAdapter getAdapter() {
        return this.adapter;
    }


    @Override
    public void onEdgeDragged(PhotoView view, boolean isLeft) {

        this.view.turnPageAtEdge(view, isLeft);
    }

    @Override
    public void onPhotoTapped(String position) {
        this.view.openDetail("EnlargeFragment", position);
    }


    /**
     * getAdapter() returns null until this has run. The presenter is set as listener before the
     * photos are added, so each page gets the listener when it is created.
     */
    public void showPhotos(List<PhotoItem> photos) {
        this.adapter = new OriginalPhotoPagerAdapter(getContext(false));
        this.adapter.setListener(this);
        this.adapter.setPhotos(photos);
    }

    @Override
    public void onFitChanged(boolean fitted) {
        this.view.setPagingEnabled(fitted);
    }

    @Override
    public void c() {

    }


}
