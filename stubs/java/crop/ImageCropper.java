// Stand-in for the uCrop-style image cropper (not served here): starts ImageCropActivity, which cuts the centred region of the ratio.
package crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ImageCropper {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT = "crop.InputUri";
    static final String EXTRA_OUTPUT = "crop.OutputUri";
    static final String EXTRA_ERROR = "crop.Error";
    static final String EXTRA_RATIO_X = "crop.AspectRatioX";
    static final String EXTRA_RATIO_Y = "crop.AspectRatioY";
    static final String EXTRA_MAX_WIDTH = "crop.MaxSizeX";
    static final String EXTRA_MAX_HEIGHT = "crop.MaxSizeY";

    private final Intent options = new Intent();

    private ImageCropper(Uri source, Uri destination) {
        options.putExtra(EXTRA_INPUT, source);
        options.putExtra(EXTRA_OUTPUT, destination);
    }

    public static ImageCropper of(Uri source, Uri destination) {
        return new ImageCropper(source, destination);
    }

    public ImageCropper withAspectRatio(float x, float y) {
        options.putExtra(EXTRA_RATIO_X, x);
        options.putExtra(EXTRA_RATIO_Y, y);
        return this;
    }

    public ImageCropper withMaxResultSize(int width, int height) {
        options.putExtra(EXTRA_MAX_WIDTH, width);
        options.putExtra(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    /** Opens the crop screen; its answer comes to onActivityResult with request code 69. */
    public void start(Activity activity) {
        Intent intent = new Intent(options);
        intent.setClass(activity, ImageCropActivity.class);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** The written crop's Uri from a RESULT_OK answer. */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    /** The failure carried by a result code 96 answer, also written to the log. */
    public static Throwable handleError(Intent result) {
        Throwable error = result == null ? null : (Throwable) result.getSerializableExtra(EXTRA_ERROR);
        android.util.Log.e("ImageCropper", "crop failed", error);
        return error;
    }
}
