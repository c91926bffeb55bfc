/*
 * Grid of models for the all-models screen. Each cell loads the model's thumbnail with Glide,
 * shows the display name and stores the Actress on the image view. A tap plays a fade animation;
 * once it ends, the TopicView is told to show the topic for the model that was tapped. The
 * animating flag and selectedTopic carry the tap across to the animation callbacks.
 */
package com.elnero.javmodel.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnero.javmodel.R;
import com.elnero.javmodel.model.Actress;
import com.elnero.javmodel.view.contract.TopicView;
import com.elnero.javmodel.view.widget.SquareImageView;

import java.util.List;

public class TopicAdapter extends BaseAdapter<TopicView, Actress, TopicAdapter.TopicHolder> implements Animation.AnimationListener {

    /**
     * True from animation start to animation end; taps during that time are ignored.
     */
    private boolean animating;
    /**
     * Model from the last accepted tap, handed to showTopic() in onAnimationEnd.
     */
    private Actress selectedTopic;

    public TopicAdapter(Context context, List<Actress> topics, TopicView callback) {
        super(context, topics, callback);

    }

    /**
     * Replaces the list reference without copying. The caller must call notifyDataSetChanged()
     * afterwards, as TopicPresenter does.
     */
    public void setItems(List<Actress> items) {
        this.items = items;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_topic_photo;
    }

    @Override
    protected TopicAdapter.TopicHolder createViewHolder(View itemView) {
        return createHolder(itemView);
    }

    /**
     * Hook for a subclass to return its own holder.
     */
    protected TopicAdapter.TopicHolder createHolder(View itemView) {
        return new TopicAdapter.TopicHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final TopicAdapter.TopicHolder topicHolder = (TopicAdapter.TopicHolder) holder;
        final Actress topic = this.items.get(position);

        Glide.with(this.context)
                .load(topic.getThumbnailUrl())
                .placeholder(R.drawable.thumb_nopic_s)
                .thumbnail(0.8f)
                .animate(R.anim.alpha)
                .centerCrop()
                .into(topicHolder.image);

        topicHolder.title.setText(topic.getDisplayName());
        // Reading the model from the tag at tap time keeps a recycled cell pointing at the model
        // it currently shows.
        topicHolder.image.setTag(topic);
        topicHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!TopicAdapter.this.animating) {

                    TopicAdapter.this.selectedTopic = (Actress) v.getTag();
                    Animation alpha = AnimationUtils.loadAnimation(TopicAdapter.this.context, R.anim.alpha);
                    alpha.setAnimationListener(TopicAdapter.this);
                    topicHolder.image.startAnimation(alpha);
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
        // Cleared first, so the next tap is accepted once this one has been handled.
        this.animating = false;
        this.callback.showTopic(selectedTopic);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public static class TopicHolder extends RecyclerView.ViewHolder {

        public SquareImageView image;
        public TextView title;

        public TopicHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.iv_topic_item);
            this.title = itemView.findViewById(R.id.tv_topic_item);
        }
    }
}
