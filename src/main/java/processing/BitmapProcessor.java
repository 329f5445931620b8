// Stand-in for a person-segmentation model (no served package does it): its mask keeps every pixel.
package processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * init loads the model, getTargetSize is the side the model works at, and process returns the
 * mask for a bitmap of that size: opaque where the person is. This stand-in has no model, so its
 * mask is opaque everywhere and the cut-out is then made by hand with the eraser tools.
 */
public class BitmapProcessor {
    /**
     * Returned by getTargetSize as the side length, in pixels, of the input that process expects.
     */
    private static final int TARGET_SIZE = 512;

    public boolean init(Context context) {
        // Always reports success, so a caller's failure path is never taken.
        return true;
    }

    public int getTargetSize() {
        return TARGET_SIZE;
    }

    public Bitmap process(Bitmap bitmap) {
        // A null input gives a null mask.
        if (bitmap == null) {
            return null;
        }
        // The mask takes the input's own size and is not scaled to TARGET_SIZE.
        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Opaque black everywhere, so every pixel counts as the person and nothing is cut away.
        mask.eraseColor(Color.BLACK);
        return mask;
    }
}
