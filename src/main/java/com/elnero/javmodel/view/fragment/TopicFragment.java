/*
 * Lists groups in a three-column grid in one of two modes, home or all models, with an optional
 * search. The mode and the last search that found items are kept in CommonUtil's saved strings.
 * setupList restores them and asks the presenter to load the screen. Results arrive through the
 * TopicView methods showLoading, setGridAdapter and hideLoading. showTopic saves the chosen
 * group's id and opens its photos. Back handling closes the info panel first, then clears a
 * search, and only then exits the app.
 */
package com.elnero.javmodel.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnero.javmodel.CommonUtil;
import com.elnero.javmodel.R;
import com.elnero.javmodel.model.Actress;
import com.elnero.javmodel.presenter.TopicPresenter;
import com.elnero.javmodel.view.adapter.BaseAdapter;
import com.elnero.javmodel.view.base.BaseFragment;
import com.elnero.javmodel.view.contract.MainView;
import com.elnero.javmodel.view.contract.TopicView;
import com.elnero.javmodel.view.widget.LoadingDialog;

public class TopicFragment extends BaseFragment<TopicPresenter, MainView> implements View.OnClickListener, TopicView {
    private RecyclerView recyclerView;

    private TextView searchField;

    private View searchPanel;

    /**
     * Either SCREEN_HOME or SCREEN_ALL_MODEL once setupList has run; saved under
     * KEY_SCREEN_DISPLAY each time it is set.
     */
    private String screenMode;

    private ImageView homeIcon;

    private ImageView allIcon;

    private View progressView;

    private View infoPanel;

    /**
     * The search whose results are awaited, else null.
     */
    private String searchQuery;

    private void setupList() {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);

        recyclerView.setLayoutManager(layoutManager);

        screenMode = CommonUtil.getInstance().getSavedString("KEY_SCREEN_DISPLAY");

        String searchText = CommonUtil.getInstance().getSavedString("KEY_SEARCH");

        // A saved non-empty search forces all-model mode: a saved "abc" shows the search panel and
        // loads SCREEN_ALL_MODEL with "abc". A null search is treated as empty.
        if (searchText == null) {
            searchText = "";
        } else if (!searchText.isEmpty()) {
            searchPanel.setVisibility(View.VISIBLE);

            screenMode = "SCREEN_ALL_MODEL";

            CommonUtil.getInstance().saveString("KEY_SCREEN_DISPLAY", screenMode);
        }

        // Default when no mode was ever saved. This keeps screenMode non-null for setGridAdapter
        // and showLoading.
        if (screenMode == null) {
            screenMode = "SCREEN_HOME";

            CommonUtil.getInstance().saveString("KEY_SCREEN_DISPLAY", screenMode);
        }

        searchField.setText(searchText);

        // searchQuery is still null for this restore load, so setGridAdapter neither saves nor
        // rejects it.
        presenter.loadScreenForTopic(screenMode, searchText);

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean result = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Marks the search as pending so setGridAdapter can save it or report no
                    // results when the adapter arrives.
                    searchQuery = searchField.getText().toString();
                    presenter.loadScreenForTopic(screenMode, searchQuery);

                    TopicFragment.this.view.hideKeyboard();

