package com.elnero.javmodel.view.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.elnero.javmodel.R;

/**
 * One modal progress dialog for the whole app; a second show while it is up does not stack.
 */
public class LoadingDialog {

    private static ProgressDialog dialog;

    public static void show(Context context) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.txt_loading));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void hide() {
        dismiss();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
