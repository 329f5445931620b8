/*
 * Thin wrappers over Bitmap.createBitmap and Bitmap.createScaledBitmap that cut a region out of a
 * bitmap or scale it to an exact size.
 */
package bitmaps;

import android.graphics.Bitmap;

public class BitmapCropper {
    /**
     * Returns the width x height region of bitmap that starts at (x, y).
     */
    public static Bitmap crop(Bitmap bitmap, int x, int y, int width, int height) {
        // The region must lie inside the bitmap, or createBitmap throws IllegalArgumentException.
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        // The aspect ratio is not kept: width and height are used as given, with filtering on.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
