/*
 * Tests SelectActivity under Robolectric. start builds the activity with a fixed 472x531 "mm" size
 * and a chosen ratio. pick and answerPick press the gallery button, check the chooser request,
 * answer it with bytes behind a content Uri, and return whatever screen the activity opens next.
 * The helpers are static so that SelfieMainActivityTest can reuse the same start, answer and
 * ImageOrientation checks. The tests cover a real PNG, bytes that are no image, and the camera
 * button.
 */
package com.gardanix.passportphotomaker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.gardanix.passportphotomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

    /**
     * setup takes the activity through create, start and resume, so its buttons can be clicked
     * right away. The test asserts expect the ratio reduced on the next screen, for example 40:45
     * to 8:9.
     */
    static SelectActivity start(int ratio1, int ratio2) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectActivity.class)
                .putExtra("width", 472).putExtra("height", 531)
                .putExtra("ratio1", ratio1).putExtra("ratio2", ratio2).putExtra("type", "mm");
        return Robolectric.buildActivity(SelectActivity.class, intent).setup().get();
    }

    /** Gallery button, then the chooser returns content with these bytes; gives the next screen's intent. */
    private Intent pick(SelectActivity activity, byte[] content) {
        activity.findViewById(R.id.btngallery).performClick();
        return answerPick(activity, content);
    }

    /** The chooser that the gallery pick opened returns content with these bytes; gives the next screen's intent. */
    static Intent answerPick(SelectActivity activity, byte[] content) {
        // startActivityForResult is recorded both with its request code and as a plain started
        // intent. Each read consumes its own entry, so the code is checked here and the same
        // intent is taken next to check its action and type.
        assertEquals(3111, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        Uri uri = Uri.parse("content://com.example.gallery/images/7");
        // Whatever the activity reads from the picked item is exactly these bytes. The shadow
        // serves one stream, so it can be read only once.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        // Hands the chooser's answer back as RESULT_OK with the Uri as data, which reaches the
        // activity's result handling for the original request.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        // Runs work that the result posted, so the next started intent, or a toast, exists before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the activity opened nothing, as with bytes that don't decode.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A real 60x80 PNG. */
    static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG ignores the quality value. The bytes decode back to 60x80, which the
        // ImageOrientation assertion checks.
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void galleryPickOpensImageOrientationWithCopiedImage() {
        SelectActivity activity = start(40, 45);

        assertOpensImageOrientationWithThePng(activity, pick(activity, png()));
    }

    /** The next screen is ImageOrientation with the 40x45 size's extras and the copied 60x80 PNG. */
    static void assertOpensImageOrientationWithThePng(SelectActivity activity, Intent next) {
        // The decode at the end shows that the picked bytes were written to temps.jpg under the
        // app's files dir, not merely that a path was passed on.
        assertEquals(ImageOrientation.class.getName(), next.getComponent().getClassName());
        assertEquals(472, next.getIntExtra("width", 0));
        assertEquals(531, next.getIntExtra("height", 0));
        // 40:45 divided by their common factor 5 gives 8:9.
        assertEquals(8, next.getIntExtra("ratio1", 0));
        assertEquals(9, next.getIntExtra("ratio2", 0));
        assertEquals("mm", next.getStringExtra("type"));
        String path = next.getStringExtra("ImagePath");
        assertEquals(activity.getFilesDir() + "/ImagePicScope/temps.jpg", path);
        Bitmap copy = BitmapFactory.decodeFile(path);
        assertEquals(60, copy.getWidth());
        assertEquals(80, copy.getHeight());
    }

    @Test
    public void pickedFileThatIsNoImageIsRefusedAndScreenStays() {
        SelectActivity activity = start(40, 45);

        // Plain text fails to decode, so the test expects a toast, no next screen and the activity
        // still open.
        Intent next = pick(activity, "not an image".getBytes());

        assertNull(next);
        assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cameraOpensSelfieScreenWithSameExtras() {
        SelectActivity activity = start(30, 40);

        activity.findViewById(R.id.btnCAm).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelfieMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(472, next.getIntExtra("width", 0));
        assertEquals(531, next.getIntExtra("height", 0));
        // 30:40 is divided by 5, then by 2.
        assertEquals(3, next.getIntExtra("ratio1", 0));
        assertEquals(4, next.getIntExtra("ratio2", 0));
        assertEquals("mm", next.getStringExtra("type"));
    }
}
