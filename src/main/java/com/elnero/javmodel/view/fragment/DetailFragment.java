/*
 * Shows one model's photos in a pager above a carousel of thumbnails, with profile fields and a
 * grid of similar models, reusing the pager, photos and position it inherits. The
 * PhotoDetailPresenter receives the photos and topic and supplies both adapters and the
 * similar-model list. Pager and carousel are kept in step both ways: a new centre thumbnail moves
 * the pager, and a user swipe of the pager scrolls the carousel, with syncThumbnails stopping the
 * two from echoing each other. Back and title taps return through the back tag recorded when the
 * screen was entered from the enlarged view.
 */
package com.elnero.javmodel.view.fragment;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elnero.javmodel.CommonUtil;
import com.elnero.javmodel.R;
import com.elnero.javmodel.model.Actress;
import com.elnero.javmodel.model.PhotoItem;
import com.elnero.javmodel.presenter.BasePresenter;
import com.elnero.javmodel.presenter.PhotoDetailPresenter;
import com.elnero.javmodel.view.contract.DetailView;
import com.elnero.javmodel.view.widget.ModelCardFactory;
import com.elnero.javmodel.view.widget.recyclerview.CarouselFlatLayoutManager;
import com.elnero.javmodel.view.widget.recyclerview.CarouselPostLayoutListener;

import java.util.List;

/**
 * setPhotoList and setTopic must be called before the view is created, because initViews reads
 * photos, position and topic through showModel.
 */
public class DetailFragment extends EnlargeFragment<PhotoDetailPresenter> implements View.OnClickListener, DetailView {
    private RecyclerView thumbnailList;
    /**
     * Previous ViewPager scroll state, compared with each new one to spot a drag turning into a
     * settle.
     */
    private int pagerScrollState;
    /**
     * Set true only when a drag turns into SETTLING and cleared at IDLE, so pages chosen from the
     * carousel don't scroll the carousel again.
     */
    private boolean syncThumbnails;
    private TextView nameView;
    private TextView bornView;
    private TextView breastView;
    private TextView waistView;
    private TextView hipsView;
    private TextView heightView;
    private TextView tagView;
    private TextView groupView;
    private View titleRow;
    private LinearLayout similarContainer;
    private TableRow similarRow;
    /**
     * Model shown here; showModel dereferences it, so it must be non-null when the view is built.
     */
    private Actress topic;
    /**
     * Loaded in showModel and played on a title tap; its end triggers returnToPhoto.
     */
    private Animation titleAnimation;

