package com.elnero.javmodel.presenter;

import android.content.Context;

import com.elnero.javmodel.database.ModelDatabase;
import com.elnero.javmodel.model.Actress;
import com.elnero.javmodel.model.PhotoItem;
import com.elnero.javmodel.view.adapter.PhotoPagerAdapter;
import com.elnero.javmodel.view.adapter.PhotoThumbnailAdapter;
import com.elnero.javmodel.view.contract.DetailView;
import com.elnero.javmodel.view.widget.photoview.PhotoView;

import java.util.List;

public class PhotoDetailPresenter extends BasePresenter<DetailView> implements PhotoView.OnStatusScaleImageListener {

    private List<Actress> similarModels;

    private PhotoPagerAdapter adapter;
    private PhotoThumbnailAdapter thumbnailAdapter;


    public PhotoDetailPresenter(DetailView view, Context context) {
        super(view, context);
    }

    public PhotoPagerAdapter getAdapter() {
        return this.adapter;
    }


    @Override
    public void onEdgeDragged(PhotoView view, boolean isLeft) {

        this.view.turnPageAtEdge(view, isLeft);
    }

    /**
     * position is the tapped page position as text, set by the pager adapter.
     */
    @Override
    public void onPhotoTapped(String position) {
        this.view.openEnlarge(position);
    }


    /**
     * similarModels receives the database's similar models for the actress, while both adapters
     * receive the passed photos. The listener is set before the photos, so every page created from
     * them gets it.
     */
    public void showPhotos(List<PhotoItem> photos,Actress actress) {

        // actress must be non-null; its name keys the lookup.
        this.similarModels = ModelDatabase.getInstance().getSimilarModels(actress.getName());

        this.adapter = new PhotoPagerAdapter(getContext(false));
        this.thumbnailAdapter =new PhotoThumbnailAdapter(getContext(false),photos,actress,this.view);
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

    public List<Actress> getSimilarModels() {
        return this.similarModels;
    }

    public PhotoThumbnailAdapter getThumbnailAdapter() {
        return this.thumbnailAdapter;
    }

}
