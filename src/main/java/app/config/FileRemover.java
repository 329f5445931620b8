package app.config;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

/**
 * Tells the media store that a deleted image file is gone, so galleries stop listing it.
 */
public class FileRemover {

    /**
     * Deletes the file if it is still there. From Q on the MediaStore row holding the path is
     * removed; on every level the scanner is asked to look at the path, which drops a missing file.
     */
    public void deleteFile(Context context, String path, int sdk) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        if (sdk >= Build.VERSION_CODES.Q) {
            try {
                context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.MediaColumns.DATA + " = ?", new String[]{path});
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
