/*
 * Drives the detail screen from the all-models grid: openDetail goes through the photo grid and
 * the enlarged view, then taps the window button. Helpers find the thumbnail nearest the
 * carousel's centre by view geometry, find the pager's current PhotoView, and feed it synthetic
 * touches. The tests check the model's texts, that pager and carousel follow each other, the rows
 * of similar models, the ways back to the enlarged view, and how zoom blocks paging.
 */
package com.elnero.javmodel;

import android.app.DownloadManager;
import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnero.javmodel.view.fragment.DetailFragment;
import com.elnero.javmodel.view.fragment.EnlargeFragment;
import com.elnero.javmodel.view.widget.JAVViewPager;
import com.elnero.javmodel.view.widget.photoview.PhotoView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail view, its thumbnail carousel and similar models, zoom, and the back key there.
 */
public class DetailTest extends AppTestBase {

    /**
     * Each step waits on the one before: openEnlarged returns only once the enlarged view shows,
     * so its window button is there to tap.
     */
    private JAVViewPager openDetail(int model, int photo) {
        openPhotoGrid(model);
        openEnlarged(photo);
        find(R.id.iv_window).performClick();
        waitFor(() -> content() instanceof DetailFragment);
        idle(100);
        return find(R.id.vpOriginalImage);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /**
     * Position of the thumbnail nearest the carousel's centre.
     */
    private int centredThumbnail() {
        RecyclerView carousel = find(R.id.rvThumbnail);
        View nearest = null;
        for (int i = 0; i < carousel.getChildCount(); i++) {
            View child = carousel.getChildAt(i);
            // Compares child centres with the carousel's centre in pixels, independent of the
            // layout manager's own choice of centred item.
            if (nearest == null || Math.abs(child.getX() + child.getWidth() / 2f - carousel.getWidth() / 2f)
                    < Math.abs(nearest.getX() + nearest.getWidth() / 2f - carousel.getWidth() / 2f)) {
                nearest = child;
            }
        }
        return carousel.getChildAdapterPosition(nearest);
    }

    private PhotoView currentPhoto(JAVViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            PhotoView photo = pager.getChildAt(i).findViewById(R.id.ivOriginal);
            // Pager children need not be in page order, so the page is matched by a content
            // description that holds its position as text.
            if (photo.getContentDescription().equals(pager.getCurrentItem() + "")) {
                waitForPhoto(photo);
                return photo;
            }
        }
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    private static void touch(View view, long time, int action, float x) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void doubleTap(View view) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        touch(view, time, MotionEvent.ACTION_DOWN, x);
        touch(view, time + 50, MotionEvent.ACTION_UP, x);
        // The second tap starts 150 ms after the first, inside the gesture detector's double-tap
        // window, so the two taps make one double tap and no single tap.
        touch(view, time + 150, MotionEvent.ACTION_DOWN, x);
        touch(view, time + 200, MotionEvent.ACTION_UP, x);
        idle(500);
    }

    @Test
    public void theDetailViewShowsTheModelAtTheCurrentPhoto() {
        JAVViewPager pager = openDetail(AIKO, 2);
        assertEquals("Aiko Sato", text(R.id.tv_group));
        assertEquals("Aiko Sato", text(R.id.tv_name));
        assertEquals("1995-04-12", text(R.id.tv_born));
        assertEquals("86", text(R.id.tv_breast));
        assertEquals("58", text(R.id.tv_waist));
        assertEquals("85", text(R.id.tv_hips));
        assertEquals("160", text(R.id.tv_height));
        assertEquals("gravure, cosplay", text(R.id.tv_tag));
        assertEquals(View.GONE, find(R.id.tr_no_photo).getVisibility());
        assertEquals(4, pager.getAdapter().getCount());
        waitFor(() -> pager.getCurrentItem() == 2);
        // The carousel centres the thumbnail of the page the detail view opened at.
        assertEquals(2, centredThumbnail());
    }

