// Stand-in for the multipicker library's ImagePicker (not served here): system image chooser, one picked image.
package picker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.picker.ImageChosenListener;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.Collections;

public class ImagePicker {

    public static final int PICK_IMAGE_REQUEST = 3111;

    private final Activity activity;
    private ImageChosenListener callback;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(ImageChosenListener callback) {
        this.callback = callback;
    }

    /** Nothing is generated beyond the Uri and path here, so these only keep the caller's choice. */
    public void setGenerateMetadata(boolean generate) {
    }

    public void setGenerateThumbnails(boolean generate) {
    }

    /** Opens the system chooser for one image; the result comes back to the activity with 3111. */
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    /** Turns the chooser's result into one ChosenImage, or reports an error when it holds no Uri. */
    public void submit(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            callback.onError("No image was picked.");
            return;
        }
        // The callback runs on the calling thread before submit returns, whereas multipicker's
        // ImagePicker first processes the image on a worker thread.
        callback.onImagesChosen(Collections.singletonList(new ChosenImage(uri.toString(), pathOf(uri))));
    }

    private String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // The provider has no file path column: only the Uri is known.
        }
        return null;
    }
}
