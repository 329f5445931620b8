/*
 * Drives EraserActivity1 over a 120x150 photo saved through the media store. setUp loads the
 * photo, and startFromOriginal enters editing. stroke and magicTouch send touch events that the
 * activity maps onto bitmap pixels. Erase, repair, magic, undo, reset and the background-colour
 * save are then checked on editedBitmap, composeEditedBitmap, the magic tool's image or the saved
 * Preview image. Colours go through JPEG, so they are compared with near() instead of exact
 * equality.
 */
package com.gardanix.passportphotomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.gardanix.passportphotomaker.activities.PreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import app.image.CropLoader;
import host.MediaStoreProvider;
import host.ShadowImagesMedia;
import imaging.BitmapSaver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagesMedia.class)
public class EraserActivity1Test {
    /**
     * Chosen so it stays far from white and from the #0099ff background in every channel.
     */
    private static final int RED = Color.rgb(220, 30, 30);

    private final Context context = RuntimeEnvironment.getApplication();
    private EraserActivity1 activity;

    /** A 120x150 photo: white background, a red "person" in x 40..80, y 40..110. */
    @Before
    public void setUp() {
        MediaStoreProvider.register();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bitmap photo = Bitmap.createBitmap(120, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        for (int y = 40; y < 110; y++) {
            for (int x = 40; x < 80; x++) {
                photo.setPixel(x, y, RED);
            }
        }
        // The intent carries the media-store URI both as data and as its path under "imagePath",
        // plus the 413x531 size that must reach PreviewActivity.
        Uri uri = BitmapSaver.saveToMediaStore("test", photo, "photo", context);
        Intent intent = new Intent(context, EraserActivity1.class).setData(uri)
                .putExtra("imagePath", uri.getPath()).putExtra("width", 413).putExtra("height", 531);
        activity = Robolectric.buildActivity(EraserActivity1.class, intent).setup().get();
        // 1.5 seconds of looper time so delayed posts from loading also run.
        idle();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /** The photo goes through JPEG, so colours are compared within a small margin. */
    private static boolean near(int expected, int actual) {
        // A match needs full opacity and each channel within 15, so an erased pixel with alpha 0
        // never counts as any colour.
        return Color.alpha(actual) == 255
                && Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16;
    }

    private static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), near(expected, actual));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
    }

    private void startFromOriginal() {
        // Editing starts only after this checkbox: the eraser tools appear and editedBitmap is
        // filled from the photo.
        activity.findViewById(R.id.original_checkbox).performClick();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Drags a finger so the edit point (cursorOffset above it) runs along bitmap row y from x1 to x2. */
    private void stroke(int y, int x1, int x2) {
        // Touches go to frontImageView, and its current image matrix maps bitmap coordinates to
        // view coordinates.
        View front = activity.frontImageView;
        Matrix matrix = new Matrix(activity.frontImageView.getImageMatrix());
        long time = SystemClock.uptimeMillis();
        // Steps of 4 px, so a stroke from 20 to 100 sends one DOWN and 20 MOVEs before the UP.
        for (int x = x1, i = 0; x <= x2; x += 4, i++) {
            float[] point = {x, y};
            matrix.mapPoints(point);
            int action = x == x1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            front.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action,
                    point[0], point[1] + activity.cursorOffset, 0));
        }
        // Where the UP lands does not matter here; it only ends the stroke so the activity can
        // finish it.
        front.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    private void magicTouch(int x, int y) {
        long time = SystemClock.uptimeMillis();
        // View coordinates are passed as given, with no image-matrix mapping.
        activity.magicTool.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.magicTool.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void opensOnThePhotoAndOriginalStartsEditing() {
        // The start screen shows the full 120x150 photo before editing begins.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.original1)).getDrawable()).getBitmap();
        assertEquals(120, shown.getWidth());
        assertEquals(150, shown.getHeight());
        assertEquals(120, activity.originalBitmap.getWidth());

        startFromOriginal();

        assertEquals(View.VISIBLE, activity.eraserLayout.getVisibility());
        assertEquals(View.INVISIBLE, activity.autoManualLayout.getVisibility());
        assertNear(RED, activity.editedBitmap.getPixel(60, 75));
    }

    @Test
    public void photoThatWillNotDecodeSaysTryAgainAndCloses() throws Exception {
        // The loader runs on a thread of its own, as it does in the app.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // An empty media-store row filled with text bytes, so the photo cannot decode.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            out.write("not a photo".getBytes());
        }
        Intent intent = new Intent(context, EraserActivity1.class).setData(uri).putExtra("imagePath", uri.getPath());
        EraserActivity1 broken = Robolectric.buildActivity(EraserActivity1.class, intent).setup().get();
        idle();

        assertEquals("please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());
    }

    @Test
    public void cropLoaderLeavesNoFileOpen() {
        // Built from the open activity's inputUri and display metrics, outside any loader manager.
        CropLoader loader = new CropLoader(context, activity.inputUri.getPath(), activity.inputUri, activity.displayMetrics);
        loader.loadInBackground();
        // The first load happens before counting, so anything opened once and kept is left out; a
        // second load must not change the number of open descriptors.
        String[] fds = new File("/proc/self/fd").list();
        loader.loadInBackground();
        assertEquals(fds.length, new File("/proc/self/fd").list().length);
    }

    @Test
    public void eraseStrokeClearsAlongItAndRepairBringsItBack() {
        startFromOriginal();
        stroke(75, 20, 100);

        // The stroke along row 75 clears both the red person at x 60 and the white background at x
        // 30.
        assertEquals(0, Color.alpha(activity.editedBitmap.getPixel(60, 75)));
        assertEquals(0, Color.alpha(activity.editedBitmap.getPixel(30, 75)));
        // Row 45 is 30 px above the stroke, so it keeps its colour; row 5 is far off as well.
        assertNear(RED, activity.editedBitmap.getPixel(60, 45));
        assertNear(Color.WHITE, activity.editedBitmap.getPixel(60, 5));

        click(R.id.repair);
        stroke(75, 20, 100);

        // The repaired result is read from composeEditedBitmap, and red and white both come back
        // where the stroke passed.
        Bitmap repaired = activity.composeEditedBitmap();
        assertNear(RED, repaired.getPixel(60, 75));
        assertNear(Color.WHITE, repaired.getPixel(30, 75));
    }

    @Test
    public void magicClearsThePlainBackgroundOnly() {
        startFromOriginal();
        click(R.id.magic);
        magicTouch(3, 3);

        // A touch in the corner clears white that reaches the far corner at (110,140) but stops at
        // the red person.
        Bitmap edited = activity.magicTool.getimage();
        assertEquals(0, Color.alpha(edited.getPixel(3, 3)));
        assertEquals(0, Color.alpha(edited.getPixel(110, 140)));
        assertNear(RED, edited.getPixel(60, 75));
    }

    @Test
    public void undoRestoresThenSaysItCannotUndoMore() {
        startFromOriginal();
        stroke(75, 20, 100);
        assertEquals(0, Color.alpha(activity.editedBitmap.getPixel(60, 75)));

        click(R.id.undoimage);
        // One undo puts back the state before the stroke.
        assertNear(RED, activity.editedBitmap.getPixel(60, 75));

        click(R.id.undoimage);
        // The second undo has nothing left to undo, so it shows a toast and leaves the pixels
        // alone.
        assertEquals("Can't undo more.", ShadowToast.getTextOfLatestToast());
        assertNear(RED, activity.editedBitmap.getPixel(60, 75));
    }

    @Test
    public void resetAsksThenStartsOver() {
        startFromOriginal();
        stroke(75, 20, 100);
        stroke(45, 20, 100);

        click(R.id.reset);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Until the dialog is confirmed, the strokes stay applied.
        assertEquals(0, Color.alpha(activity.editedBitmap.getPixel(60, 75)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertNear(RED, activity.editedBitmap.getPixel(60, 75));
        assertNear(RED, activity.editedBitmap.getPixel(60, 45));
        // After reset the history holds only the fresh starting state, so the next undo finds
        // nothing to undo.
        assertEquals(1, activity.undoHistory.size());
        click(R.id.undoimage);
        assertEquals("Can't undo more.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doneSwatchAndTickSaveTheCutOutOnTheColourAndOpenPreview() throws Exception {
        startFromOriginal();
        click(R.id.magic);
        magicTouch(3, 3);

        click(R.id.done);
        Dialog background = activity.backgroundDialog;
        assertTrue(background.isShowing());
        // The swatch tagged "7" is expected to set the background to #0099ff.
        background.getWindow().getDecorView().findViewWithTag("7").performClick();
        idle();
        assertEquals(Color.parseColor("#0099ff"), activity.backgroundColor);
        // The dialog's tick saves the cut-out on that colour and starts PreviewActivity.
        background.findViewById(R.id.done_new1).performClick();
        idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(413, next.getIntExtra("width", 0));
        assertEquals(531, next.getIntExtra("height", 0));
        Bitmap saved;
        try (InputStream in = context.getContentResolver().openInputStream(next.getData())) {
            saved = BitmapFactory.decodeStream(in);
        }
        // The photo's shape, and nothing in it but the colour and the photo: no band beside it.
        assertEquals(120 * saved.getHeight() / 150f, saved.getWidth(), 1.5f);
        int blue = 0;
        int red = 0;
        int band = 0;
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                int pixel = saved.getPixel(x, y);
                blue += near(Color.parseColor("#0099ff"), pixel) ? 1 : 0;
                red += near(RED, pixel) ? 1 : 0;
                // Counts pixels of a band colour that must never appear in the saved image.
                band += near(Color.rgb(100, 100, 50), pixel) ? 1 : 0;
            }
        }
        assertTrue("blue behind the cut-out: " + blue, blue > 1000);
        assertTrue("the person stays: " + red, red > 500);
        assertEquals(0, band);
        // At least 97% of pixels must be the background or the person, which leaves a little room
        // for JPEG blending along edges.
        assertTrue("only the colour and the photo: " + (blue + red), blue + red > 0.97f * saved.getWidth() * saved.getHeight());
    }
}