    private void showModel() {
        // The no-photo row is hidden only for a non-empty list; with null or empty photos it keeps
        // its layout visibility.
        if (photos != null && photos.size() > 0) {
            rootView.findViewById(R.id.tr_no_photo).setVisibility(View.GONE);
        }
        titleAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha);
        groupView.setText(topic.getName());
        presenter.showPhotos(photos, topic);
        pager.setAdapter(presenter.getAdapter());
        thumbnailList.setAdapter(presenter.getThumbnailAdapter());
        // Only the carousel is moved to the passed index here; this method makes no setCurrentItem
        // call on the pager.
        thumbnailList.scrollToPosition(position);
        nameView.setText(topic.getName());
        bornView.setText(topic.getBorn());
        breastView.setText(topic.getBreast());
        waistView.setText(topic.getWaist());
        hipsView.setText(topic.getHips());
        heightView.setText(topic.getHeight());
        tagView.setText(topic.getTag());
        showSimilarModels();
    }

    /**
     * Lays out the similar models in full rows of three, then one short row for the remainder. With
     * 8 models, rows hold indexes 0-2 and 3-5, and the last row holds 6 and 7. With none, nothing
     * is added. Rows are only appended, so a second call duplicates the grid.
     */
    private void showSimilarModels() {
        if (presenter.getSimilarModels() != null) {
            // Full rows by integer division: 7 models give 7 / 3 = 2 rows holding indexes 0 to 5.
            int size = presenter.getSimilarModels().size() / 3;
            TableRow.LayoutParams param = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // One LayoutParams with weight 1 is shared by every card, so in a row with weight sum
            // 3 each card takes a third, and a short row leaves its free thirds empty.
            param.weight = 1;
            TableRow row;
            for (int i = 0; i < size; i++) {
                row = new TableRow(context);
                row.setWeightSum(3);
                row.addView(ModelCardFactory.createCard(context, presenter.getSimilarModels().get(i * 3), this), param);
                row.addView(ModelCardFactory.createCard(context, presenter.getSimilarModels().get(i * 3 + 1), this), param);
                row.addView(ModelCardFactory.createCard(context, presenter.getSimilarModels().get(i * 3 + 2), this), param);
                similarContainer.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            // Remainder of 0 to 2 cards: 7 models leave 7 - 6 = 1, placed alone at index 6.
            int more = presenter.getSimilarModels().size() - size * 3;
            if (more != 0) {
                row = new TableRow(context);
                row.setWeightSum(3);
                if (more == 1) {
                    row.addView(ModelCardFactory.createCard(context, presenter.getSimilarModels().get(size * 3), this), param);
                } else if (more == 2) {
                    row.addView(ModelCardFactory.createCard(context, presenter.getSimilarModels().get(size * 3), this), param);
                    row.addView(ModelCardFactory.createCard(context, presenter.getSimilarModels().get(size * 3 + 1), this), param);
                }
                similarContainer.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    @Override
    protected void initViews() {
        // All views are looked up before showModel at the end, which writes into them.
        titleRow = rootView.findViewById(R.id.tr_title);
        titleRow.setOnClickListener(this);
        groupView = rootView.findViewById(R.id.tv_group);
        similarRow = rootView.findViewById(R.id.tr_similar);
        pager = rootView.findViewById(R.id.vpOriginalImage);
        thumbnailList = rootView.findViewById(R.id.rvThumbnail);
        nameView = rootView.findViewById(R.id.tv_name);
        bornView = rootView.findViewById(R.id.tv_born);
        breastView = rootView.findViewById(R.id.tv_breast);
        waistView = rootView.findViewById(R.id.tv_waist);
        hipsView = rootView.findViewById(R.id.tv_hips);
        heightView = rootView.findViewById(R.id.tv_height);
        tagView = rootView.findViewById(R.id.tv_tag);
        similarContainer = rootView.findViewById(R.id.ln_similar_model);
        CarouselFlatLayoutManager layoutManager = new CarouselFlatLayoutManager(LinearLayout.HORIZONTAL, false);
        layoutManager.setPostLayoutListener(new CarouselPostLayoutListener(context));
        layoutManager.setMaxVisibleItems(15);
        layoutManager.addOnItemSelectionListener(new CarouselFlatLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(int position) {
                try {
                    // Cleared first so the onPageSelected caused by the setCurrentItem below does
                    // not scroll the carousel back; the jump is made without animation.
                    syncThumbnails = false;
                    // Centre indexes at or past the pager adapter's count are ignored; any
                    // exception thrown here is printed and swallowed.
                    if (presenter.getAdapter().getCount() > position) {
                        pager.setCurrentItem(position, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thumbnailList.setLayoutManager(layoutManager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (syncThumbnails) {
                    thumbnailList.scrollToPosition(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Example: swiping from page 3 to 4 goes DRAGGING then SETTLING, which sets the
                // flag, so onPageSelected(4) scrolls the carousel to 4; the following IDLE clears
                // it. Any other transition leaves the flag as it was.
                if (pagerScrollState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                    syncThumbnails = true;
                } else if (pagerScrollState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
                    syncThumbnails = false;
                }
                pagerScrollState = state;
            }
        });
        showModel();
    }

    public void setPhotoList(List<PhotoItem> photoList, int position) {
        // Keeps the caller's list reference and the starting index, which showModel and
        // returnToPhoto read.
        photos = photoList;
        this.position = position;
    }

    @Override
    public void openDetail(String sourceTag, String position) {

    }

    @Override
    public void scrollToThumbnail(String imageId) {
        try {
            // imageId is read as a carousel index; for a non-numeric id the exception is printed
            // and the carousel stays put.
            thumbnailList.scrollToPosition(Integer.parseInt(imageId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPagingEnabled(boolean enabled) {
        pager.setPagingEnabled(enabled);
    }

    public void setTopic(Actress data) {
        topic = data;
    }

    @Override
    public void openPhoto(Actress modelItem, List<PhotoItem> urlList) {
        // Opens the detail screen for modelItem from index 0; PhotoFragment as the source records
        // no back tag, since recordSourceTag acts only on EnlargeFragment.
        view.showDetailFragment("PhotoFragment", modelItem, urlList, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.detail_fragment;
    }

    @Override
    public void openEnlarge(String imageId) {
        // The id is passed on as the position text, which HomeActivity parses as an integer index.
        view.showEnlargeFragment("DetailFragment", topic, imageId, photos);
    }

    @Override
    protected Object createPresenter() {
        return newPresenter();
    }

    @Override
    protected String getFragmentTag() {
        return "DetailFragment";
    }

    @Override
    protected void showSystemUi() {
        if (getActivity() == null) {
            return;
        }
        View decorView = getActivity().getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    protected void recordSourceTag() {
        // Only an arrival from the enlarged screen records a back tag pairing it with this screen;
        // sourceTag must be non-null, since a switch on a null string throws.
        switch (getSourceTag()) {
            case "EnlargeFragment":
                CommonUtil.getInstance().defineBackTag(getSourceTag(), "DetailFragment");
                break;
            default:
                break;
        }
    }

    @Override
    protected BasePresenter newPresenter() {
        // context is already set from getActivity in onCreateView before createPresenter calls
        // this.
        return new PhotoDetailPresenter(this, context);
    }

    @Override
    public void returnToPhoto() {
        // Takes the back tag recorded for this screen. Only EnlargeFragment leads anywhere,
        // reopening it at the stored position as text; any other value leaves Back doing nothing.
        String source = CommonUtil.getInstance().popBackTag("DetailFragment");
        switch (source) {
            case "EnlargeFragment":
                view.showEnlargeFragment("DetailFragment", topic, position + "", photos);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A title tap plays titleAnimation on the title row and navigates back only when it ends;
        // the listener is replaced on every tap.
        switch (v.getId()) {
            case R.id.tr_title:
                titleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        returnToPhoto();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                titleRow.startAnimation(titleAnimation);
                break;
            default:
                break;
        }
    }
}
