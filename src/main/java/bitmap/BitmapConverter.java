/*
 * Returns a new bitmap; the input is left as it is.
 */
package bitmap;

import android.graphics.Bitmap;

/**
 * Gives bitmaps the ARGB_8888 format the editing screens draw and save in.
 */
public class BitmapConverter {

    /** A mutable ARGB_8888 copy of the bitmap; null stays null. */
    public static Bitmap convert(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The true flag makes the copy mutable, which in-place pixel writes such as FloodFill
        // need.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
