/*
 * Scales to an exact width and height with bilinear filtering, without keeping the aspect ratio.
 */
package processing;

import android.graphics.Bitmap;

public class BitmapScaler {
    /**
     * Returns bitmap scaled to width x height with filtering.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
