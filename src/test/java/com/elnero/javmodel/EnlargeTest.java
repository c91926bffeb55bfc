package com.elnero.javmodel;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.javmodel.view.fragment.EnlargeFragment;
import com.elnero.javmodel.view.fragment.PhotoFragment;
import com.elnero.javmodel.view.fragment.TopicFragment;
import com.elnero.javmodel.view.widget.JAVViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6 to 10, 13 and 14: the model's photo grid, the enlarged view, download, share, wallpaper
 * and leaving the app.
 */
public class EnlargeTest extends AppTestBase {

    private static final int DANA = 3;
    private static final int FUMI = 5;

    /**
     * Opens the photo grid of the model at position in the all-models grid.
     */
    private void openPhotoGrid(int model) {
        start();
        find(R.id.iv_all).performClick();
        waitFor(() -> ((RecyclerView) find(R.id.rv_topic)).getAdapter().getItemCount() == 6);
        ImageView image = gridItem(R.id.rv_topic, model).findViewById(R.id.iv_topic_item);
        if (model != FUMI) {
            waitForPhoto(image);
        }
        image.performClick();
        waitFor(() -> content() instanceof PhotoFragment);
    }

    private JAVViewPager openEnlarged(int photo) {
        ImageView image = (ImageView) gridItem(R.id.rv_photo, photo);
        waitForPhoto(image);
        image.performClick();
        waitFor(() -> content() instanceof EnlargeFragment);
        idle(100);
        return find(R.id.vpOriginalImage);
    }

    private DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private DownloadManager.Request lastRequest() {
        long id = 0;
        try (Cursor all = downloads().query(new DownloadManager.Query())) {
            while (all.moveToNext()) {
                id = all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID));
            }
        }
        return shadowOf(downloads()).getRequest(id);
    }

    /**
     * Plays the system's part: fetches the last request's photo into a file (or fails it), marks
     * the request and sends its completion.
     */
    private File completeDownload(boolean success) throws Exception {
        DownloadManager.Request request = lastRequest();
        ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
        File file = new File("target/downloads", shadow.getId() + "-" + shadow.getUri().getLastPathSegment());
        file.getParentFile().mkdirs();
        if (success) {
            try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            request.setDestinationUri(Uri.fromFile(file));
            request.setTitle(file.getName());
        }
        shadow.setStatus(success ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadow.getId()));
        idle(100);
        return file;
    }

    private static void swipe(View view, float fromX, float toX) {
        long start = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, toX, y, 0));
        idle(1000);
    }

    @Test
    public void thePhotoGridShowsTheModelsPhotosAndItsTitleGoesBack() {
        openPhotoGrid(DANA);
        RecyclerView photos = find(R.id.rv_photo);
        assertEquals("Dana Kato", ((TextView) find(R.id.tv_group)).getText().toString());
        assertEquals(6, photos.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) photos.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, find(R.id.tr_no_photo).getVisibility());

        find(R.id.tr_title).performClick();
        waitFor(() -> content() instanceof TopicFragment);
    }

    @Test
    public void aModelWithoutPhotosShowsTheNoPhotoRowAndBackReturns() {
        openPhotoGrid(FUMI);
        assertEquals(0, ((RecyclerView) find(R.id.rv_photo)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, find(R.id.tr_no_photo).getVisibility());
        activity.onBackPressed();
        waitFor(() -> content() instanceof TopicFragment);
    }

    @Test
    public void theEnlargedPagerStartsAtTheTappedPhotoSwipesAndGoesBack() {
        openPhotoGrid(DANA);
        JAVViewPager pager = openEnlarged(2);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        swipe(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
        assertEquals(3, pager.getCurrentItem());

        find(R.id.tr_actionbar).performClick();
        waitFor(() -> content() instanceof PhotoFragment);
        openEnlarged(0);
        activity.onBackPressed();
        waitFor(() -> content() instanceof PhotoFragment);
        assertEquals("Dana Kato", ((TextView) find(R.id.tv_group)).getText().toString());
    }

    @Test
    public void downloadHandsTheCurrentPhotoToDownloadManagerOneAtATime() throws Exception {
        openPhotoGrid(DANA);
        openEnlarged(1);
        find(R.id.iv_download).performClick();
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(lastRequest());
        assertEquals(server.getAddress() + "/photos/dana2.png", request.getUri().toString());
        assertTrue(request.getVisibleInDownloadsUi());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());

        find(R.id.iv_download).performClick();
        assertEquals(activity.getString(R.string.txt_notify_dl), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(downloads()).getRequestCount());

        assertTrue(completeDownload(true).length() > 0);
        find(R.id.iv_download).performClick();
        assertEquals(2, shadowOf(downloads()).getRequestCount());
    }

    @Test
    public void shareSendsTheDownloadedFileWithTheModelsName() throws Exception {
        openPhotoGrid(DANA);
        openEnlarged(0);
        find(R.id.iv_share).performClick();
        File file = completeDownload(true);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Dana Kato", send.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("Dana Kato", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void wallpaperAsksThenSetsTheDownloadedPhoto() throws Exception {
        openPhotoGrid(DANA);
        openEnlarged(0);
        find(R.id.iv_background).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals(0, shadowOf(downloads()).getRequestCount());

        find(R.id.iv_background).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(1, shadowOf(downloads()).getRequestCount());
        completeDownload(true);
        waitFor(() -> activity.getString(R.string.txt_done_bg).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(120, WallpaperShadow.wallpaper.getWidth());
    }

    @Test
    public void aFailedDownloadShowsTheErrorOfItsAction() throws Exception {
        openPhotoGrid(DANA);
        openEnlarged(0);
        find(R.id.iv_download).performClick();
        completeDownload(false);
        assertEquals(activity.getString(R.string.txt_err_dl), ShadowToast.getTextOfLatestToast());

        find(R.id.iv_share).performClick();
        completeDownload(false);
        assertEquals(activity.getString(R.string.txt_err_share), ShadowToast.getTextOfLatestToast());

        find(R.id.iv_background).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        completeDownload(false);
        assertEquals(activity.getString(R.string.txt_err_bg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingClearsTheDiskCacheAndKeepScreenOn() throws Exception {
        start();
        gridItem(R.id.rv_topic, 0);
        waitForPhotos();
        int requests;
        do {
            requests = server.getRequests().size();
            idle(200);
            Thread.sleep(1000);
        } while (server.getRequests().size() != requests);
        File disk = new File(activity.getCacheDir(), "image_manager_disk_cache");
        String[] cached = disk.list();
        assertTrue(cached.length > 1);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        controller.pause().stop().destroy();
        waitFor(() -> Arrays.stream(cached).noneMatch(name -> new File(disk, name).exists()));
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
