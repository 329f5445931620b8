/*
 * Saves in one of two ways. saveToMediaStore inserts a Pictures row and writes through the Uri it
 * gets back. saveToFile writes a randomly named file itself and has the media scanner index it.
 * Both compress to JPEG in memory and pass the bytes to SaveShareActivity.writeJpegDpi with
 * CountryAdapter.DPI before writing them out. Exceptions are printed and not rethrown, so callers
 * learn of failure only from what is returned.
 */
package imaging;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.gardanix.passportphotomaker.activities.SaveShareActivity;

import app.adapters.CountryAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;
import java.util.UUID;

/**
 * Saves a bitmap as a 300 dpi JPEG, through MediaStore (Q and later) or as a plain file, the way
 * SaveShareActivity does.
 */
public class BitmapSaver {

    /**
     * Inserts a row named name + ".jpg" under Pictures/folder and writes the JPEG through it.
     * Below Q nothing is written and null is returned; a failed insert also gives null.
     */
    public static Uri saveToMediaStore(String folder, Bitmap bitmap, String name, Context context) {
        Uri imageUri = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folder);
                // The insert returns null when no row could be created.
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.setHasAlpha(true);
                // Quality is fixed at 100 here, while saveToFile takes it from its caller.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] imageData = baos.toByteArray();
                // Runs on the finished byte array before it is written, so any change writeJpegDpi
                // makes to imageData is what reaches storage.
                SaveShareActivity.writeJpegDpi(imageData, CountryAdapter.DPI);
                // requireNonNull turns a failed insert into an exception, which is caught below
                // and leaves imageUri null.
                OutputStream imageOutStream = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                Objects.requireNonNull(imageOutStream).write(imageData);
                imageOutStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // imageUri is set as soon as the insert succeeds, so a Uri is returned even when a later
        // write step threw.
        return imageUri;
    }

    /**
     * Writes the JPEG under a random name into the folder dir directly under external storage and
     * asks the media scanner to index it. Returns the file's path, or null if it could not be
     * named.
     */
    public static String saveToFile(String dir, int quality, Bitmap bitmap, Context context) {
        // Builds the path external storage/dir/; mkdirs creates any missing folders and does
        // nothing when they already exist.
        String appRoot = Environment.getExternalStorageDirectory() + File.separator + dir + File.separator;
        new File(appRoot).mkdirs();
        String fileName = null;
        try {
            // A random UUID name makes a clash with an earlier save practically impossible; the
            // exists check below matters only if one occurs.
            fileName = appRoot + UUID.randomUUID().toString() + ".jpg";
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            byte[] imageData = baos.toByteArray();
            // Patches the finished bytes before the file stream is opened, as in saveToMediaStore.
            SaveShareActivity.writeJpegDpi(imageData, CountryAdapter.DPI);
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(imageData);
            outputStream.close();
            // Scanning after the stream is closed makes galleries list the finished file.
            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // fileName is assigned before any write, so a path is returned even when writing threw.
        return fileName;
    }
}
