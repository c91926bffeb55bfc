package com.elnero.javmodel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start, as its host runs it (mvn -q test -Dtest=AppStart): the photo server stand-in,
 * the app's data folder, HomeActivity and its update; then it prints the texts on the screen and
 * writes a screenshot to target/screen.png. Left out of the default test run.
 */
public class AppStart extends AppTestBase {

    @Test
    public void startTheApp() throws Exception {
        System.out.println("photo server stand-in at " + server.getAddress());
        start();
        gridItem(R.id.rv_topic, 0);
        waitForPhotos();
        View root = activity.getWindow().getDecorView();
        System.out.println("screen texts:");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
