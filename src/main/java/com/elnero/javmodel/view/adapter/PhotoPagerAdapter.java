/*
 * ViewPager adapter that turns a list of photos into zoomable PhotoView pages. Each page is
 * inflated, filled by Glide with a center-cropped image and added to the container. The page view
 * itself is the key returned to the pager, so isViewFromObject and destroyItem work on that view
 * directly. Taps send the page position as text to the listener.
 */
package com.elnero.javmodel.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.elnero.javmodel.R;
import com.elnero.javmodel.model.PhotoItem;
import com.elnero.javmodel.view.widget.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected PhotoView.OnStatusScaleImageListener listener;

    protected List<PhotoItem> photos;

    public PhotoPagerAdapter(Context context) {
        super();
        // Starts empty, so getCount() is 0 before setPhotos() is called.
        this.photos = new ArrayList<>();

        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View imageLayout = this.inflater.inflate(R.layout.item_iv_detail, container, false);
        PhotoView imageView = imageLayout.findViewById(R.id.ivOriginal);
        // The listener is read when the page is built, so setListener() must come before any pages
        // are created. The click handler below reads the field at tap time instead.
        imageView.setOnStatusScaleImageListener(this.listener);

        Glide.with(this.context)
                .load(this.photos.get(position).getUrl())
                .placeholder(R.drawable.thumb_nopic_s)
                .animate(R.anim.alpha)
                .centerCrop()
                .into(imageView);

        container.addView(imageLayout);

        imageView.setContentDescription(position + "");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoTapped(v.getContentDescription() + "");
            }
        });
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setListener(PhotoView.OnStatusScaleImageListener listener) {
        this.listener = listener;
    }

    public void setPhotos(List<PhotoItem> photos) {
        // Only copies the list in; a null list leaves the current photos in place.
        if (photos != null) {
            this.photos.clear();
            this.photos.addAll(photos);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

}
