/*
 * Deletes nothing itself; it only asks MediaScannerConnection to look at the path again.
 */
package app.config;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the media store that a deleted image file is gone, so galleries stop listing it.
 */
public class FileRemover {

    /** Asks the media scanner to look at the path of a file that was just deleted. */
    public void deleteFile(Context context, String path, int sdk) {
        // No MIME type and no callback are passed, so the scan runs in the background and the
        // caller is not told when it ends.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
