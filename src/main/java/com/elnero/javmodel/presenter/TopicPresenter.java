/*
 * Loads the two grid screens off the main thread and hands their adapters to the TopicView. The
 * screen tag picks the query: "SCREEN_ALL_MODEL" fetches models by the stored topic id into a
 * TopicAdapter, and "SCREEN_HOME" fetches photo links by tag into a PhotoGridAdapter. Each load
 * shows the loading indicator and queries the database in doInBackground. Then, on the main
 * thread, it creates or refreshes that screen's adapter and sets it on the view. Both loads share
 * one loading flag, so only one runs at a time.
 */
package com.elnero.javmodel.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.elnero.javmodel.database.ModelDatabase;
import com.elnero.javmodel.model.Actress;
import com.elnero.javmodel.model.PhotoItem;
import com.elnero.javmodel.view.adapter.BaseAdapter;
import com.elnero.javmodel.view.adapter.PhotoGridAdapter;
import com.elnero.javmodel.view.adapter.TopicAdapter;
import com.elnero.javmodel.view.contract.TopicView;

import java.util.List;

public class TopicPresenter extends BasePresenter<TopicView> {

    private TopicAdapter adapter;
    private PhotoGridAdapter photoGridAdapter;

    /**
     * Query argument for both loads. loadScreenForTopic() sets it, and reloadScreen() reuses it
     * unchanged.
     */
    private String topicId;
    /**
     * True from the start of a load until its onPostExecute. A request made while it is true is
     * dropped, not queued, even when it is for the other screen.
     */
    private boolean loading;

    public TopicPresenter(TopicView view, Context context) {
        super(view, context);
    }

    private void loadHomePhotos() {

        if (!this.loading) {
            this.loading = true;

            new AsyncTask<Void, Void, List<PhotoItem>>() {
                @Override
                protected void onPreExecute() {
                    TopicPresenter.this.view.showLoading();
                }

                @Override
                protected List<PhotoItem> doInBackground(Void... lists) {
                    return ModelDatabase.getInstance().searchLinksByTag(TopicPresenter.this.topicId);
                }

                @Override
                protected void onPostExecute(List<PhotoItem> topics) {

                    // The first result creates the adapter. Later results replace its items and
                    // call notifyDataSetChanged() on it.
                    if (TopicPresenter.this.photoGridAdapter == null)
                        TopicPresenter.this.photoGridAdapter = new PhotoGridAdapter(TopicPresenter.this.getContext(true), topics, TopicPresenter.this.view);
                    else {
                        TopicPresenter.this.photoGridAdapter.setItems(topics);
                        TopicPresenter.this.photoGridAdapter.notifyDataSetChanged();
                    }

                    TopicPresenter.this.view.hideLoading();
                    // Cleared only after the result is shown, so the next load or reload can
                    // start.
                    TopicPresenter.this.loading = false;

                    TopicPresenter.this.view.setGridAdapter(TopicPresenter.this.photoGridAdapter);
                }
            }.execute();
        }
    }


    private void loadAllModels() {

        if (!this.loading) {
            this.loading = true;

            new AsyncTask<Void, Void, List<Actress>>() {
                @Override
                protected void onPreExecute() {
                    TopicPresenter.this.view.showLoading();
                }

                @Override
                protected List<Actress> doInBackground(Void... lists) {
                    return ModelDatabase.getInstance().getModelsByName(TopicPresenter.this.topicId);
                }

                @Override
                protected void onPostExecute(List<Actress> topics) {

                    // Same create-or-refresh rule as the home grid: the first result builds the
                    // adapter, and later results swap its items and notify it.
                    if (TopicPresenter.this.adapter == null)
                        TopicPresenter.this.adapter = new TopicAdapter(TopicPresenter.this.getContext(true), topics, TopicPresenter.this.view);
                    else {
                        TopicPresenter.this.adapter.setItems(topics);
                        TopicPresenter.this.adapter.notifyDataSetChanged();
                    }

                    TopicPresenter.this.view.hideLoading();
                    TopicPresenter.this.loading = false;

                    TopicPresenter.this.view.setGridAdapter(TopicPresenter.this.adapter);
                }
            }.execute();
        }
    }

    public void loadScreen(String screenTag) {
        // An empty topic is passed, so the query runs with "" as its argument.
        this.loadScreenForTopic(screenTag, "");
    }

    public void loadScreenForTopic(String screenTag, String topic) {

        this.topicId = topic;

        // A tag that matches neither screen starts no load, although topicId has already been
        // replaced.
        if (screenTag.equals("SCREEN_ALL_MODEL"))
            loadAllModels();
        else if (screenTag.equals("SCREEN_HOME"))
            loadHomePhotos();
    }

    /**
     * Repeats the last query, since topicId stays as loadScreenForTopic() last set it.
     */
    public void reloadScreen(String screenTag) {

        if (screenTag.equals("SCREEN_ALL_MODEL"))
            loadAllModels();
        else if (screenTag.equals("SCREEN_HOME")) {
            loadHomePhotos();
        }
    }

    /**
     * Returns null for an unknown tag, or for a known tag whose first load has not finished.
     */
    public BaseAdapter getAdapterForScreen(String screen) {

        if (screen.equals("SCREEN_ALL_MODEL"))
            return this.adapter;

        if (screen.equals("SCREEN_HOME")) {
            return this.photoGridAdapter;
        }
        return null;
    }
}
