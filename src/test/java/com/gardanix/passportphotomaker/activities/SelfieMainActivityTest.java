/*
 * Tests SelfieMainActivity under Robolectric with a back and a front camera, the camera permission
 * granted, an in-memory MediaStore and an accelerometer. Before each test, setUp resets the
 * activity's static cameraIndex and deviceOrientation, because static fields keep their values
 * from test to test. Each click first waits out the activity's timed locks, then runs the main
 * looper so posted work is done. A shot takes two steps: capture or a tap starts it, and answering
 * the shadow camera's autofocus callback makes JpegCamera return a real JPEG. Only then can the
 * saved picture and the ImageOrientation intent be checked.
 */
package com.gardanix.passportphotomaker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.gardanix.passportphotomaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;

import host.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelfieMainActivityTest.JpegCamera.class)
public class SelfieMainActivityTest {

    /** Robolectric's camera hands the JPEG callback no bytes; this one hands it a real 64x48 JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Robolectric injects the Camera that this shadow belongs to, so the callback gets the
         * same camera the activity opened.
         */
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The shutter and raw callbacks are never called. Only the JPEG callback runs,
            // synchronously in the caller, with the 64x48 bytes that the capture test expects to
            // read back.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            jpeg.onPictureTaken(bytes.toByteArray(), camera);
        }
    }

    /**
     * Kept so the lifecycle tests can pause, stop, restart or destroy the same activity that setUp
     * built.
     */
    private ActivityController<SelfieMainActivity> controller;
    private SelfieMainActivity activity;

    @Before
    public void setUp() {
        // Camera 0 faces back and camera 1 front. The list is cleared first so that only these two
        // exist. The tests expect the activity to start on camera 1 even with cameraIndex 0.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // The capture test later sets deviceOrientation to 100. Without this reset, that value
        // would leak into later tests.
        SelfieMainActivity.cameraIndex = 0;
        SelfieMainActivity.deviceOrientation = 0;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Lets the activity's saved picture get a content Uri that the capture test can open and
        // decode.
        MediaStoreProvider.register();
        // Without an accelerometer the activity would have no sensor to listen to, and
        // orientationSensorIsReleasedAtDestroy expects a listener to be registered.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Intent intent = new Intent(app, SelfieMainActivity.class)
                .putExtra("width", 472).putExtra("height", 531)
                .putExtra("ratio1", 8).putExtra("ratio2", 9).putExtra("type", "mm");
        controller = Robolectric.buildActivity(SelfieMainActivity.class, intent).setup();
        activity = controller.get();
    }

    private void click(int id) {
        // Past the flash lock (1 s) and the camera-switch debounce (2.5 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(id).performClick();
        // Runs what the click posted, so visibility and camera state can be read right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visible(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Lets the pending shot run: the camera focuses, takes the picture and the next screen opens. */
    private Intent focusAndShoot() {
        // Reporting a successful focus on the camera that the activity holds makes JpegCamera
        // deliver its bytes. The idle then runs the save and the start of the next screen.
        Camera camera = activity.cameraHolder.camera;
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensWithTwoCamerasAndSwitchChangesTheId() {
        assertEquals(View.VISIBLE, visible(R.id.img_switch_camera));
        assertNotNull(activity.cameraHolder.camera);
        // With two cameras listed, the switch button shows and the front camera, id 1, is open.
        assertEquals(1, activity.cameraHolder.cameraId);

        click(R.id.img_switch_camera);
        assertEquals(0, activity.cameraHolder.cameraId);
        // The last opened id shows that the switch really reopened camera 0, not just changed the
        // field.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        click(R.id.img_switch_camera);
        assertEquals(1, activity.cameraHolder.cameraId);
    }

    @Test
    public void timerCyclesThroughItsSteps() {
        click(R.id.timer);
        assertEquals(3, activity.countdownSeconds);
        assertEquals(View.VISIBLE, visible(R.id.timerTextView));
        assertEquals("3", activity.countdownText.getText().toString());
        // The first timer click showed "3". Each tap on the text then steps to 5, 10, 15 and
        // finally 0. At 0 the timer icon returns and the text hides.
        int[] steps = {5, 10, 15, 0};
        for (int step : steps) {
            click(R.id.timerTextView);
            assertEquals(step, activity.countdownSeconds);
        }
        assertEquals(View.VISIBLE, visible(R.id.timer));
        assertEquals(View.INVISIBLE, visible(R.id.timerTextView));
    }

    @Test
    public void flashCyclesFlashTorchOffAndReachesTheCamera() {
        // Flash cycles from off to on, then torch, then off. Each mode is read back from the
        // camera's parameters, so the test checks that it reached the camera, not just the icons.
        click(R.id.noflash);
        assertEquals(View.VISIBLE, visible(R.id.flash));
        assertEquals("on", activity.cameraHolder.camera.getParameters().getFlashMode());
        click(R.id.flash);
        assertEquals(View.VISIBLE, visible(R.id.torch));
        assertEquals("torch", activity.cameraHolder.camera.getParameters().getFlashMode());
        click(R.id.torch);
        assertEquals(View.VISIBLE, visible(R.id.noflash));
        assertEquals(View.INVISIBLE, visible(R.id.flash));
        assertEquals("off", activity.cameraHolder.camera.getParameters().getFlashMode());
    }

    @Test
    public void gridShowsAndHidesAndSquarePortraitTogglesTheStrips() {
        click(R.id.grid);
        assertEquals(View.VISIBLE, visible(R.id.gridlineView));
        click(R.id.grid);
        assertEquals(View.INVISIBLE, visible(R.id.gridlineView));

        // Rectangle sets cropMode 1 and shows both strips and the square button. Square returns to
        // cropMode 0, hides the strips and shows rectangle again.
        click(R.id.rectangle);
        assertEquals(1, activity.cropMode);
        assertEquals(View.VISIBLE, visible(R.id.strip1));
        assertEquals(View.VISIBLE, visible(R.id.strip2));
        assertEquals(View.VISIBLE, visible(R.id.square));
        click(R.id.square);
        assertEquals(0, activity.cropMode);
        assertEquals(View.INVISIBLE, visible(R.id.strip1));
        assertEquals(View.VISIBLE, visible(R.id.rectangle));
    }

    @Test
    public void captureSavesThePictureAndOpensImageOrientation() throws Exception {
        click(R.id.rectangle);
        // The test expects cropMode 1 and this orientation to come out on the next screen as flag
        // 1 and rotation 100.
        SelfieMainActivity.deviceOrientation = 100;

        click(R.id.button_capture);
        Camera camera = activity.cameraHolder.camera;
        // The same steps as focusAndShoot, spelled out: no picture is taken before the autofocus
        // callback.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageOrientation.class.getName(), next.getComponent().getClassName());
        assertEquals(472, next.getIntExtra("width", 0));
        assertEquals(531, next.getIntExtra("height", 0));
        assertEquals(8, next.getIntExtra("ratio1", 0));
        assertEquals(9, next.getIntExtra("ratio2", 0));
        assertEquals("mm", next.getStringExtra("type"));
        assertEquals(1, next.getIntExtra("flag", -1));
        // cameraId 1 is the front camera that the activity opened with.
        assertEquals(1, next.getIntExtra("cameraId", -1));
        assertEquals(100, next.getIntExtra("rotation", -1));
        // Here ImagePath holds a content Uri from MediaStoreProvider, not a file path as after a
        // gallery pick. Decoding 64x48 shows that JpegCamera's bytes went through openFile.
        Uri saved = Uri.parse(next.getStringExtra("ImagePath"));
        try (InputStream in = activity.getContentResolver().openInputStream(saved)) {
            Bitmap image = BitmapFactory.decodeStream(in);
            assertEquals(64, image.getWidth());
            assertEquals(48, image.getHeight());
        }
    }

    @Test
    public void galleryButtonGoesOnWithAPhotoPickedOnTheSelectScreen() {
        SelectActivity select = SelectActivityTest.start(40, 45);
        select.findViewById(R.id.btnCAm).performClick();
        Intent camera = shadowOf(select).getNextStartedActivity();
        // The camera screen is built from the exact intent that SelectActivity started, so its
        // result can be handed back to SelectActivity.
        activity = Robolectric.buildActivity(SelfieMainActivity.class, camera).setup().get();

        click(R.id.gallery);
        assertTrue(activity.isFinishing());
        // The camera screen closes on the gallery button. Passing its result code back must make
        // SelectActivity open the gallery chooser, which answerPick then answers like a normal
        // pick.
        shadowOf(select).receiveResult(camera, shadowOf(activity).getResultCode(), null);

        SelectActivityTest.assertOpensImageOrientationWithThePng(select,
                SelectActivityTest.answerPick(select, SelectActivityTest.png()));
    }

    @Test
    public void tapOnThePreviewTakesThePhoto() {
        // Waits past the same timed locks that click waits out before touching the preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View preview = activity.findViewById(R.id.surfaceView);
        long now = SystemClock.uptimeMillis();
        // A down, then an up 50 ms later at the same point, makes a tap. The shot still needs
        // focus, hence focusAndShoot.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ImageOrientation.class.getName(), focusAndShoot().getComponent().getClassName());
    }

    @Test
    public void countdownShotThenReturningStartsNoNewCapture() {
        click(R.id.timer);
        click(R.id.button_capture);
        // Four seconds covers the 3 s countdown that the first timer click set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNotNull(focusAndShoot());
        // Leaving the activity after the shot and returning must not start another capture. The
        // capture button is expected to be enabled again.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.button_capture).isEnabled());
    }

    @Test
    public void orientationSensorIsReleasedAtDestroy() {
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        // The accelerometer listener registered at start must be gone after destroy.
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
