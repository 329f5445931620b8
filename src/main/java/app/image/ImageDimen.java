package app.image;

import android.net.Uri;

/**
 *
 * Entity class of {ImageDimen} with its uri and dimension (width, height).
 *
 */
public class ImageDimen {
    public Uri uri;
    public int width;
    public int height;

    public ImageDimen(Uri uri, int width, int height) {
        this.uri = uri;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        // A width of 640 and a height of 480 render as "[640 x 480]" after the uri.
        return String.format("image dimen: %s, [%d x %d]", this.uri, this.width, this.height);
    }
}
