// Stand-in for the ImageViewTouchAndDraw library view (not served here): ImageViewTouch with a draw mode.
package com.eraser.android;

import android.content.Context;
import android.util.AttributeSet;

/**
 * In IMAGE mode touches pan and zoom the image; the app draws on its own bitmaps.
 */
public class ImageViewTouchAndDraw extends ImageViewTouch {
    public enum DrawMode { IMAGE }

    private DrawMode drawMode = DrawMode.IMAGE;

    public ImageViewTouchAndDraw(Context context) {
        super(context);
    }

    public ImageViewTouchAndDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawMode(DrawMode mode) {
        drawMode = mode;
    }
}
