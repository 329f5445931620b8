/*
 * Flips a view about its vertical axis over 300 ms with a Camera, pivoting at the view's center.
 * initialize, called by the framework before any frame, creates the Camera and center that
 * applyTransformation uses. Once past halfway the angle drops by 180 degrees so the second half is
 * drawn face-on instead of mirrored, and both views are made visible.
 */
package app.config;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipYAnimation extends Animation {
    public boolean flipping = true;
    public Camera camera;
    public float centerX, centerY;
    public View frontView, backView;

    public FlipYAnimation(View frontView, View backView) {
        this.frontView = frontView;
        this.backView = backView;

        setDuration(300);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // The PI factors cancel, leaving interpolatedTime times 180; at 0.6 that is 108, shifted
        // to -72 below.
        float degrees = (float) (interpolatedTime * Math.PI * 180.0 / Math.PI);
        if (interpolatedTime >= 0.5f) {
            degrees -= 180.f;
            frontView.setVisibility(View.VISIBLE);
            backView.setVisibility(View.VISIBLE);
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the center to the origin before the rotation and back after it makes the view
        // turn about its center.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = (float) (width / 2);
        centerY = (float) (height / 2);
        camera = new Camera();
    }
}
