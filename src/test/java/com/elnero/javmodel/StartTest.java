package com.elnero.javmodel;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.elnero.javmodel.database.ModelDatabase;
import com.elnero.javmodel.view.activity.HomeActivity;
import com.elnero.javmodel.view.fragment.TopicFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1: the start, its update of the photo database and its error paths; job 13 while it loads.
 */
public class StartTest extends AppTestBase {

    private static final String DATABASE = "/wallphoto/DBPhoto.db";

    @Test
    public void firstStartDownloadsTheDatabaseAndShowsTheHomeGrid() {
        long downloads = countRequests(DATABASE);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);

        waitFor(() -> content() instanceof TopicFragment && ((RecyclerView) find(R.id.rv_topic)).getAdapter() != null);
        assertFalse(loading.isShowing());
        assertEquals(downloads + 1, countRequests(DATABASE));
        assertTrue(new File(APP_DATA, "databases/DBPhoto.db").length() > 0);
        assertEquals(21, ((RecyclerView) find(R.id.rv_topic)).getAdapter().getItemCount());
    }

    @Test
    public void theDatabaseIsDownloadedAgainOnlyForANewVersion() throws Exception {
        start();
        long downloads = countRequests(DATABASE);
        controller.pause().stop().destroy();

        start();
        assertEquals(downloads, countRequests(DATABASE));
        controller.pause().stop().destroy();

        File version = server.getRoot().resolve("wallphoto/update.txt").toFile();
        byte[] old = Files.readAllBytes(version.toPath());
        try {
            Files.write(version.toPath(), "2".getBytes());
            start();
            assertEquals(downloads + 1, countRequests(DATABASE));
        } finally {
            Files.write(version.toPath(), old);
        }
    }

    @Test
    public void withTheServerDownTheAppGoesOnOnItsDatabase() throws Exception {
        start();
        controller.pause().stop().destroy();

        System.setProperty("javmodel.server", closedServer());
        start();
        assertFalse(activity.isFinishing());
        assertTrue(content() instanceof TopicFragment);
    }

    @Test
    public void withTheServerDownAndNoDatabaseTheAppCloses() throws Exception {
        System.setProperty("javmodel.server", closedServer());
        start();
        assertTrue(ShadowDialog.getLatestDialog() != null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBackKeyWhileTheDatabaseLoadsGoesToTheLauncher() throws Exception {
        // a server that takes the connection and never answers keeps the update loading
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("javmodel.server", "http://127.0.0.1:" + silent.getLocalPort());
            controller = Robolectric.buildActivity(HomeActivity.class).setup();
            activity = controller.get();
            assertTrue(ModelDatabase.getInstance().isLoading());
            activity.onBackPressed();
            assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
            assertFalse(activity.isFinishing());
        }
        waitFor(() -> !ModelDatabase.getInstance().isLoading());
    }
}
