/*
 * Grid of photos for the home screen. Binding loads each image with Glide and stores its PhotoItem
 * on the image view. A tap plays a fade animation; when it ends, the adapter looks up a model by
 * the photo's title and either shows that model's topic through the TopicView or shows a short
 * toast when no model is found. The animating flag and selectedPhoto carry the tap across to the
 * animation callbacks.
 */
package com.elnero.javmodel.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elnero.javmodel.R;
import com.elnero.javmodel.database.ModelDatabase;
import com.elnero.javmodel.model.Actress;
import com.elnero.javmodel.model.PhotoItem;
import com.elnero.javmodel.view.contract.TopicView;
import com.elnero.javmodel.view.widget.SquareImageView;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter<TopicView, PhotoItem, PhotoGridAdapter.PhotoGridHolder> implements Animation.AnimationListener {

    /**
     * True from animation start to animation end. Taps while it is true are ignored, so only one
     * selection is handled at a time.
     */
    private boolean animating;

    /**
     * Photo from the last accepted tap, read in onAnimationEnd once the animation finishes.
     */
    private PhotoItem selectedPhoto;

    public PhotoGridAdapter(Context context, List<PhotoItem> topics, TopicView callback) {
        super(context, topics, callback);

    }

    /**
     * Replaces the list reference without copying, unlike the constructor. The caller must call
     * notifyDataSetChanged() afterwards.
     */
    public void setItems(List<PhotoItem> items) {
        this.items = items;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_topic_photo;
    }

    @Override
    protected PhotoGridAdapter.PhotoGridHolder createViewHolder(View itemView) {
        return createHolder(itemView);
    }

    /**
     * createViewHolder() goes through this hook so a subclass can supply its own holder.
     */
    protected PhotoGridAdapter.PhotoGridHolder createHolder(View itemView) {
        return new PhotoGridAdapter.PhotoGridHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final PhotoGridAdapter.PhotoGridHolder photoGridHolder = (PhotoGridAdapter.PhotoGridHolder) holder;
        final PhotoItem topic = this.items.get(position);

        Glide.with(this.context)
                .load(topic.getUrl())
                .placeholder(R.drawable.thumb_nopic_s)
                .thumbnail(0.8f)
                .animate(R.anim.alpha)
                .centerCrop()
                .into(photoGridHolder.image);

        // The tag holds the item bound now, so a recycled view reports the item it shows at tap
        // time, not the one it had when first bound.
        photoGridHolder.image.setTag(topic);
        photoGridHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!PhotoGridAdapter.this.animating) {

                    PhotoGridAdapter.this.selectedPhoto = (PhotoItem) v.getTag();
                    Animation alpha = AnimationUtils.loadAnimation(PhotoGridAdapter.this.context, R.anim.alpha);
                    alpha.setAnimationListener(PhotoGridAdapter.this);
                    photoGridHolder.image.startAnimation(alpha);
                }
            }
        });
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.animating = false;

        // The photo's title is used as the model id.
        Actress model= ModelDatabase.getInstance().getModelById(selectedPhoto.getTitle());

        if(model==null)
            Toast.makeText(context,context.getString(R.string.txt_model_appear), Toast.LENGTH_SHORT).show();
        else
            this.callback.showTopic(model);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public static class PhotoGridHolder extends RecyclerView.ViewHolder {

        public SquareImageView image;
        public TextView title;

        public PhotoGridHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.iv_topic_item);
            this.title = itemView.findViewById(R.id.tv_topic_item);
            // The item layout has a title, but photo cells show only the image.
            this.title.setVisibility(View.GONE);
        }
    }
}
