/*
 * Draws one bitmap rotated and scaled about an anchor point, which is set to the view's center on
 * the first draw. On touch it clears the four corner handles and hides two panels. Nothing here
 * creates the paint, bitmap, matrix, anchor or either panel, so they must be assigned before the
 * view draws or is touched.
 */
package com.gardanix.passportphotomaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import utils.Point2D;

public class SandboxViewBg extends View implements View.OnTouchListener {
    public Paint paint;
    public Bitmap bitmap;
    public Matrix matrix;
    public Point2D anchor;
    public float scale;
    public float rotation;
    public int pivotX;
    public int pivotY;
    public boolean locked;
    public View topPanel;

    public Point2D topLeftHandle;
    public Point2D topRightHandle;
    public Point2D bottomLeftHandle;
    public Point2D bottomRightHandle;

    public boolean centered;

    public View bottomPanel;

    public SandboxViewBg(Context context) {
        super(context);
    }

    public SandboxViewBg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Matrix.postRotate takes degrees while rotation is kept in radians; for example, π/2 gives
     * 90.
     */
    public static float toDegrees(float radians)
    {
        return (float) (radians * 180.0 / Math.PI);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centered flag makes the anchor reset happen only once, so later anchor moves survive
        // redraws.
        if(!centered) {
            int canvasW = getWidth();
            int canvasH = getHeight();
            anchor.set(canvasW / 2, canvasH / 2);
            centered = true;
        }
        matrix.reset();
        // The order matters: the bitmap point (pivotX/2, pivotY/2) is moved to the origin, rotated
        // and scaled there, then placed on the anchor. With pivotX 400, pivotY 300 and an anchor
        // at (540, 960), the point (200, 150) draws at (540, 960).
        matrix.postTranslate(-pivotX / 2.0f, -pivotY / 2.0f);
        matrix.postRotate(toDegrees(rotation));
        matrix.postScale(scale, scale);
        matrix.postTranslate(anchor.getX(), anchor.getY());

        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A locked view still consumes the touch but changes nothing.
        if(locked) {
            return  true;
        }

        topLeftHandle = null;
        topRightHandle = null;
        bottomLeftHandle = null;
        bottomRightHandle = null;


        if(topPanel.getVisibility() == View.VISIBLE) {
            topPanel.setVisibility(View.GONE);
        }
        if(bottomPanel.getVisibility() == View.VISIBLE) {
            bottomPanel.setVisibility(View.GONE);
        }

        // there is no handle list to search, so the touch is always consumed here
        try {
            throw null;
        } catch (Throwable t) {
            return true;
        }
    }
}
