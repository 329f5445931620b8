/*
 * Holds a loader's output bitmap with a string resource id for its label; the constructor leaves
 * uri null.
 */
package app.image;

import android.graphics.Bitmap;
import android.net.Uri;

public class BitmapResult {
    public Bitmap bitmap;
    public int labelResId;
    public Uri uri;

    public BitmapResult(int labelResId, Bitmap result) {
        bitmap = result;
        this.labelResId = labelResId;
        uri = null;
    }
}
