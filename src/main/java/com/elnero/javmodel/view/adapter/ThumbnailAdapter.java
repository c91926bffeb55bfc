/*
 * List of one actress's photo thumbnails. Binding loads each image with Glide and stores its
 * position as text in the content description. A tap starts a fade animation and records that
 * position in clickedId; when the animation ends, the EnlargeView is asked to show the enlarged
 * photos starting from that position. The animating flag blocks further taps until the animation
 * has ended, and subclasses change the layout, holder and end-of-animation action through the
 * protected hooks.
 */
package com.elnero.javmodel.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnero.javmodel.R;
import com.elnero.javmodel.model.Actress;
import com.elnero.javmodel.model.PhotoItem;
import com.elnero.javmodel.view.contract.BaseView;
import com.elnero.javmodel.view.contract.EnlargeView;

import java.util.List;

public class ThumbnailAdapter<G extends BaseView> extends BaseAdapter<G, PhotoItem, RecyclerView.ViewHolder>
        implements Animation.AnimationListener {

    protected boolean animating;
    /**
     * Actress whose photos these are, passed on unchanged with the items when a photo is enlarged.
     */
    private Actress topic;
    /**
     * Position of the last accepted tap as text, for example "0" for the first item. Subclasses
     * read it too.
     */
    protected String clickedId;

    public ThumbnailAdapter(Context context, Actress topic, List<PhotoItem> thumbnails, G callback) {
        super(context, thumbnails, callback);
        this.topic = topic;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_photo;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView) {
        return createHolder(itemView);
    }

    /**
     * createViewHolder() goes through this hook so subclasses can supply their own holder type.
     */
    protected ThumbnailHolder createHolder(View itemView) {
        return new ThumbnailHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
        final PhotoItem thumbnail = this.items.get(position);

        Glide.with(this.context)
                .load(thumbnail.getUrl())
                .placeholder(R.drawable.thumb_nopic_s)
                .thumbnail(0.8f)
                .animate(R.anim.alpha)
                .centerCrop()
                .into(thumbnailHolder.image);

        thumbnailHolder.image.setContentDescription(position + "");
        thumbnailHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!animating) {
                    Animation alpha = AnimationUtils.loadAnimation(context, R.anim.alpha);
                    alpha.setAnimationListener(ThumbnailAdapter.this);
                    thumbnailHolder.image.startAnimation(alpha);

                    try {
                        // Falls back to "0", the first item, if reading the description throws.
                        clickedId = v.getContentDescription() + "";
                    } catch (Exception e) {
                        e.printStackTrace();
                        clickedId = "0";
                    }
                }
            }
        });
    }

    @Override
    public void onAnimationStart(Animation animation) {
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Casts the callback to EnlargeView, so an adapter built with another view type must
        // override this method, as PhotoThumbnailAdapter does.
        animating = false;
        ((EnlargeView) this.callback).showEnlargedPhoto(topic, items, clickedId);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public static class ThumbnailHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_photo_item);
        }
    }
}
