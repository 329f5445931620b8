/*
 * Drives the adjust panel the way ImageOrientation opens it. Each test builds the activity on a
 * blue picked photo in setUp, then openPanel clicks Done, writes its own crop output into the file
 * the crop intent names, and returns a crop result to the activity by hand. The tests then use the
 * panel's tools, done tick, apply button, back button and back key, and check the filter, the seek
 * bar, the saved media-store image, the Preview launch and whether the panel closed. AsyncTasks
 * run inline and idle() drains the main looper, so each result can be checked right after idle().
 */
package app.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.gardanix.passportphotomaker.R;
import com.gardanix.passportphotomaker.activities.ImageOrientation;
import com.gardanix.passportphotomaker.activities.PreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.config.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import crop.ImageCropper;
import host.MediaStoreProvider;
import host.ShadowImagesMedia;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/** The adjust panel as ImageOrientation opens it after the crop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagesMedia.class)
public class AdjustFragmentTest {

    /**
     * The application context, used for the cache-dir files and the content resolver that reads
     * saved images back.
     */
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Rebuilt for every test in setUp, so no test sees another test's fragment or started intents.
     */
    private ImageOrientation activity;

    @Before
    public void setUp() throws Exception {
        // Registered before the activity starts, because the done tick and the apply button save
        // through the media store and the tests read the results back as content URIs.
        MediaStoreProvider.register();
        // Makes every AsyncTask run on the calling thread, so background saves and loads are
        // finished by the time idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File picked = new File(context.getCacheDir(), "picked.png");
        // The picked photo is blue and 90x120, while the crops are green and 60x80, so the
        // assertions can tell the cropped photo apart from the original.
        writePng(solid(90, 120, Color.BLUE), picked);
        // The 413x531 target size must reach PreviewActivity unchanged, which
        // doneTickSavesAndOpensPreviewWithTheSavedImage checks.
        Intent intent = new Intent(context, ImageOrientation.class).putExtra("ImagePath", picked.getPath())
                .putExtra("width", 413).putExtra("height", 531).putExtra("ratio1", 35).putExtra("ratio2", 45);
        activity = Robolectric.buildActivity(ImageOrientation.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        // Undoes the inline executor so it does not leak into other test classes that share the
        // Robolectric environment.
        ShadowPausedAsyncTask.reset();
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void writePng(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Runs every task posted to the main looper, including fragment transactions and AsyncTask
     * completions, so the screen is settled before assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Done in ImageOrientation, the crop screen writes its output, the panel opens on it. */
    private AdjustFragment openPanel(Bitmap cropped) throws Exception {
        // Done starts the crop activity for a result, and idle() lets that start be recorded
        // before it is read back.
        activity.findViewById(R.id.done_new).performClick();
        idle();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // The crop intent itself names the output file, so the test writes there whatever the
        // cropper would have produced.
        File output = new File(ImageCropper.getOutput(crop).getPath());
        // A null bitmap writes text bytes instead of a PNG, so the activity gets a crop that will
        // not decode.
        if (cropped != null) writePng(cropped, output);
        else try (FileOutputStream out = new FileOutputStream(output)) {
            out.write("not an image".getBytes());
        }
        // The result goes straight to onActivityResult with the cropper's request code instead of
        // running the cropper, so the test decides the cropped pixels.
        activity.onActivityResult(ImageCropper.REQUEST_CROP, Activity.RESULT_OK, crop);
        idle();
        // Can return null when the activity does not open the panel, which
        // cropThatDoesNotDecodeClosesThePanel relies on through assertPanelClosed.
        return (AdjustFragment) activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout2);
    }

    /**
     * Idles first so a pending removal transaction commits, then checks that the fragment is gone
     * and that its container is hidden.
     */
    private void assertPanelClosed() {
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout2));
        assertEquals(View.GONE, activity.findViewById(R.id.edit_fragment_layout2).getVisibility());
    }

    @Test
    public void opensOnTheCroppedPhotoWithBrightness() throws Exception {
        AdjustFragment panel = openPanel(solid(60, 80, Color.GREEN));
        assertNotNull(panel);
        // The panel's image view must hold the 60x80 green crop, not the 90x120 blue pick.
        Bitmap shown = ((BitmapDrawable) ((ImageView) panel.getView().findViewById(R.id.gpuimage)).getDrawable()).getBitmap();
        assertEquals(60, shown.getWidth());
        assertEquals(80, shown.getHeight());
        assertEquals(Color.GREEN, shown.getPixel(30, 40));
        assertTrue(panel.currentFilter instanceof GPUImageBrightnessFilter);
        // Brightness opens with its bar at the midpoint: max 50, progress 25.
        assertEquals(50, panel.seekBar.getMax());
        assertEquals(25, panel.seekBar.getProgress());
    }

    @Test
    public void eachToolSwapsTheFilterAndResetsTheBar() throws Exception {
        AdjustFragment panel = openPanel(solid(60, 80, Color.GREEN));
        // Each row holds a tool's view id, the filter class it must install and the bar maximum it
        // must set; the progress must land on max / 2 with integer division, so contrast's 75
        // expects 37.
        Object[][] tools = {
                {R.id.text_contrast, GPUImageContrastFilter.class, 75},
                {R.id.text_saturation, GPUImageSaturationFilter.class, 100},
                {R.id.text_hue, GPUImageHueFilter.class, 100},
                {R.id.text_sharpen, GPUImageSharpenFilter.class, 100},
                {R.id.text_vignette, GPUImageVignetteFilter.class, 50},
                {R.id.text_brightness, GPUImageBrightnessFilter.class, 50},
        };
        // Brightness comes last, so switching back to the opening tool must also reset the bar.
        for (Object[] tool : tools) {
            // Moves the bar away from any midpoint first, so a tool that left the progress alone
            // would fail the midpoint check.
            panel.seekBar.setProgress(3);
            panel.getView().findViewById((Integer) tool[0]).performClick();
            assertEquals(tool[1], panel.currentFilter.getClass());
            assertEquals(tool[2], panel.seekBar.getMax());
            assertEquals((Integer) tool[2] / 2, panel.seekBar.getProgress());
        }
    }

    @Test
    public void doneTickSavesAndOpensPreviewWithTheSavedImage() throws Exception {
        AdjustFragment panel = openPanel(solid(60, 80, Color.GREEN));
        panel.getView().findViewById(R.id.img_adjust_done).performClick();
        idle();

        // The done tick must start PreviewActivity with a content URI and the size extras from the
        // starting intent.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("content", preview.getData().getScheme());
        assertEquals(413, preview.getIntExtra("width", 0));
        assertEquals(531, preview.getIntExtra("height", 0));
        // The saved image keeps the crop's 60x80 size, so the filtered save does not rescale.
        try (InputStream in = context.getContentResolver().openInputStream(preview.getData())) {
            Bitmap saved = BitmapFactory.decodeStream(in);
            assertEquals(60, saved.getWidth());
            assertEquals(80, saved.getHeight());
        }
        // After a successful done tick the panel is removed as well.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout2));
    }

    @Test
    public void doneTickWhoseSaveFailsClosesThePanelWithoutPreview() throws Exception {
        AdjustFragment panel = openPanel(solid(60, 80, Color.GREEN));
        // The save folder becomes a plain file, so the media store cannot write there.
        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/" + AppPaths.appFolderName);
        for (File saved : folder.listFiles()) saved.delete();
        // Turns the save folder into a plain file, after emptying it because File.delete only
        // removes empty directories; the assertTrue makes sure the failing setup really happened.
        assertTrue(folder.delete() && folder.createNewFile());
        panel.getView().findViewById(R.id.img_adjust_done).performClick();
        assertPanelClosed();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void applySavesButKeepsThePanelOpen() throws Exception {
        AdjustFragment panel = openPanel(solid(60, 80, Color.GREEN));
        // Kept so the test can show that apply writes a new content URI.
        Uri before = panel.outputUri;
        panel.getView().findViewById(R.id.img_done).performClick();
        idle();

        // Apply saves but does not move on: nothing is started and the same fragment stays in the
        // container.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("content", panel.outputUri.getScheme());
        assertFalse(before.equals(panel.outputUri));
        assertEquals(panel, activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout2));
    }

    @Test
    public void backButtonClosesThePanel() throws Exception {
        AdjustFragment panel = openPanel(solid(60, 80, Color.GREEN));
        panel.getView().findViewById(R.id.img_adjust_back).performClick();
        assertPanelClosed();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backKeyClosesThePanel() throws Exception {
        AdjustFragment panel = openPanel(solid(60, 80, Color.GREEN));
        // An ACTION_UP back key on the panel's root view must close it the same way the back
        // button does.
        panel.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertPanelClosed();
    }

    @Test
    public void cropThatDoesNotDecodeClosesThePanel() throws Exception {
        // The crop file holds text, so decoding fails and the panel must end up closed and hidden.
        openPanel(null);
        assertPanelClosed();
    }
}
