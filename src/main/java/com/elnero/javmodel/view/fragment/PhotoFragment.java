/*
 * Shows one group's photo thumbnails in a three-column grid, with the group name as title.
 * setGroup must run before initViews, which fills the grid through the presenter. A thumbnail
 * selection arrives through showEnlargedPhoto and opens the enlarged view. Tapping the title fades
 * it and then returns to the topic list when its back tag matches.
 */
package com.elnero.javmodel.view.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.elnero.javmodel.CommonUtil;
import com.elnero.javmodel.R;
import com.elnero.javmodel.model.Actress;
import com.elnero.javmodel.model.PhotoItem;
import com.elnero.javmodel.presenter.ThumbnailPresenter;
import com.elnero.javmodel.view.base.BaseFragment;
import com.elnero.javmodel.view.contract.EnlargeView;
import com.elnero.javmodel.view.contract.MainView;

import java.util.List;

public class PhotoFragment extends BaseFragment<ThumbnailPresenter, MainView> implements View.OnClickListener, EnlargeView {

    private RecyclerView recyclerView;

    private Actress group;

    private TextView titleView;
    private View titleLayout;

    /**
     * Reads group, so setGroup must have been called first. The presenter builds its adapter in
     * showThumbnails before the item count is checked.
     */
    private void loadPhotos() {
        titleView.setText(group.getName());

        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));

        presenter.showThumbnails(group);

        // The no-photo row keeps its layout visibility unless at least one thumbnail exists.
        if (presenter.getAdapter().getItemCount() > 0)
            rootView.findViewById(R.id.tr_no_photo).setVisibility(View.GONE);

        recyclerView.setAdapter(presenter.getAdapter());

        CommonUtil.getInstance().isNetworkAvailable();
    }

    @Override
    protected void initViews() {
        recyclerView = rootView.findViewById(R.id.rv_photo);
        titleView = rootView.findViewById(R.id.tv_group);

        titleLayout = rootView.findViewById(R.id.tr_title);
        titleLayout.setOnClickListener(this);

        loadPhotos();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.photo_fragment;
    }

    @Override
    protected Object createPresenter() {
        return newPresenter();
    }

    @Override
    protected String getFragmentTag() {
        return "PhotoFragment";
    }

    @Override
    protected void recordSourceTag() {
        // A back tag is recorded only when arriving from TopicFragment, and returnToTopic pops it.
        switch (getSourceTag()) {
            case "TopicFragment":
                CommonUtil.getInstance().defineBackTag(getSourceTag(), "PhotoFragment");
                break;
        }
    }

    protected ThumbnailPresenter newPresenter() {
        return new ThumbnailPresenter(this, context);
    }

    public void returnToTopic() {
        // Navigates back only when the popped tag is TopicFragment.
        if (CommonUtil.getInstance().popBackTag("PhotoFragment").equals("TopicFragment")) {
            view.showTopicFragment("PhotoFragment");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tr_title:
                // A fresh animation is loaded on each tap, and navigation waits for it to end.
                Animation fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha);

                fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        returnToTopic();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                titleLayout.startAnimation(fadeAnimation);
                break;
        }
    }

    @Override
    public void showEnlargedPhoto(Actress group, List<PhotoItem> photos, String position) {
        // The selected index arrives and is passed on as a string, along with the group and the
        // full list.
        view.showEnlargeFragment("PhotoFragment", group, position, photos);
    }

    public void setGroup(Actress group) {
        this.group = group;
    }
}
