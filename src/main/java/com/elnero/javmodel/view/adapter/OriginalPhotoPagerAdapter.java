/*
 * Pager pages for the enlarged view. Each page shows one photo scaled to fit inside the PhotoView,
 * and passes scale, edge and tap events to the listener set on the parent adapter.
 */
package com.elnero.javmodel.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.elnero.javmodel.R;
import com.elnero.javmodel.view.widget.photoview.PhotoView;

/**
 * Same pages as the parent; only the fifth call in the image loading chain differs, fitCenter()
 * instead of centerCrop().
 */
public class OriginalPhotoPagerAdapter extends PhotoPagerAdapter {

    public OriginalPhotoPagerAdapter(Context context) {
        super(context);
    }

    /**
     * The whole parent method is repeated instead of calling super, so any change to page setup in
     * PhotoPagerAdapter must be made here as well.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View imageLayout = this.inflater.inflate(R.layout.item_iv_detail, container, false);
        PhotoView imageView = imageLayout.findViewById(R.id.ivOriginal);
        imageView.setOnStatusScaleImageListener(this.listener);

        Glide.with(this.context)
                .load(this.photos.get(position).getUrl())
                .placeholder(R.drawable.thumb_nopic_s)
                .animate(R.anim.alpha)
                .fitCenter()
                .into(imageView);

        container.addView(imageLayout);

        // The position is kept as text on the view, so a tap on page 2 sends "2" to onPhotoTapped.
        imageView.setContentDescription(position + "");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoTapped(v.getContentDescription() + "");
            }
        });
        return imageLayout;
    }
}
