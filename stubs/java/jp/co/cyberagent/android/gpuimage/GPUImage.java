// Stand-in for GPUImage 2.1.0's GPUImage (served, but it needs OpenGL ES 2.0, which Robolectric lacks): holds the image and filter, renders nothing.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    /**
     * The context is ignored here. GPUImage's own constructor throws IllegalStateException when
     * the device lacks OpenGL ES 2.0.
     */
    public GPUImage(Context context) {
    }

    /** Gives the view an empty renderer, drawn only on request, as the real one sets its own. */
    public void setGLSurfaceView(GLSurfaceView view) {
        view.setEGLContextClientVersion(2);
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /** The live preview is not drawn by this stand-in. */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** A copy of the image; the filter is not rendered (no OpenGL here). Null without an image. */
    public Bitmap getBitmapWithFilterApplied() {
        if (image == null) return null;
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }
}
