/*
 * Process-wide helper reached through one lazily created instance. It keeps a key-to-tag map for
 * back navigation, shows and hides the soft keyboard, stores strings in a private preferences
 * file, and checks connectivity with a warning to the user. Every system service and preferences
 * lookup goes through the application instance, so these methods work only after the application
 * object has been constructed.
 */
package com.elnero.javmodel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class CommonUtil {
    /**
     * Holds one pending back tag per key; defineBackTag overwrites any earlier tag for the same
     * key and popBackTag consumes it.
     */
    private Map<String, String> backTags = new HashMap<>();

    private static CommonUtil instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CommonUtil getInstance() {
        if (instance == null) {
            instance = new CommonUtil();
        }
        return instance;
    }

    private CommonUtil() {}

    /**
     * Returns the tag stored under key and removes it, so a second call yields UNDEFINE_TAG; e.g.
     * after defineBackTag("home", "detail"), popBackTag("detail") returns "home" once, then
     * UNDEFINE_TAG.
     */
    public String popBackTag(String key) {
        String previousTag;
        Log.i("CommonUtil", "doBackFlowWithBackTag " + backTags.toString());
        if (backTags.containsKey(key)) {
            previousTag = backTags.get(key);
            backTags.remove(key);
        } else {
            previousTag = "UNDEFINE_TAG";
        }
        return previousTag;
    }

    public void hideKeyboard(Activity context) {
        InputMethodManager imm = (InputMethodManager) JAVIApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = context.getCurrentFocus();

        // With nothing focused, a new unattached View is used so the call below still gets a view
        // object to read a window token from.
        if (view == null) {
            view = new View(JAVIApplication.getInstance());
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focus is requested first because the input method shows the keyboard for the focused view.
     */
    public void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) JAVIApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }


    public void defineBackTag(String backTag, String key) {
        Log.i("CommonUtil", "define back tag, key " + key + " back tag: " + backTag);
        backTags.put(key, backTag);

    }

    /**
     * Reads the same DATA_SAVING file that saveString writes, returning null for a key never
     * saved.
     */
    public String getSavedString(String key) {
        SharedPreferences preferences = JAVIApplication.getInstance()
                .getSharedPreferences("DATA_SAVING", Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    public void saveString(String key, String value) {
        SharedPreferences preferences = JAVIApplication.getInstance()
                .getSharedPreferences("DATA_SAVING", Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, but a later getSavedString already sees the value
        // through the shared in-memory preferences.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns true when a mobile or Wi-Fi network is connected or connecting; otherwise it shows a
     * long toast with the network error text and returns false, so each call can warn the user as
     * a side effect.
     */
    public boolean isNetworkAvailable() {
        boolean status;
        ConnectivityManager cm = (ConnectivityManager) JAVIApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // devices without a mobile or wifi radio report no info for that type
        boolean data = info != null && info.isConnectedOrConnecting();

        info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean wifi = info != null && info.isConnectedOrConnecting();

        if (data || wifi) {
            status = true;
        } else {
            status = false;
            Toast.makeText(JAVIApplication.getInstance(),
                    JAVIApplication.getInstance().getString(R.string.txt_error_network),
                    Toast.LENGTH_LONG
            ).show();
        }
        return status;
    }
}
