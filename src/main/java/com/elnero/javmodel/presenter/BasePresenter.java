/*
 * Base for the presenters: it keeps the view each one drives and the context it was built with,
 * and hands out either that context or the application instance.
 */
package com.elnero.javmodel.presenter;

import android.content.Context;

import com.elnero.javmodel.JAVIApplication;
import com.elnero.javmodel.view.contract.BaseView;

public abstract class BasePresenter<T extends BaseView> {

    protected T view;

    private Context context;

    public BasePresenter(T view, Context context) {
        this.context = context;
        this.view = view;
    }


    public Context getContext(boolean asApp){
        if (asApp)
            return JAVIApplication.getInstance();

        return this.context;
    }
}
