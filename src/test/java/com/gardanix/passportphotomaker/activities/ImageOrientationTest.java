/*
 * Tests ImageOrientation on a 300x200 photo whose left half is red and whose right half is blue.
 * The colours show which way a turn or flip moved the pixels. openGalleryPhoto starts the screen
 * from a cached PNG with an 8:9 ratio inside 472x531. The Done test runs the real
 * ImageCropActivity on the started intent and feeds its result back. The cropped file and the
 * adjust panel are then checked. The last tests follow the media-store rows the screen records in
 * createdUris: back deletes them, and the camera route turns a captured photo and saves it.
 */
package com.gardanix.passportphotomaker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.gardanix.passportphotomaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import app.adjust.AdjustFragment;
import crop.ImageCropActivity;
import host.MediaStoreProvider;
import imaging.BitmapSaver;

@RunWith(RobolectricTestRunner.class)
public class ImageOrientationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Needed before any activity starts, since saving on Done and the camera route go through
        // the media store.
        MediaStoreProvider.register();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** 300 x 200, left half red, right half blue. */
    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 150; x++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        return bitmap;
    }

    /**
     * Gallery route: the photo's file path goes in "ImagePath", together with the target size and
     * the 8:9 ratio that the crop has to follow.
     */
    private ImageOrientation openGalleryPhoto() throws IOException {
        File file = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, ImageOrientation.class)
                .putExtra("width", 472).putExtra("height", 531)
                .putExtra("ratio1", 8).putExtra("ratio2", 9)
                .putExtra("ImagePath", file.getPath());
        return Robolectric.buildActivity(ImageOrientation.class, intent).setup().get();
    }

    private static Bitmap shown(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.cap_image)).getDrawable()).getBitmap();
    }

    private static void idle() {
        // Three seconds of looper time, so posted and delayed work from saving and loading
        // completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static boolean isRed(int color) {
        // Loose thresholds, so filtering during the turn does not break the colour checks.
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    @Test
    public void rotateRightTurnsThePhotoClockwise() throws IOException {
        ImageOrientation activity = openGalleryPhoto();
        // Checked without idling, so the turned bitmap is in the view as soon as the click
        // returns.
        activity.findViewById(R.id.rotate_right).performClick();

        Bitmap shown = shown(activity);
        assertEquals(200, shown.getWidth());
        assertEquals(300, shown.getHeight());
        // Turning clockwise sends the left half to the top: column x becomes row x, so red fills
        // rows 0..149 of the 200x300 result.
        assertTrue(isRed(shown.getPixel(100, 20)));
        assertFalse(isRed(shown.getPixel(100, 280)));
    }

    @Test
    public void flipHorizontalMirrorsLeftToRight() throws IOException {
        ImageOrientation activity = openGalleryPhoto();
        activity.findViewById(R.id.flip_x).performClick();
        idle();

        Bitmap shown = shown(activity);
        assertFalse(isRed(shown.getPixel(20, 100)));
        assertTrue(isRed(shown.getPixel(280, 100)));
    }

    /** Done saves the turned photo, crops it to 8:9 within 472 x 531 and opens the adjust panel. */
    @Test
    public void doneCropsToTheRatioAndOpensAdjust() throws IOException {
        ImageOrientation activity = openGalleryPhoto();
        activity.findViewById(R.id.rotate_right).performClick();
        activity.findViewById(R.id.done_new).performClick();
        idle();

        // Done starts the cropper for a result with request code 69.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        // The real cropper runs on the started intent and must finish with RESULT_OK before its
        // result goes back to the activity.
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        idle();

        // 8:9 on the turned 200x300 photo keeps the full width of 200 and gives 200 × 9 / 8 = 225
        // in height.
        Bitmap cropped = BitmapFactory.decodeFile(activity.imagePath);
        assertEquals(200, cropped.getWidth());
        assertEquals(225, cropped.getHeight());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_fragment_layout2).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout2) instanceof AdjustFragment);
    }

    @Test
    public void backDeletesWhatTheScreenSaved() throws IOException {
        ImageOrientation activity = openGalleryPhoto();
        activity.findViewById(R.id.done_new).performClick();
        idle();
        // The first media-store row Done made, with its file path taken from the _data column.
        Uri saved = activity.createdUris.get(0);
        String path = dataPath(saved);
        assertTrue(new File(path).exists());

        activity.onBackPressed();

        // Back removes both the media-store row and its file.
        assertEquals(null, dataPath(saved));
        assertFalse(new File(path).exists());
    }

    /** The camera route undoes the device angle: an upright capture (rotation 0) turns by 90 degrees. */
    @Test
    public void cameraCaptureIsTurnedAndSavedToTheMediaStore() {
        Uri captured = BitmapSaver.saveToMediaStore("PassPort Maker", photo(), "capture", context);
        // Camera route: the capture arrives as a content URI string in "ImagePath1".
        Intent intent = new Intent(context, ImageOrientation.class).putExtra("ImagePath1", captured.toString());
        ImageOrientation activity = Robolectric.buildActivity(ImageOrientation.class, intent).setup().get();
        idle();

        Bitmap shown = shown(activity);
        assertEquals(200, shown.getWidth());
        assertEquals(300, shown.getHeight());
        // The turned capture is saved as exactly one new media-store row that has a file behind
        // it.
        assertEquals(1, activity.createdUris.size());
        assertNotNull(dataPath(activity.createdUris.get(0)));
    }

    /**
     * Returns null when the row no longer exists, which is how the back test sees the deletion.
     */
    private String dataPath(Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
