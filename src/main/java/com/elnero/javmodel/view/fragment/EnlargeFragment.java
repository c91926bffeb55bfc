/*
 * Shows one group's photos full screen in a swipeable pager. The user can download the page in
 * view, share it, set it as wallpaper or open it in a detail screen. setData must supply the
 * photos, group and start position before initViews, which builds the pager through the presenter
 * and registers a download-complete receiver. Each file action enqueues the photo's URL with
 * DownloadManager, records the action in downloadAction and holds downloading true. The receiver
 * then reads the finished row and runs the matching follow-up before clearing both fields. Back
 * navigation pairs recordSourceTag with returnToPhoto through CommonUtil's back tags.
 */
package com.elnero.javmodel.view.fragment;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elnero.javmodel.CommonUtil;
import com.elnero.javmodel.JAVIApplication;
import com.elnero.javmodel.R;
import com.elnero.javmodel.model.Actress;
import com.elnero.javmodel.model.PhotoItem;
import com.elnero.javmodel.presenter.BasePresenter;
import com.elnero.javmodel.presenter.EnlargePresenter;
import com.elnero.javmodel.view.base.BaseFragment;
import com.elnero.javmodel.view.contract.MainView;
import com.elnero.javmodel.view.contract.PhotoPageView;
import com.elnero.javmodel.view.widget.JAVViewPager;
import com.elnero.javmodel.view.widget.photoview.PhotoView;

import java.io.IOException;
import java.util.List;

/**
 * setupPager casts presenter to EnlargePresenter, so it works only when the presenter from
 * createPresenter is one, as this class's own newPresenter returns.
 */
public class EnlargeFragment<P extends BasePresenter> extends BaseFragment<P, MainView> implements PhotoPageView {
    protected JAVViewPager pager;
    /**
     * Set only by setData; onActionClick and turnPageAtEdge index into it by position.
     */
    protected List<PhotoItem> photos;
    /**
     * The page in view, kept current by the page-change listener so every action works on the
     * visible photo.
     */
    protected int position;

    /**
     * Passed on to the detail and photo screens and used as the share title and text.
     */
    private Actress group;

    private DownloadManager downloadManager;

    //Image download
    private boolean downloading;

    private Animation fadeAnimation;

    // 0 = download, 1 = share, 2 = wallpaper, -1 = none
    private int downloadAction = -1;

