/*
 * Application subclass that stores itself in a static field when the system constructs it, giving
 * other classes a global context, and sets Glide's view tag id at start-up.
 */
package com.elnero.javmodel;

import android.app.Application;
import android.util.Log;

import com.bumptech.glide.request.target.ViewTarget;

public final class JAVIApplication extends Application {

    private static final String logTag = JAVIApplication.class.getName();
    private static JAVIApplication instance;

    public static JAVIApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ViewTarget.setTagId(R.id.glide_tag);
        Log.i(logTag, "onCreate...");
    }

    public JAVIApplication() {
        instance = this;
    }
}
