/*
 * Starts HomeActivity against the test server, or against local sockets that misbehave. It checks
 * when the photo database is fetched, what survives a cut-off fetch, and how the activity reacts
 * to the back key and to an unreachable server. Tests that rewrite the served update.txt restore
 * its bytes in a finally block, since later tests serve the same folder.
 */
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

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, its update of the photo database and its error paths; the back key while it loads.
 */
public class StartTest extends AppTestBase {

    /**
     * Server path of the database; counting requests for it before and after a start shows how
     * often it was fetched.
     */
    private static final String DATABASE = "/wallphoto/DBPhoto.db";

    @Test
    public void firstStartDownloadsTheDatabaseAndShowsTheHomeGrid() {
        long downloads = countRequests(DATABASE);
        // Built directly instead of through start() so the progress dialog can be caught while it
        // still shows.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);

        waitFor(() -> content() instanceof TopicFragment && ((RecyclerView) find(R.id.rv_topic)).getAdapter() != null);
        assertFalse(loading.isShowing());
        // A first start means exactly one fetch, a non-empty local copy and 21 home items.
        assertEquals(downloads + 1, countRequests(DATABASE));
        assertTrue(new File(APP_DATA, "databases/DBPhoto.db").length() > 0);
        assertEquals(21, ((RecyclerView) find(R.id.rv_topic)).getAdapter().getItemCount());
    }

    @Test
    public void theDatabaseIsDownloadedAgainOnlyForANewVersion() throws Exception {
        start();
        long downloads = countRequests(DATABASE);
        controller.pause().stop().destroy();

        // With the version unchanged, the second start fetches nothing.
        start();
        assertEquals(downloads, countRequests(DATABASE));
        controller.pause().stop().destroy();

        File version = server.getRoot().resolve("wallphoto/update.txt").toFile();
        byte[] old = Files.readAllBytes(version.toPath());
        try {
            // Raising the served version to "2" brings exactly one more fetch.
            Files.write(version.toPath(), "2".getBytes());
            start();
            assertEquals(downloads + 1, countRequests(DATABASE));
        } finally {
            Files.write(version.toPath(), old);
        }
    }

    @Test
    public void aDownloadCutOffKeepsTheOldDatabaseAndIsTriedAgain() throws Exception {
        start();
        File database = new File(APP_DATA, "databases/DBPhoto.db");
        long size = database.length();
        long downloads = countRequests(DATABASE);
        controller.pause().stop().destroy();

        File version = server.getRoot().resolve("wallphoto/update.txt").toFile();
        byte[] old = Files.readAllBytes(version.toPath());
        // Port 0 picks a free port for the server that cuts the transfer off.
        try (ServerSocket cutting = new ServerSocket(0)) {
            new Thread(() -> answerVersion2AndCutTheDatabaseOff(cutting)).start();
            System.setProperty("javmodel.server", "http://127.0.0.1:" + cutting.getLocalPort());
            start();
            // The cut transfer leaves the local database at its old size, and the grid still fills
            // with its 21 items.
            assertEquals(size, database.length());
            waitFor(() -> ((RecyclerView) find(R.id.rv_topic)).getAdapter().getItemCount() == 21);
            controller.pause().stop().destroy();

            // The cutting server had already answered "2", yet the real server's "2" draws a new
            // fetch: the cut download did not count as reaching that version.
            Files.write(version.toPath(), "2".getBytes());
            System.setProperty("javmodel.server", server.getAddress());
            start();
            assertEquals(downloads + 1, countRequests(DATABASE));
        } finally {
            Files.write(version.toPath(), old);
        }
    }

    /**
     * A server that answers the version "2", then sends the database's first kilobyte and drops
     * the connection.
     */
    private static void answerVersion2AndCutTheDatabaseOff(ServerSocket socket) {
        try {
            while (true) {
                try (Socket client = socket.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    String line = request.readLine();
                    // Only the request line is inspected; the header lines are read up to the
                    // blank line that ends them before answering.
                    boolean version = line.contains("update.txt");
                    while (!line.isEmpty()) {
                        line = request.readLine();
                    }
                    OutputStream out = client.getOutputStream();
                    if (version) {
                        out.write("HTTP/1.1 200 OK\r\nContent-Length: 1\r\nConnection: close\r\n\r\n2".getBytes());
                    } else {
                        // Declares a chunk of hex 400, i.e. 1024 bytes, sends 1024 zero bytes,
                        // then closes without the zero-length closing chunk, so the body ends
                        // early.
                        out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n".getBytes());
                        out.write(new byte[1024]);
                    }
                }
            }
        } catch (IOException closed) {
            // the test has closed the socket
        }
    }

    @Test
    public void withTheServerDownTheAppGoesOnOnItsDatabase() throws Exception {
        start();
        controller.pause().stop().destroy();

        System.setProperty("javmodel.server", closedServer());
        start();
        // With a database already on the device, the app stays open on the topic screen.
        assertFalse(activity.isFinishing());
        assertTrue(content() instanceof TopicFragment);
    }

    @Test
    public void withTheServerDownAndNoDatabaseTheAppCloses() throws Exception {
        System.setProperty("javmodel.server", closedServer());
        start();
        // Without one, a dialog appears and the activity finishes.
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
            // The accepted but unanswered connection keeps the update loading. Back then starts a
            // CATEGORY_HOME intent instead of finishing.
            assertTrue(ModelDatabase.getInstance().isLoading());
            activity.onBackPressed();
            assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
            assertFalse(activity.isFinishing());
        }
        // Closing the socket ends the load; waiting for it keeps the load from running into the
        // next test.
        waitFor(() -> !ModelDatabase.getInstance().isLoading());
    }
}