    @Test
    public void thePagerAndTheCarouselMoveTogether() {
        JAVViewPager pager = openDetail(DANA, 0);
        swipe(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
        assertEquals(1, pager.getCurrentItem());
        // The carousel follows the pager after a swipe, so its position is awaited rather than
        // asserted at once.
        waitFor(() -> centredThumbnail() == 1);

        RecyclerView carousel = find(R.id.rvThumbnail);
        View thumbnail = carousel.findViewHolderForAdapterPosition(3).itemView;
        waitForPhoto((android.widget.ImageView) thumbnail);
        thumbnail.performClick();
        // A thumbnail tap moves both the carousel and the pager to that position.
        waitFor(() -> centredThumbnail() == 3 && pager.getCurrentItem() == 3);

        // Scrolling back two thumbnail widths from position 3 centres position 1, and the pager
        // follows the carousel there.
        carousel.scrollBy(-2 * thumbnail.getWidth(), 0);
        idle(500);
        assertEquals(1, centredThumbnail());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void similarModelsShowThreeToARowAndOpenTheirDetail() {
        openDetail(AIKO, 0);
        ViewGroup similar = find(R.id.ln_similar_model);
        // Rows of three: four similar models give a first row of three and a second row of one.
        assertEquals(2, similar.getChildCount());
        assertEquals(3, ((ViewGroup) similar.getChildAt(0)).getChildCount());
        assertEquals(1, ((ViewGroup) similar.getChildAt(1)).getChildCount());
        View emi = ((ViewGroup) similar.getChildAt(1)).getChildAt(0);
        assertEquals("Emi Ueda", ((TextView) emi.findViewById(R.id.tv_card)).getText().toString());

        emi.performClick();
        waitFor(() -> content() instanceof DetailFragment && text(R.id.tv_name).equals("Emi Ueda"));
        assertEquals(3, ((JAVViewPager) find(R.id.vpOriginalImage)).getAdapter().getCount());
        // The newly opened model has no similar models, so the container is left empty.
        assertEquals(0, ((ViewGroup) find(R.id.ln_similar_model)).getChildCount());
    }

    @Test
    public void aPageTapOpensTheEnlargedViewAndTitleAndBackReturnToIt() {
        openDetail(DANA, 1);
        // The title tap returns to the enlarged view at the same page.
        find(R.id.tr_title).performClick();
        waitFor(() -> content().getClass() == EnlargeFragment.class);
        assertEquals(1, ((JAVViewPager) find(R.id.vpOriginalImage)).getCurrentItem());

        find(R.id.iv_window).performClick();
        waitFor(() -> content() instanceof DetailFragment);
        activity.onBackPressed();
        waitFor(() -> content().getClass() == EnlargeFragment.class);

        find(R.id.iv_window).performClick();
        waitFor(() -> content() instanceof DetailFragment);
        JAVViewPager detailPager = find(R.id.vpOriginalImage);
        waitFor(() -> detailPager.getCurrentItem() == 1);
        // A tap on the current page's photo is a third way back, again keeping page 1.
        currentPhoto(detailPager).performClick();
        waitFor(() -> content().getClass() == EnlargeFragment.class);
        assertEquals(1, ((JAVViewPager) find(R.id.vpOriginalImage)).getCurrentItem());
    }

    @Test
    public void aZoomedPhotoStopsPagingAndTurnsThePageAtItsEdges() {
        openPhotoGrid(DANA);
        JAVViewPager pager = openEnlarged(2);
        PhotoView photo = currentPhoto(pager);
        doubleTap(photo);
        // A double tap zooms the photo, and the pager then refuses the swipe that follows.
        assertFalse(pager.getPagingEnable());
        swipe(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
        assertEquals(2, pager.getCurrentItem());
        // the window button opens nothing while zoomed, and leaves the other buttons free
        find(R.id.iv_window).performClick();
        find(R.id.iv_download).performClick();
        assertEquals(EnlargeFragment.class, content().getClass());
        // The download tap shows up as one request on the shadowed DownloadManager.
        assertEquals(1, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        // a drag to the right, on past the photo's left edge
        long time = SystemClock.uptimeMillis();
        touch(photo, time, MotionEvent.ACTION_DOWN, 10);
        for (int i = 1; i <= 30; i++) {
            // Thirty moves of a tenth of the width each drag three widths to the right; at 2.5
            // times zoom the photo overhangs each side by at most 0.75 widths, so the drag goes
            // well past its left edge and past the one-sixth-width overscroll that turns the page.
            touch(photo, time + i * 10, MotionEvent.ACTION_MOVE, 10 + i * photo.getWidth() / 10f);
        }
        touch(photo, time + 400, MotionEvent.ACTION_UP, 10 + 3 * photo.getWidth());
        idle(1000);
        // The left-edge drag turns to the previous page, and paging is on again.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pager.getPagingEnable());

        PhotoView next = currentPhoto(pager);
        doubleTap(next);
        assertFalse(pager.getPagingEnable());
        doubleTap(next);
        // A second double tap zooms back to fit, which turns paging on again.
        assertTrue(pager.getPagingEnable());

        time = SystemClock.uptimeMillis();
        touch(next, time, MotionEvent.ACTION_DOWN, 100);
        touch(next, time + 50, MotionEvent.ACTION_UP, 100);
        // The idle outlasts the double-tap window, so the lone tap is confirmed as a single tap,
        // whose click opens the detail view.
        idle(1000);
        waitFor(() -> content() instanceof DetailFragment);
    }
}
