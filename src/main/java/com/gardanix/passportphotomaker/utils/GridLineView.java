/*
 * Draws only the inner lines of a grid: columns - 1 vertical lines and rows - 1 horizontal lines,
 * spaced evenly over the view's current size. Every setter changes the shared paint or a count and
 * calls invalidate, so the next draw uses the new values.
 */
package com.gardanix.passportphotomaker.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Guide lines over the camera preview that divide it into rows x columns equal cells.
 */
public class GridLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The defaults give a 3 x 3 grid with two lines each way.
     */
    private int numberOfRows = 3;
    private int numberOfColumns = 3;

    public GridLineView(Context context) {
        this(context, null);
    }

    public GridLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setLineColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setNumberOfRows(int rows) {
        numberOfRows = rows;
        invalidate();
    }

    public void setNumberOfColumns(int columns) {
        numberOfColumns = columns;
        invalidate();
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Starting at 1 and stopping before the count leaves out the borders, so a count of 1 or
        // less draws no lines. With width 900 and 3 columns, x is 300 and 600.
        for (int i = 1; i < numberOfColumns; i++) {
            // Casting before multiplying keeps fractions, so a width of 1000 places lines at
            // 333.33 and 666.67 instead of truncating them.
            float x = (float) width * i / numberOfColumns;
            canvas.drawLine(x, 0, x, height, paint);
        }
        for (int i = 1; i < numberOfRows; i++) {
            float y = (float) height * i / numberOfRows;
            canvas.drawLine(0, y, width, y, paint);
        }
    }
}
