/*
 * Runs the database update: shows a loading dialog when the update starts, then either exits the
 * app on failure or opens the topic screen on success.
 */
package com.elnero.javmodel.presenter;

import android.content.Context;
import android.util.Log;

import com.elnero.javmodel.database.ModelDatabase;
import com.elnero.javmodel.view.contract.MainView;
import com.elnero.javmodel.view.widget.LoadingDialog;

public class UpdatePresenter extends BasePresenter<MainView> implements ModelDatabase.UpdateListener {

    private static final String TAG = UpdatePresenter.class.getName();

    public UpdatePresenter(MainView view, Context context) {
        super(view, context);
    }

    @Override
    public void onUpdateStart() {
        LoadingDialog.show(getContext(false));
    }

    @Override
    public void onUpdateFinished(boolean isSuccess) {

        if (!isSuccess) {

            Log.e(TAG, "updateDBCallBack is not success");
            this.view.exitApp();
        }else
            this.view.showTopicFragment(TAG);
    }

    public void loadData(){
        // The listener is registered before the update starts, so the start and finish callbacks
        // reach this presenter.
        ModelDatabase.getInstance().setListener(this);
        ModelDatabase.getInstance().updateInBackground();
    }
}
