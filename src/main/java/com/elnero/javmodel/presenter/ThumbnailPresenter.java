/*
 * Builds the thumbnail list for one actress. The database's links for the actress's name become a
 * ThumbnailAdapter, built with the application context, that reports taps to the EnlargeView.
 * getAdapter() returns null until showThumbnails() has run.
 */
package com.elnero.javmodel.presenter;

import android.content.Context;

import com.elnero.javmodel.database.ModelDatabase;
import com.elnero.javmodel.model.Actress;
import com.elnero.javmodel.view.adapter.ThumbnailAdapter;
import com.elnero.javmodel.view.contract.EnlargeView;

import java.util.List;

public class ThumbnailPresenter extends BasePresenter<EnlargeView> {

    private ThumbnailAdapter adapter;

    public ThumbnailPresenter(EnlargeView view, Context context) {
        super(view, context);
    }

    public ThumbnailAdapter getAdapter() {
        return adapter;
    }

    public void showThumbnails(Actress actress) {

        List thumbnails= ModelDatabase.getInstance().searchLinksByName(actress.getName());
        adapter =new ThumbnailAdapter(getContext(true),actress,thumbnails,this.view);
    }

}
