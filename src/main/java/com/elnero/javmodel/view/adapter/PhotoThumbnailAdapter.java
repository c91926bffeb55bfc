/*
 * Thumbnail list for the photo detail screen. It reuses ThumbnailAdapter's binding and tap
 * animation with its own layout and holder. When the animation ends, it asks the DetailView to
 * scroll to the tapped thumbnail instead of opening an enlarged photo.
 */
package com.elnero.javmodel.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;

import com.elnero.javmodel.R;
import com.elnero.javmodel.model.Actress;
import com.elnero.javmodel.model.PhotoItem;
import com.elnero.javmodel.view.contract.DetailView;

import java.util.List;

public class PhotoThumbnailAdapter extends ThumbnailAdapter<DetailView> {

    public PhotoThumbnailAdapter(Context context, List<PhotoItem> thumbnails, Actress topic, DetailView callback) {
        super(context, topic, thumbnails, callback);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_iv_thumbnail;
    }

    /**
     * Both holder factories lead to ThumbnailItemHolder, so onBindViewHolder gets the right holder
     * whichever one the parent calls.
     */
    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView) {
        return createThumbnailHolder(itemView);
    }

    @Override
    protected ThumbnailHolder createHolder(View itemView) {
        return createThumbnailHolder(itemView);
    }

    protected ThumbnailItemHolder createThumbnailHolder(View itemView) {
        return new ThumbnailItemHolder(itemView);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animating = false;
        // clickedId is the tapped position as text, for example "4" for the fifth thumbnail.
        this.callback.scrollToThumbnail(clickedId);
    }

    public static class ThumbnailItemHolder extends ThumbnailAdapter.ThumbnailHolder {

        public ThumbnailItemHolder(View itemView) {
            super(itemView);
            // Replaces the image the parent constructor looked up with the view from this layout.
            image = itemView.findViewById(R.id.iv_thumbnail);
        }
    }
}
