/*
 * Hosts the app's screens as fragments swapped into one content container, and serves as the
 * MainView callback they navigate through. Each show method reuses a fragment already registered
 * under its tag name, or makes a new one. It then hands the fragment this activity, its data and
 * the tag of the screen that asked, and commits a replace. Back presses are routed by the static
 * currentFragment name, which BaseFragment sets each time a fragment creates its view, so the last
 * screen built decides what Back does. The screen is kept on from initViews until onDestroy, which
 * also clears Glide's caches.
 */
package com.elnero.javmodel.view.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.elnero.javmodel.CommonUtil;
import com.elnero.javmodel.JAVIApplication;
import com.elnero.javmodel.R;
import com.elnero.javmodel.database.ModelDatabase;
import com.elnero.javmodel.model.Actress;
import com.elnero.javmodel.model.PhotoItem;
import com.elnero.javmodel.presenter.UpdatePresenter;
import com.elnero.javmodel.view.base.BaseActivity;
import com.elnero.javmodel.view.contract.MainView;
import com.elnero.javmodel.view.fragment.DetailFragment;
import com.elnero.javmodel.view.fragment.EnlargeFragment;
import com.elnero.javmodel.view.fragment.PhotoFragment;
import com.elnero.javmodel.view.fragment.TopicFragment;

import java.util.List;

public class HomeActivity extends BaseActivity<UpdatePresenter> implements MainView {
    /**
     * Last instance handed out for each screen; onBackPressed calls into these, so each stays null
     * until its show method has run once.
     */
    private TopicFragment topicFragment;
    private PhotoFragment photoFragment;
    private DetailFragment detailFragment;
    private EnlargeFragment enlargeFragment;

    private void setKeepScreenOn(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Brings the home screen to the front instead of finishing, so this activity and its task stay
     * alive in the background.
     */
    private void goToLauncher() {
        Intent setIntent = new Intent(Intent.ACTION_MAIN);
        setIntent.addCategory(Intent.CATEGORY_HOME);
        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(setIntent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_activity;
    }

    @Override
    public void showPhotoFragment(Actress data, String sourceTag) {
        // A fragment of another type found under the tag is treated like none, so the cast below
        // can't fail.
        Fragment fragment = getFragmentManager().findFragmentByTag("PhotoFragment");
        if (fragment == null || !(fragment instanceof PhotoFragment)) {
            photoFragment = new PhotoFragment();
        } else {
            photoFragment = (PhotoFragment) fragment;
        }
        // setSourceTag also runs the fragment's recordSourceTag at once, so the back route is
        // recorded as soon as the tag is set.
        photoFragment.setView(this);
        photoFragment.setGroup(data);
        photoFragment.setSourceTag(sourceTag);
        getFragmentManager().beginTransaction().replace(R.id.ln_content, photoFragment).commit();
    }

    @Override
    public void showTopicFragment(String sourceTag) {
        Fragment fragment = getFragmentManager().findFragmentByTag("TopicFragment");
        if (fragment == null || !(fragment instanceof TopicFragment)) {
            topicFragment = new TopicFragment();
        } else {
            topicFragment = (TopicFragment) fragment;
        }
        topicFragment.setSourceTag(sourceTag);
        topicFragment.setView(this);
        getFragmentManager().beginTransaction().replace(R.id.ln_content, topicFragment).commit();
    }

    @Override
    public void showEnlargeFragment(String sourceTag, Actress data, String position, List<PhotoItem> photos) {
        try {
            Fragment fragment = getFragmentManager().findFragmentByTag("EnlargeFragment");
            if (fragment == null || !(fragment instanceof EnlargeFragment)) {
                enlargeFragment = new EnlargeFragment<>();
            } else {
                enlargeFragment = (EnlargeFragment) fragment;
            }
            enlargeFragment.setSourceTag(sourceTag);
            enlargeFragment.setView(this);
            // position arrives as text. A non-numeric value throws here and is caught and printed
            // below, so no transaction is committed and the current screen stays, even though tag
            // and view were already set on the fragment.
            enlargeFragment.setData(photos, data, Integer.parseInt(position));
            getFragmentManager().beginTransaction().replace(R.id.ln_content, enlargeFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showDetailFragment(String sourceTag, Actress data, List<PhotoItem> photos, int position) {
        Fragment fragment = getFragmentManager().findFragmentByTag("DetailFragment");
        if (fragment == null || !(fragment instanceof DetailFragment)) {
            detailFragment = new DetailFragment();
        } else {
            detailFragment = (DetailFragment) fragment;
        }
        // Photos, index and topic are set before the replace, because DetailFragment reads them
        // when it builds its view; position picks the starting thumbnail.
        detailFragment.setPhotoList(photos, position);
        detailFragment.setTopic(data);
        detailFragment.setSourceTag(sourceTag);
        detailFragment.setView(this);
        getFragmentManager().beginTransaction().replace(R.id.ln_content, detailFragment).commit();
    }

    @Override
    protected void initViews() {
        Log.i("HomeActivity", "initViews...");
        // Holds FLAG_KEEP_SCREEN_ON on the window until onDestroy clears it.
        setKeepScreenOn(true);
    }

    @Override
    protected void initData() {
        presenter.loadData();
    }

    protected UpdatePresenter createHomePresenter() {
        return new UpdatePresenter(this, this);
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
    }

    @Override
    public void exitApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the task is also removed from the recent-apps list; older versions
            // only finish this activity.
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    @Override
    public void hideKeyboard() {
        CommonUtil.getInstance().hideKeyboard(this);
    }

    @Override
    protected Object createPresenter() {
        return createHomePresenter();
    }

    @Override
    public void onBackPressed() {
        Log.i("HomeActivity", "Current fragment is : " + currentFragment);
        // No screen has built a view yet. An existing topic fragment handles Back; otherwise the
        // app goes to the home screen while ModelDatabase reports loading, and finishes normally
        // when it does not.
        if (currentFragment == null) {
            if (topicFragment != null) {
                topicFragment.backToPreviousScreen();
            } else {
                if (ModelDatabase.getInstance().isLoading()) {
                    goToLauncher();
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            // Each named screen handles Back through its own return method; the null checks make
            // Back a no-op for a screen whose field was never set.
            switch (currentFragment) {
                case "TopicFragment":
                    topicFragment.backToPreviousScreen();
                    break;
                case "PhotoFragment":
                    if (photoFragment != null) {
                        photoFragment.returnToTopic();
                    }
                    break;
                case "DetailFragment":
                    if (detailFragment != null) {
                        detailFragment.returnToPhoto();
                    }
                    break;
                case "EnlargeFragment":
                    if (enlargeFragment != null) {
                        enlargeFragment.returnToPhoto();
                    }
                    break;
                // Any other name sends the app to the home screen rather than finishing.
                default:
                    goToLauncher();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The memory cache is cleared on the main thread first. The disk cache is then cleared on a
        // plain thread that is not awaited, so onDestroy returns before it completes.
        Glide.get(JAVIApplication.getInstance()).clearMemory();

        // the second step runs off the main thread
        Thread thread = new Thread() {
            @Override
            public void run() {
                Glide.get(JAVIApplication.getInstance()).clearDiskCache();
            }
        };
        thread.start();

        // Cleared before super.onDestroy so the window stops holding the screen on as the activity
        // goes away.
        setKeepScreenOn(false);
        super.onDestroy();
    }
}
