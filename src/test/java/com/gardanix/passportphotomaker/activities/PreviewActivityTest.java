/*
 * Tests PreviewActivity against an in-memory media store. The activity shows the image named by
 * its data Uri, saves the laid-out stickerContainer1 as a new image and hands it to
 * SaveShareActivity, and sends the image to EraserActivity1 for a background change. On back it
 * deletes its input image. setUp registers MediaStoreProvider, makes AsyncTask work run inline,
 * and saves a solid red 120 × 150 bitmap through BitmapSaver to get the input Uri; tearDown undoes
 * the executor override.
 */
package com.gardanix.passportphotomaker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.test.core.app.ApplicationProvider;

import com.gardanix.passportphotomaker.EraserActivity1;
import com.gardanix.passportphotomaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;

import host.MediaStoreProvider;
import host.ShadowImagesMedia;
import imaging.BitmapSaver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagesMedia.class)
public class PreviewActivityTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private Uri photo;

    @Before
    public void setUp() {
        MediaStoreProvider.register();
        // Runnable::run executes AsyncTask work on the calling thread, so a save finishes within
        // the click plus one idle of the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bitmap source = Bitmap.createBitmap(120, 150, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(200, 40, 40));
        photo = BitmapSaver.saveToMediaStore("test", source, "adjusted", context);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private PreviewActivity open(Uri data) {
        // The width and height extras must reach the next screen unchanged; the tests check 413
        // and 531 there.
        Intent intent = new Intent(context, PreviewActivity.class).setData(data)
                .putExtra("width", 413).putExtra("height", 531);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePhotoOfItsData() {
        PreviewActivity activity = open(photo);
        // The bitmap is shown at its own 120 × 150 size, and the activity stays open.
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.result_image)).getDrawable();
        assertEquals(120, shown.getBitmap().getWidth());
        assertEquals(150, shown.getBitmap().getHeight());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void saveWritesTheContainerAndOpensSaveShare() throws Exception {
        PreviewActivity activity = open(photo);
        RelativeLayout container = activity.findViewById(R.id.stickerContainer1);
        // save1 writes a new image, distinct from the input. Its Uri is both the intent data and
        // the imagepath extra string.
        activity.findViewById(R.id.save1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveShareActivity.class.getName(), next.getComponent().getClassName());
        Uri saved = next.getData();
        assertNotNull(saved);
        assertFalse(saved.equals(photo));
        assertEquals(saved.toString(), next.getStringExtra("imagepath"));
        assertEquals(413, next.getIntExtra("width", 0));
        assertEquals(531, next.getIntExtra("height", 0));
        // The written image has the container's laid-out size and a red centre (red above 150,
        // green below 100), so the photo was drawn into the container before capture.
        try (InputStream in = context.getContentResolver().openInputStream(saved)) {
            Bitmap written = BitmapFactory.decodeStream(in);
            assertEquals(container.getWidth(), written.getWidth());
            assertEquals(container.getHeight(), written.getHeight());
            int centre = written.getPixel(written.getWidth() / 2, written.getHeight() / 2);
            assertTrue(Color.red(centre) > 150 && Color.green(centre) < 100);
        }
    }

    @Test
    public void backgroundChangeOpensEraserAndCloses() {
        PreviewActivity activity = open(photo);
        // background_change forwards the same Uri, its path as imagePath and the size extras, then
        // finishes.
        activity.findViewById(R.id.background_change).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EraserActivity1.class.getName(), next.getComponent().getClassName());
        assertEquals(photo, next.getData());
        assertEquals(photo.getPath(), next.getStringExtra("imagePath"));
        assertEquals(413, next.getIntExtra("width", 0));
        assertEquals(531, next.getIntExtra("height", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void undecodableUriClosesTheScreen() {
        // No row with that id was inserted, so the image can't be decoded and the activity
        // finishes at start.
        PreviewActivity activity = open(Uri.parse("content://media/external/images/media/999"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDeletesTheInputImage() {
        PreviewActivity activity = open(photo);
        // Back removes the input row, so the query then returns no rows.
        activity.onBackPressed();
        try (Cursor cursor = context.getContentResolver().query(photo, new String[]{MediaStore.Images.Media._ID}, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAfterASaveKeepsTheSavedPhoto() {
        // After a save, back removes only the input image; the saved image still has its one row.
        PreviewActivity activity = open(photo);
        activity.findViewById(R.id.save1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Uri saved = shadowOf(activity).getNextStartedActivity().getData();
        activity.onBackPressed();
        try (Cursor cursor = context.getContentResolver().query(saved, new String[]{MediaStore.Images.Media._ID}, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
        try (Cursor cursor = context.getContentResolver().query(photo, new String[]{MediaStore.Images.Media._ID}, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }
}