    /**
     * Receives every download-complete broadcast while registered, from setupPager until
     * onDestroyView.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("EnlargeFragment", "onReceive: " + intent);

            String action = intent.getAction();

            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // Falls back to 0 when the extra is absent, and the query then filters on that id.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                DownloadManager.Query query = new DownloadManager.Query();

                query.setFilterById(downloadId);

                Cursor cursor = downloadManager.query(query);

                // When no row has that id, the cursor is empty and both branches are skipped, but
                // the state below is still cleared.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);

                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                        String uriName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));

                        Log.i("EnlargeFragment", "uriString: " + localUri);
                        Log.i("EnlargeFragment", "uriName: " + uriName);

                        // The action recorded when the request was enqueued decides what is done
                        // with the local file.
                        useDownloadedFile(localUri);
                    } else {
                        showDownloadError();
                    }
                }
                cursor.close();

                // These resets come after useDownloadedFile and showDownloadError because both
                // switch on downloadAction; cleared first, both would fall to default and do
                // nothing.
                downloading = false;
                downloadAction = -1;
            }
        }
    };

    /**
     * Starts one action for the current page, one at a time. downloading stays true until the
     * completion broadcast or the dialog's Cancel or dismissal clears it; the window button
     * enqueues nothing, so it clears it at once. A null or empty photo list ignores the tap.
     */
    private void onActionClick(View view) {
        if (photos != null && photos.size() != 0) {
            if (downloading) {
                Toast.makeText(context, getString(R.string.txt_notify_dl), Toast.LENGTH_SHORT).show();
            } else {
                downloading = true;

                switch (view.getId()) {
                    // The page index is passed as a decimal string, and openDetail parses it
                    // back.
                    case R.id.iv_window:
                        downloading = false;
                        openDetail("EnlargeFragment", "" + position);
                        break;
                    case R.id.iv_background:
                        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setTitle(getString(R.string.title_dialog));
                        alertDialog.setMessage(getString(R.string.sms_dialog));

                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        downloadAction = 2;

                                        // position is read when OK is tapped, so the page in view
                                        // at that moment is the one fetched.
                                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(photos.get(position).getUrl()));

                                        // downloading stays true after OK; only the completion
                                        // broadcast clears it.
                                        downloadManager.enqueue(request);
                                    }
                                });

                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        downloading = false;
                                        downloadAction = -1;
                                    }
                                });
                        // Back or a tap outside the dialog clears them as Cancel does.
                        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                downloading = false;
                                downloadAction = -1;
                            }
                        });
                        alertDialog.show();
                        break;
                    case R.id.iv_share:
                        downloadAction = 1;
                        // Share enqueues with no notification settings; the receiver opens the
                        // chooser once the file is local.
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(photos.get(position).getUrl()));

                        downloadManager.enqueue(request);
                        break;
                    case R.id.iv_download:
                        downloadAction = 0;

                        request = new DownloadManager.Request(Uri.parse(photos.get(position).getUrl()));

                        // Only the plain download is listed in the system Downloads UI and
                        // notifies on completion.
                        request.setVisibleInDownloadsUi(true);
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                        downloadManager.enqueue(request);
                        break;
                }
            }
        }
    }

    /**
     * Runs the follow-up for the recorded action on a finished file. 2 decodes the file and sets
     * it as wallpaper, and 1 sends it through a share chooser. A plain download (0) and -1 need
     * nothing more here.
     */
    private void useDownloadedFile(String uri) {
        Intent intent;
        switch (downloadAction) {
            case 2:
                // Glide loads the local file into a bitmap asynchronously and hands it to
                // onResourceReady. An IOException from setBitmap turns into the error toast.
                Glide.with(this).load(uri).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        try {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(JAVIApplication.getInstance());

                            wallpaperManager.setBitmap(resource);

                            Toast.makeText(context, getString(R.string.txt_done_bg), Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(context, getString(R.string.txt_err_bg), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case 1:
                // The share carries the DownloadManager local URI as EXTRA_STREAM with a wildcard
                // image type, and the group name as both title and text.
                intent = new Intent(android.content.Intent.ACTION_SEND);

                intent.putExtra(android.content.Intent.EXTRA_TITLE, group.getName());
                intent.putExtra(android.content.Intent.EXTRA_TEXT, group.getName());

                Uri photoUri = Uri.parse(uri);

                intent.putExtra(android.content.Intent.EXTRA_STREAM, photoUri);
                intent.setType("image/*");
                startActivity(Intent.createChooser(intent, "Share photo via..."));
                break;
            default:
                break;
        }
    }

    /**
     * Picks the failure message for the recorded action; -1 shows nothing.
     */
    private void showDownloadError() {
        switch (downloadAction) {
            case 2:
                Toast.makeText(context, getString(R.string.txt_err_bg), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(context, getString(R.string.txt_err_share), Toast.LENGTH_SHORT).show();
                break;
            case 0:
                Toast.makeText(context, getString(R.string.txt_err_dl), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Reads photos and position, so setData must have run first. The receiver is registered on
     * every call, and onDestroyView unregisters it.
     */
    private void setupPager() {
        // Fetched here so the receiver and the click handlers can use it once setupPager has run.
        downloadManager = (DownloadManager) JAVIApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);

        context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        ((EnlargePresenter) presenter).showPhotos(photos);

        // showPhotos has just filled the presenter's adapter, so the adapter is attached only
        // after that call.
        pager.setAdapter(((EnlargePresenter) presenter).getAdapter());

        // An empty adapter, for example from an empty photo list, reveals the no-photo row.
        if (((EnlargePresenter) presenter).getAdapter().getCount() == 0)
            rootView.findViewById(R.id.tr_no_photo).setVisibility(View.VISIBLE);

        // Set after the adapter so the index exists: with 10 photos and position 4, the fifth page
        // opens.
        pager.setCurrentItem(position);
    }

    @Override
    protected void initViews() {
        // Loaded once and reused for every action-bar tap.
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha);

        pager = rootView.findViewById(R.id.vpOriginalImage);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionClick(view);
            }
        };

        // A tap fades the action bar and navigates back only when the animation ends, so the fade
        // is seen first. The listener is replaced on each tap.
        rootView.findViewById(R.id.tr_actionbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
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

                view.startAnimation(fadeAnimation);
            }
        });

        rootView.findViewById(R.id.iv_download).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.iv_background).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.iv_share).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.iv_window).setOnClickListener(onClickListener);

        // Keeps position in step with swipes and with turnPageAtEdge, since setCurrentItem also
        // reports the new page.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                position = pos;
            }

            @Override
            public void onPageScrolled(int pos, float positionOffset,
                          int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Runs last because it needs pager found and the listeners in place.
        setupPager();
    }

    @Override
    public void onDestroyView() {
        // downloadManager is set where the receiver is registered, in setupPager, which
        // DetailFragment's initViews doesn't run.
        if (downloadManager != null)
            context.unregisterReceiver(downloadReceiver);
        super.onDestroyView();
    }

    @Override
    public void turnPageAtEdge(PhotoView photoView, boolean isLeft) {
        Log.i("EnlargeFragment", "turnPageAtEdge...." + (isLeft ? "LEFT" : "RIGHT"));

        // Moves one page toward the edge the photo was dragged past, unless already on the first
        // or last page. With 5 photos at index 4, a right edge does nothing.
        if (isLeft && pager.getCurrentItem() > 0)
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        else if (!isLeft && pager.getCurrentItem() < photos.size() - 1)
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }

    @Override
    public void openDetail(String sourceTag, String position) {
        // Ignored while paging is disabled. A position string that is not a number throws, and the
        // exception is only printed.
        if (pager.getPagingEnable()) {
            try {
                view.showDetailFragment(sourceTag, group, photos, Integer.parseInt(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.enlarge_fragment;
    }

    @Override
    protected Object createPresenter() {
        return newPresenter();
    }

    @Override
    protected String getFragmentTag() {
        return "EnlargeFragment";
    }

    @Override
    protected void recordSourceTag() {
        // Only an arrival from PhotoFragment records a back tag, which returnToPhoto later pops.
        switch (getSourceTag()) {
            case "PhotoFragment":
                CommonUtil.getInstance().defineBackTag(getSourceTag(), "EnlargeFragment");
                break;
        }
    }

    /**
     * createPresenter calls this, so a subclass can override it to supply another presenter.
     */
    protected BasePresenter<PhotoPageView> newPresenter() {
        return new EnlargePresenter(this, context);
    }

    public void returnToPhoto() {
        // Returns to the photo grid only when the popped back tag is PhotoFragment; any other
        // value leaves this screen showing.
        if (CommonUtil.getInstance().popBackTag("EnlargeFragment").equals("PhotoFragment")) {
            view.showPhotoFragment(group, "EnlargeFragment");
        }
    }

    /**
     * Must run before the views are built, since initViews reads these through setupPager.
     */
    public void setData(List<PhotoItem> photos, Actress group, int position) {
        this.photos = photos;
        this.position =position;
        this.group = group;
    }

    @Override
    public void setPagingEnabled(boolean enabled) {
        pager.setPagingEnabled(enabled);
    }

    @Override
    protected void showSystemUi() {
        // Restores the status bar only while the fragment is attached to an activity.
        if (getActivity() != null)
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
    }


}
