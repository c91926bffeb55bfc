/*
 * Base for the screens swapped into the host activity, holding the presenter, the navigation
 * callback, the context, the inflated root view and the source tag. The final onCreateView fixes
 * the setup order: publish the fragment's tag as BaseActivity.currentFragment, set context, create
 * the presenter, inflate the layout, show system UI, run initViews, then retain the instance.
 * Subclasses supply only the layout, presenter, tag, view setup and source-tag handling.
 */
package com.elnero.javmodel.view.base;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnero.javmodel.presenter.BasePresenter;
import com.elnero.javmodel.view.contract.BaseView;

public abstract class BaseFragment<T extends BasePresenter, G extends BaseView> extends Fragment {
    protected T presenter;
    protected G view;
    protected Context context;
    protected View rootView;
    protected String sourceTag;

    protected abstract int getLayoutId();

    protected abstract <T> T createPresenter();

    protected abstract void initViews();

    protected abstract String getFragmentTag();

    public void setView(G view) {
        this.view = view;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
        // Every set re-runs recordSourceTag, so a subclass's version may be called before its view
        // exists.
        recordSourceTag();
    }

    protected void showSystemUi() {
        if (getActivity() == null) {
            return;
        }
        View decorView = getActivity().getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    protected String getSourceTag() {
        return sourceTag;
    }

    protected abstract void recordSourceTag();

    @Override
    final public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("BaseFragment", "onCreateView..." + getFragmentTag());
        BaseActivity.currentFragment = getFragmentTag();
        int layoutId = getLayoutId();
        context = getActivity();
        presenter = createPresenter();
        rootView = inflater.inflate(layoutId, container, false);
        showSystemUi();
        initViews();
        setRetainInstance(true);
        return rootView;
    }
}
