/*
 * Drives a model's photo grid and its enlarged pager through the activity, checking what the app
 * asks of DownloadManager and what it shows. No download runs by itself here. lastRequest finds
 * the request the app queued. completeDownload plays the system's side: it fetches that photo from
 * the test server, sets the request's status and broadcasts ACTION_DOWNLOAD_COMPLETE with its id.
 * A test must tap download, share or wallpaper before calling completeDownload; otherwise
 * lastRequest looks up id 0 when nothing was queued.
 */
package com.elnero.javmodel;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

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
 * The model's photo grid, the enlarged view, download, share, wallpaper, the back key there and
 * leaving the app.
 */
public class EnlargeTest extends AppTestBase {

    /**
     * The application's DownloadManager, whose Robolectric shadow keeps the requests the app
     * enqueues so tests can count and inspect them.
     */
    private DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private DownloadManager.Request lastRequest() {
        // Walks each row of an unfiltered query and keeps the id of the last one; with no rows the
        // id stays 0.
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
        // The file is named from the id and the URL's last segment, e.g. request 1 for
        // /photos/dana2.png becomes target/downloads/1-dana2.png, and REPLACE_EXISTING lets a
        // rerun overwrite it.
        File file = new File("target/downloads", shadow.getId() + "-" + shadow.getUri().getLastPathSegment());
        file.getParentFile().mkdirs();
        if (success) {
            // Only a success fetches the photo and points the request's destination at the file;
            // the share test compares its stream with this same Uri.
            try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            request.setDestinationUri(Uri.fromFile(file));
            request.setTitle(file.getName());
        }
        // The status goes on before the broadcast, since the broadcast carries only the id.
        shadow.setStatus(success ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadow.getId()));
        // A failed completion still returns the file, which was then never written.
        idle(100);
        return file;
    }

    @Test
    public void thePhotoGridShowsTheModelsPhotosAndItsTitleGoesBack() {
        openPhotoGrid(DANA);
        RecyclerView photos = find(R.id.rv_photo);
        assertEquals("Dana Kato", ((TextView) find(R.id.tv_group)).getText().toString());
        assertEquals(6, photos.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) photos.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, find(R.id.tr_no_photo).getVisibility());

        // The title row works as a way back to the topic screen.
        find(R.id.tr_title).performClick();
        waitFor(() -> content() instanceof TopicFragment);
    }

    @Test
    public void aModelWithoutPhotosShowsTheNoPhotoRowAndBackReturns() {
        // A model with no photos gets an empty adapter and the no-photo row instead.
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
        // Dragging from 90% to 10% of the width moves one page forward, from the tapped photo at 2
        // to 3.
        swipe(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
        assertEquals(3, pager.getCurrentItem());

        // Both the action bar and the back key return to the grid; reopening in between checks
        // that the pager can be entered again.
        find(R.id.tr_actionbar).performClick();
        waitFor(() -> content() instanceof PhotoFragment);
        openEnlarged(0);
        activity.onBackPressed();
        waitFor(() -> content() instanceof PhotoFragment);
        assertEquals("Dana Kato", ((TextView) find(R.id.tv_group)).getText().toString());
        // Once the enlarged view is left, no receiver for download completion may stay registered
        // on the application.
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(receiver -> receiver.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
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

        // A second tap while the first download is pending only shows a toast, so the request
        // count stays 1.
        find(R.id.iv_download).performClick();
        assertEquals(activity.getString(R.string.txt_notify_dl), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(downloads()).getRequestCount());

        // Once the first download completes with a non-empty file, a tap queues again, making 2.
        assertTrue(completeDownload(true).length() > 0);
        find(R.id.iv_download).performClick();
        assertEquals(2, shadowOf(downloads()).getRequestCount());
    }

    @Test
    public void shareSendsTheDownloadedFileWithTheModelsName() throws Exception {
        openPhotoGrid(DANA);
        openEnlarged(0);
        find(R.id.iv_share).performClick();
        // The chooser is looked for after the completion; it wraps an ACTION_SEND whose stream is
        // the file completeDownload wrote and whose title and text are the model's name.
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
        // Cancel queues nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals(0, shadowOf(downloads()).getRequestCount());

        // Back closes the dialog as Cancel does
        find(R.id.iv_background).performClick();
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        idle(100);
        find(R.id.iv_background).performClick();
        // After Back dismissed the dialog, another tap must show a fresh one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // OK queues exactly one download; its completion ends in the done toast and a
        // 120-pixel-wide bitmap handed to WallpaperShadow.
        assertEquals(1, shadowOf(downloads()).getRequestCount());
        completeDownload(true);
        waitFor(() -> activity.getString(R.string.txt_done_bg).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(120, WallpaperShadow.wallpaper.getWidth());
    }

    @Test
    public void aFailedDownloadShowsTheErrorOfItsAction() throws Exception {
        openPhotoGrid(DANA);
        openEnlarged(0);
        // Each failing action gets its own error toast: download, share and wallpaper each have
        // their own text.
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
        // Polls until a whole idle-and-sleep round adds no server request, so every photo load has
        // settled before the disk cache is listed.
        do {
            requests = server.getRequests().size();
            idle(200);
            Thread.sleep(1000);
        } while (server.getRequests().size() != requests);
        // More than one cached entry is expected; the names are taken now so that the check after
        // destroy looks for these same files.
        File disk = new File(activity.getCacheDir(), "image_manager_disk_cache");
        String[] cached = disk.list();
        assertTrue(cached.length > 1);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Destroying the activity must delete each of those files and clear the keep-screen-on
        // flag that was set while the grid showed.
        controller.pause().stop().destroy();
        waitFor(() -> Arrays.stream(cached).noneMatch(name -> new File(disk, name).exists()));
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
