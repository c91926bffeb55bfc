package com.elnero.javmodel.view.base;

import android.app.Activity;
import android.os.Bundle;

import com.elnero.javmodel.presenter.BasePresenter;

/**
 * onCreate fixes the setup order: presenter, content view, initViews, initData, onContentReady.
 */
public abstract class BaseActivity<T extends BasePresenter> extends Activity {
    /**
     * Tag of the fragment whose view was created last; BaseFragment sets it.
     */
    public static String currentFragment;

    protected T presenter;

    protected abstract int getLayoutId();

    protected abstract Object createPresenter();

    protected abstract void initViews();

    protected abstract void initData();

    protected void onContentReady() {
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = (T) createPresenter();
        setContentView(getLayoutId());
        initViews();
        initData();
        onContentReady();
    }
}
