/*
 * Exercises the topic screen of HomeActivity: the home grid of 21 photos, the all-models grid of
 * 6, search, the info panel, the back key and the offline notice. The mode, and a search that
 * found something, outlive a restart, so several tests destroy the controller and call start()
 * again to see what comes back. Grid taps go through tapGridItem, which waits for the item's image
 * before clicking and for the PhotoFragment after.
 */
package com.elnero.javmodel;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnero.javmodel.view.fragment.PhotoFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The topic screen: home and all-models grids, search, info, back key, offline notice.
 */
public class TopicTest extends AppTestBase {

    private RecyclerView grid() {
        return find(R.id.rv_topic);
    }

    /**
     * The label is read before the click, while the grid is still shown; an empty label skips the
     * title check.
     */
    private void tapGridItem(int position) {
        TextView label = gridItem(R.id.rv_topic, position).findViewById(R.id.tv_topic_item);
        String name = label.getText().toString();
        ImageView image = gridItem(R.id.rv_topic, position).findViewById(R.id.iv_topic_item);
        waitForPhoto(image);
        image.performClick();
        waitFor(() -> content() instanceof PhotoFragment);
        if (!name.isEmpty()) {
            assertEquals(name, ((TextView) find(R.id.tv_group)).getText().toString());
        }
    }

    private void search(String query) {
        find(R.id.iv_search).performClick();
        TextView field = find(R.id.edt_text_search);
        field.setText(query);
        // Fires the keyboard's search action, as pressing its search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void showAllModels() {
        find(R.id.iv_all).performClick();
        // Six items mark the all-models grid, against 21 on home.
        waitFor(() -> grid().getAdapter() != null && grid().getAdapter().getItemCount() == 6);
    }

    @Test
    public void aHomePhotoTapOpensItsModelsPhotoGrid() {
        start();
        // Level 1 on a mode button marks the selected mode, 0 the other one.
        assertEquals(1, ((ImageView) find(R.id.iv_home)).getDrawable().getLevel());
        tapGridItem(0);
        String title = ((TextView) find(R.id.tv_group)).getText().toString();
        assertTrue(title, title.matches("Aiko Sato|Bella Ito|Chika Mori|Dana Kato|Emi Ueda"));
    }