                    // Returning true consumes the search key; other actions fall through to
                    // default handling.
                    result = true;
                }

                return result;
            }
        });
    }

    /**
     * Returns true only when there was text to clear. It then saves the empty search, reloads the
     * saved mode without a query and hides the panel. An empty field changes nothing and returns
     * false, which backToPreviousScreen reads as nothing left to undo.
     */
    private boolean clearSearch() {
        if (!searchField.getText().toString().isEmpty()) {
            String currentScreenMode = CommonUtil.getInstance().getSavedString("KEY_SCREEN_DISPLAY");

            searchField.setText("");

            // Saving the now-empty text keeps the next start from restoring the search.
            CommonUtil.getInstance().saveString("KEY_SEARCH", searchField.getText().toString());

            presenter.loadScreen(currentScreenMode);

            searchPanel.setVisibility(View.GONE);

            return true;
        }

        return false;
    }

    private void openAppLink() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The flag lets the link open in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(getString(R.string.link_app)));
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.topic_fragment;
    }

    @Override
    protected void initViews() {
        recyclerView = rootView.findViewById(R.id.rv_topic);
        infoPanel = rootView.findViewById(R.id.ln_info);

        searchField = rootView.findViewById(R.id.edt_text_search);

        rootView.findViewById(R.id.iv_search).setOnClickListener(this);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);

        homeIcon = rootView.findViewById(R.id.iv_home);
        allIcon = rootView.findViewById(R.id.iv_all);

        homeIcon.setOnClickListener(this);
        allIcon.setOnClickListener(this);

        rootView.findViewById(R.id.iv_info).setOnClickListener(this);
        rootView.findViewById(R.id.bt_rate_us).setOnClickListener(this);

        searchPanel = rootView.findViewById(R.id.ln_search);
        progressView = rootView.findViewById(R.id.progress_load);
        setupList();
    }

    @Override
    public void showTopic(Actress group) {
        // The group id is saved under KEY_GROUP before the photo screen opens.
        CommonUtil.getInstance().saveString("KEY_GROUP", group.getId());

        view.showPhotoFragment(group, "TopicFragment");
    }

    @Override
    protected Object createPresenter() {
        return newPresenter();
    }

    @Override
    protected String getFragmentTag() {
        return "TopicFragment";
    }

    /**
     * Nothing is recorded on arrival here; PhotoFragment records this fragment as its own back
     * target.
     */
    @Override
    protected void recordSourceTag() {
    }

    protected TopicPresenter newPresenter() {
        return new TopicPresenter(this, context);
    }

    public void backToPreviousScreen() {
        Log.i("TopicFragment", "backToPreviousScreen...");

        // Each back press undoes one layer, in this order: info panel, then search, then exit.
        if (infoPanel.getVisibility() == View.VISIBLE) {
            infoPanel.setVisibility(View.GONE);
        } else if (!clearSearch()) {
            view.exitApp();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both mode buttons close the info panel, save the new mode and reload it. clearSearch
            // later reloads whichever mode was saved last.
            case R.id.iv_all:
                infoPanel.setVisibility(View.GONE);

                screenMode = "SCREEN_ALL_MODEL";

                CommonUtil.getInstance().saveString("KEY_SCREEN_DISPLAY", screenMode);

                presenter.reloadScreen(screenMode);
                break;
            case R.id.iv_home:
                infoPanel.setVisibility(View.GONE);

                screenMode = "SCREEN_HOME";

                CommonUtil.getInstance().saveString("KEY_SCREEN_DISPLAY", screenMode);

                presenter.reloadScreen(screenMode);
                break;
            case R.id.bt_rate_us:
                openAppLink();
                break;
            case R.id.iv_info:
                infoPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_back:
                // Closes the search even when the field is empty; clearSearch alone would hide the
                // panel only when there was text.
                infoPanel.setVisibility(View.GONE);
                clearSearch();
                if (getActivity() != null)
                    CommonUtil.getInstance().hideKeyboard(getActivity());
                searchPanel.setVisibility(View.GONE);
                break;
            case R.id.iv_search:
                infoPanel.setVisibility(View.GONE);

                searchPanel.setVisibility(View.VISIBLE);

                if (getActivity() != null)
                    CommonUtil.getInstance().showKeyboard(searchField);
                break;
        }
    }

    @Override
    public void setGridAdapter(BaseAdapter adapter) {
        recyclerView.setAdapter(adapter);

        // The query is saved only if the search's results hold items. A search that finds nothing
        // is not restored on the next start.
        if (searchQuery != null) {
            if (adapter.getItemCount() > 0) {
                CommonUtil.getInstance().saveString("KEY_SEARCH", searchQuery);
            } else {
                Toast.makeText(context, getString(R.string.txt_no_photo_found), Toast.LENGTH_SHORT).show();
            }
            // Cleared so that later adapter updates, such as mode switches, are not treated as
            // search results.
            searchQuery = null;
        }

        // Level 1 marks the active mode's icon and level 0 the other. A switch on a null String
        // throws, so this relies on setupList having set screenMode.
        switch (screenMode) {
            case "SCREEN_HOME":
                homeIcon.setImageLevel(1);
                allIcon.setImageLevel(0);
                break;
            case "SCREEN_ALL_MODEL":
                allIcon.setImageLevel(1);
                homeIcon.setImageLevel(0);
                break;
        }
    }

    @Override
    public void showLoading() {
        // With no adapter cached for the mode, a modal dialog covers the load. Otherwise the
        // cached grid is shown with the inline progress view.
        BaseAdapter adapter = presenter.getAdapterForScreen(screenMode);

        if (adapter == null){
            LoadingDialog.show(context);
        } else {
            recyclerView.setAdapter(adapter);

            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        // Dismisses both indicators, since either one may be showing.
        LoadingDialog.dismiss();
        progressView.setVisibility(View.GONE);
    }
}
