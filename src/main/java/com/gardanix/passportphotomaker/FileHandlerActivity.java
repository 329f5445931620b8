/*
 * Sets up a full-screen window with no title bar, records the display size in static fields and
 * reads color resources into fields once per creation.
 */
package com.gardanix.passportphotomaker;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

public class FileHandlerActivity extends AppCompatActivity {
    /**
     * These are static, so they hold the values from the most recent onCreate and can be read
     * without an activity instance; until then they are 0.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Starts equal to screenWidth on each onCreate.
     */
    public static int lastWidth;

    public int activeColor;
    public int categoryDeactiveColor;
    public int drawableDeactiveColor;
    public int selectedColor;
    public int deactiveColor;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The feature is requested before any content view is set, as window features must be.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        FileHandlerActivity.screenWidth = displaymetrics.widthPixels;
        FileHandlerActivity.screenHeight = displaymetrics.heightPixels;
        FileHandlerActivity.lastWidth = FileHandlerActivity.screenWidth;
        activeColor = ContextCompat.getColor(this, R.color.activeColor);
        categoryDeactiveColor = ContextCompat.getColor(this, R.color.categoryDeactiveColor);
        drawableDeactiveColor = ContextCompat.getColor(this, R.color.drawableDeactiveColor);
        // This reads the same resource as activeColor, so both start with one value.
        selectedColor = ContextCompat.getColor(this, R.color.activeColor);
        deactiveColor = ContextCompat.getColor(this, R.color.deactiveColor);

    }
}