    @Test
    public void aModelWhoseIdIsPartOfAnothersOpensItsOwnGrid() {
        start();
        controller.pause().stop().destroy();
        SQLiteDatabase database = SQLiteDatabase.openDatabase(new File(APP_DATA, "databases/DBPhoto.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        // Adds a model with id 'Ito' and points every image at it; the title must then be exactly
        // "Ito", not another model whose id contains it.
        database.execSQL("INSERT INTO Model VALUES ('Ito', 'Ito', '2000-01-01', '80', '55', '80', '150', 'drama')");
        database.execSQL("UPDATE Images SET id = 'Ito'");
        database.close();
        start();
        tapGridItem(0);
        assertEquals("Ito", ((TextView) find(R.id.tv_group)).getText().toString());
    }

    @Test
    public void aPhotoWhoseModelIsNotFoundShowsTheToast() {
        start();
        ImageView image = gridItem(R.id.rv_topic, 0).findViewById(R.id.iv_topic_item);
        waitForPhoto(image);
        // Deleting the database after the photo has loaded makes the model lookup fail when the
        // photo is clicked.
        assertTrue(new File(APP_DATA, "databases/DBPhoto.db").delete());
        image.performClick();
        idle(1000);
        assertEquals(activity.getString(R.string.txt_model_appear), ShadowToast.getTextOfLatestToast());
        assertFalse(content() instanceof PhotoFragment);
    }

    @Test
    public void theAllModelsGridNamesEachModelAndOpensItsPhotos() {
        start();
        showAllModels();
        assertEquals(1, ((ImageView) find(R.id.iv_all)).getDrawable().getLevel());
        assertEquals(0, ((ImageView) find(R.id.iv_home)).getDrawable().getLevel());
        assertEquals("Aiko Sato", ((TextView) gridItem(R.id.rv_topic, 0).findViewById(R.id.tv_topic_item)).getText().toString());
        tapGridItem(2);
        assertEquals("Chika Mori", ((TextView) find(R.id.tv_group)).getText().toString());
    }

    @Test
    public void theModeIsSavedForTheNextStart() {
        start();
        showAllModels();
        controller.pause().stop().destroy();
        start();
        waitFor(() -> grid().getAdapter() != null && grid().getAdapter().getItemCount() == 6);
        // All-models mode comes back after the restart; Home switches back to 21 items and resets
        // the level.
        assertEquals(1, ((ImageView) find(R.id.iv_all)).getDrawable().getLevel());
        find(R.id.iv_home).performClick();
        waitFor(() -> grid().getAdapter().getItemCount() == 21);
        assertEquals(0, ((ImageView) find(R.id.iv_all)).getDrawable().getLevel());
    }

    @Test
    public void aSearchWithResultsShowsThemAndComesBackAtTheNextStart() {
        start();
        showAllModels();
        // Opening search shows its bar and the soft keyboard.
        find(R.id.iv_search).performClick();
        assertEquals(View.VISIBLE, find(R.id.ln_search).getVisibility());
        InputMethodManager keyboard = (InputMethodManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        // "Mori" matches only Chika Mori.
        search("Mori");
        waitFor(() -> grid().getAdapter().getItemCount() == 1);
        assertEquals("Chika Mori", ((TextView) gridItem(R.id.rv_topic, 0).findViewById(R.id.tv_topic_item)).getText().toString());

        controller.pause().stop().destroy();
        // The search comes back after the restart with its text, its one result and all-models
        // mode.
        start();
        waitFor(() -> grid().getAdapter() != null && grid().getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, find(R.id.ln_search).getVisibility());
        assertEquals("Mori", ((TextView) find(R.id.edt_text_search)).getText().toString());
        assertEquals(1, ((ImageView) find(R.id.iv_all)).getDrawable().getLevel());

        // The bar's back button clears the query and returns to the 6 all-models items.
        find(R.id.iv_back).performClick();
        waitFor(() -> grid().getAdapter().getItemCount() == 6);
        assertEquals("", ((TextView) find(R.id.edt_text_search)).getText().toString());
        assertEquals(View.GONE, find(R.id.ln_search).getVisibility());
    }

    @Test
    public void aSearchWithoutResultsShowsTheToastAndIsNotSaved() {
        start();
        search("Nobody");
        // No result gives an empty grid and a toast; after a restart the home grid returns with
        // the search bar hidden.
        waitFor(() -> grid().getAdapter().getItemCount() == 0);
        assertEquals(activity.getString(R.string.txt_no_photo_found), ShadowToast.getTextOfLatestToast());

        controller.pause().stop().destroy();
        start();
        waitFor(() -> grid().getAdapter() != null && grid().getAdapter().getItemCount() == 21);
        assertEquals(View.GONE, find(R.id.ln_search).getVisibility());
    }

    @Test
    public void theBackKeyClosesInfoThenClearsTheSearchThenTheApp() {
        start();
        find(R.id.iv_info).performClick();
        assertEquals(View.VISIBLE, find(R.id.ln_info).getVisibility());
        // Rate us opens the app link with ACTION_VIEW.
        find(R.id.bt_rate_us).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(activity.getString(R.string.link_app), rate.getDataString());

        // "Ito" finds 3 items. With the info panel open again, the first back closes the panel,
        // the second clears the search back to 21, and only the third finishes.
        search("Ito");
        waitFor(() -> grid().getAdapter().getItemCount() == 3);
        find(R.id.iv_info).performClick();

        activity.onBackPressed();
        assertEquals(View.GONE, find(R.id.ln_info).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        waitFor(() -> grid().getAdapter().getItemCount() == 21);
        assertEquals("", ((TextView) find(R.id.edt_text_search)).getText().toString());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoNetworkTheNoticeShowsAfterTheUpdate() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null info for both mobile and wifi leaves the app with no network, so the notice toast
        // appears once start() returns.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        start();
        assertEquals(activity.getString(R.string.txt_error_network), ShadowToast.getTextOfLatestToast());
    }
}
