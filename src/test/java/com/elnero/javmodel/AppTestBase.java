/*
 * Base for Robolectric tests that drive HomeActivity on the main looper with native graphics.
 * Before each test it creates the PhotoServer if this JVM has none yet, nulls the app's static
 * singletons by reflection, recreates an empty data folder and puts the server's address in a
 * system property; after each test it clears Glide's static state. The helpers then open screens
 * step by step and wait, by idling the looper, for fragments, grid items and loaded photos to
 * appear.
 */
package com.elnero.javmodel;

import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.request.target.ViewTarget;
import com.elnero.javmodel.database.ModelDatabase;
import com.elnero.javmodel.view.activity.HomeActivity;
import com.elnero.javmodel.view.base.BaseActivity;
import com.elnero.javmodel.view.fragment.EnlargeFragment;
import com.elnero.javmodel.view.fragment.PhotoFragment;
import com.elnero.javmodel.view.widget.JAVViewPager;
import com.elnero.javmodel.view.widget.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.PhotoServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does, against the photo server stand-in, with the static state of an
 * earlier start in this JVM cleared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperShadow.class)
public abstract class AppTestBase {

    /** The app's data folder, as the installer makes it. */
    protected static final File APP_DATA = new File(System.getenv("ANDROID_DATA"), "data/com.neos.javmodel");

    /** Positions in the all-models grid. */
    protected static final int AIKO = 0;
    protected static final int DANA = 3;
    /**
     * FUMI is the last of the six grid items; openPhotoGrid taps it without waiting for its photo
     * to load.
     */
    protected static final int FUMI = 5;

    /**
     * Static and created only when null, so one server and its request log serve every test in the
     * JVM.
     */
    protected static PhotoServer server;

    protected ActivityController<HomeActivity> controller;
    protected HomeActivity activity;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = new PhotoServer(Paths.get("stubs"), Paths.get("target/www"), 0);
        }
        // Nulled singletons are created again by the next start, so nothing cached by an earlier
        // test's app carries over.
        resetStatic(ModelDatabase.class, "instance");
        resetStatic(CommonUtil.class, "instance");
        resetStatic(BaseActivity.class, "currentFragment");
        resetStatic(LoadingDialog.class, "dialog");
        resetStatic(WallpaperShadow.class, "wallpaper");
        deleteAll(APP_DATA.toPath());
        // Fails the test if the folder could not be made, for example when the delete left files
        // behind.
        assertTrue(APP_DATA.mkdirs());
        // Set on every setUp, so a test that changes this property does not pass the change on to
        // the next test.
        System.setProperty("javmodel.server", server.getAddress());
    }

    @After
    public void tearDownApp() throws Exception {
        // Glide takes its view tag id once per class loader, and keeps its caches in this app's
        // folders; the next test's app sets them again.
        resetStatic(Glide.class, "glide");
        resetStatic(DiskLruCacheWrapper.class, "wrapper");
        // applicationManager is an instance field, so it is cleared on the retriever object rather
        // than through resetStatic.
        Field manager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        manager.setAccessible(true);
        manager.set(RequestManagerRetriever.get(), null);
        resetStatic(ViewTarget.class, "tagId");
        // A primitive boolean cannot be set to null, so it is set to false here instead of through
        // resetStatic.
        Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
        used.setAccessible(true);
        used.set(null, false);
    }

    /**
     * Starts HomeActivity and lets its update finish.
     */
    protected HomeActivity start() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        // Also stops on a finishing activity, so a start that ends the activity does not wait out
        // the timeout.
        waitFor(() -> !ModelDatabase.getInstance().isLoading() || activity.isFinishing());
        idle(500);
        return activity;
    }

    /**
     * Opens the photo grid of the model at position in the all-models grid.
     */
    protected void openPhotoGrid(int model) {
        start();
        find(R.id.iv_all).performClick();
        // Six is the item count of the all-models grid; waiting for it makes sure the position to
        // be tapped exists.
        waitFor(() -> ((RecyclerView) find(R.id.rv_topic)).getAdapter().getItemCount() == 6);
        ImageView image = gridItem(R.id.rv_topic, model).findViewById(R.id.iv_topic_item);
        if (model != FUMI) {
            waitForPhoto(image);
        }
        image.performClick();
        waitFor(() -> content() instanceof PhotoFragment);
    }

    protected JAVViewPager openEnlarged(int photo) {
        // The photo grid's item view is itself the ImageView.
        ImageView image = (ImageView) gridItem(R.id.rv_photo, photo);
        waitForPhoto(image);
        image.performClick();
        waitFor(() -> content() instanceof EnlargeFragment);
        idle(100);
        return find(R.id.vpOriginalImage);
    }

    protected static void swipe(View view, float fromX, float toX) {
        long start = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Ten moves of equal steps, ten milliseconds apart; from 0.9 to 0.1 of the width, each
        // step is 0.08 of the width.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, toX, y, 0));
        // Lets the pager's settle animation finish before the caller checks the page.
        idle(1000);
    }

    /**
     * Runs the main looper, frames and animations included, until the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling only advances the main looper's clock; the real sleep gives other threads,
            // such as image loads, time to make progress.
            idle(20);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected Fragment content() {
        return activity.getFragmentManager().findFragmentById(R.id.ln_content);
    }

    protected <T extends View> T find(int id) {
        // The result is cast to whatever T the caller expects; a wrong type fails at the caller
        // with ClassCastException.
        return activity.findViewById(id);
    }

    /**
     * Waits for the grid's items to be laid out, then returns the one at position.
     */
    protected View gridItem(int recyclerId, int position) {
        waitFor(() -> {
            RecyclerView list = find(recyclerId);
            // The holder is null until the position has been laid out.
            return list != null && list.findViewHolderForAdapterPosition(position) != null;
        });
        RecyclerView list = find(recyclerId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Waits until no image on the screen shows the placeholder (a BitmapDrawable; Glide's loaded
     * photos are not).
     */
    protected void waitForPhotos() {
        waitFor(() -> placeholders(activity.getWindow().getDecorView()) == 0);
    }

    /**
     * Waits until the image shows its photo: Glide's fade-in at the end of a load would take the
     * place of a tap's fade.
     */
    protected static void waitForPhoto(ImageView image) {
        waitFor(() -> !(image.getDrawable() instanceof BitmapDrawable));
    }

    private static int placeholders(View view) {
        // Only shown views count, so hidden images that still hold a placeholder do not hold up
        // the wait.
        int count = view instanceof ImageView && view.isShown()
                && ((ImageView) view).getDrawable() instanceof BitmapDrawable ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += placeholders(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    protected static String closedServer() throws Exception {
        // The socket is closed when the try block ends, so the returned address names a free port
        // with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    protected static long countRequests(String path) {
        // Counts exact matches of the path, one for each request, repeats included.
        return server.getRequests().stream().filter(path::equals).count();
    }

    protected static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Only for reference fields: set(null, null) on a primitive field throws
        // IllegalArgumentException.
        field.set(null, null);
    }

    private static void deleteAll(Path folder) throws Exception {
        if (Files.exists(folder)) {
            try (Stream<Path> files = Files.walk(folder)) {
                // Reverse order puts each folder's contents before the folder itself, so every
                // folder is empty when its turn to be deleted comes.
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }
}
