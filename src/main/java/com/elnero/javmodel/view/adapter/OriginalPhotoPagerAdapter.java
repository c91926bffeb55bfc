package com.elnero.javmodel.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.a.a.g_2;
import com.elnero.javmodel.R;
import com.elnero.javmodel.view.widget.photoview.PhotoView;

/**
 * Same pages as the parent; only the fifth call in the image loading chain differs, b() instead of
 * a().
 */
public class OriginalPhotoPagerAdapter extends PhotoPagerAdapter {

    public OriginalPhotoPagerAdapter(Context context) {
        super(context);
    }

    /**
     * Keep in step with the parent's version. The listener is captured at creation, and the
     * position is stored as text for the tap callback.
     */
    @Override
    public Object a(ViewGroup container, final int position) {

        View imageLayout = this.inflater.inflate(R.layout.item_iv_detail, container, false);
        PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.ivOriginal);
        imageView.setOnStatusScaleImageListener(this.listener);

        g_2.b(this.context)
                .a(this.photos.get(position).getUrl())
                .b(R.drawable.thumb_nopic_s)
                .a(R.anim.alpha)
                .b()
                .a(imageView);

        container.addView(imageLayout);

        imageView.setContentDescription(position + "");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.a(v.getContentDescription() + "");
            }
        });
        return imageLayout;
    }
}
