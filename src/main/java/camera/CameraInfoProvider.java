/*
 * Wraps the static android.hardware.Camera calls: counting cameras, opening one by id, copying its
 * facing and orientation into the nested CameraInfo, and working out preview rotation.
 * hasFrontCamera and hasBackCamera scan every id through getCameraInfo.
 * getCameraDisplayOrientation combines the display rotation with the sensor orientation of one
 * camera. The context passed to the constructor is not kept.
 */
package camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Camera facts and access over android.hardware.Camera for the selfie screen.
 */
public class CameraInfoProvider {

    public CameraInfoProvider(Context context) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public Camera openCamera(int id) {
        // Camera.open throws a RuntimeException when the camera is in use or unavailable, and the
        // caller must release the camera it gets back.
        return Camera.open(id);
    }

    public void getCameraInfo(int id, CameraInfo info) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(id, cameraInfo);
        // Only facing and orientation are copied into the caller's object, which lets hasCamera
        // reuse one instance for every id.
        info.facing = cameraInfo.facing;
        info.orientation = cameraInfo.orientation;
    }

    /**
     * Degrees to turn the camera image so it stands upright on the current display. The front
     * camera is not mirrored here: the preview flips it horizontally instead.
     */
    public int getCameraDisplayOrientation(Activity activity, int id) {
        int degrees;
        // Turns the Surface rotation constant into degrees; any other value counts as 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        CameraInfo info = new CameraInfo();
        getCameraInfo(id, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: the sum is taken. For example, sensor 270 with the display at 90 gives
            // (270 + 90) % 360 = 0.
            return (info.orientation + degrees) % 360;
        }
        // Back camera: the difference is taken, plus 360 so it stays positive. For example, sensor
        // 90 with the display at 270 gives (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    private boolean hasCamera(int facing) {
        CameraInfo info = new CameraInfo();
        // Stops at the first camera with the wanted facing. With no cameras the loop never runs
        // and the result is false.
        for (int id = 0; id < getNumberOfCameras(); id++) {
            getCameraInfo(id, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    /** Facing (0 back, 1 front) and sensor orientation in degrees of one camera. */
    public static class CameraInfo {
        public int facing;
        public int orientation;
    }
}
