/*
 * Fills breadth-first on an array copy of every pixel. Each polled index that matches the target
 * colour turns transparent, and its unvisited in-bounds neighbours are queued. The array is
 * written back to the bitmap once, at the end. seen marks a pixel when it is queued, so each pixel
 * is examined at most once and the queue never holds duplicates.
 */
package imaging;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayDeque;

/**
 * Magic tool fill: the pixels connected (4 ways) to the seed whose colour is within the tolerance
 * of the target colour on every channel become transparent, in the bitmap given (it must be
 * mutable). mode is the fill mode; the app passes 0, clear to transparent.
 */
public class FloodFill {
    private final Bitmap bitmap;
    private final int targetColor;
    private final int mode;
    /**
     * Largest per-channel difference allowed from the target. At the default 0 only exact colours
     * are filled; at 255 or more every pixel matches.
     */
    private int tolerance = 0;

    public FloodFill(Bitmap bitmap, int targetColor, int mode) {
        this.bitmap = bitmap;
        this.targetColor = targetColor;
        this.mode = mode;
    }

    public void setTolerance(int tolerance) {
        this.tolerance = tolerance;
    }

    public void floodFill(int x, int y) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A seed outside the bitmap changes nothing.
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        // Memory grows with the bitmap: a 1000 x 1000 bitmap needs 4 MB for this array alone.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean[] seen = new boolean[pixels.length];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(y * width + x);
        seen[y * width + x] = true;
        while (!queue.isEmpty()) {
            int index = queue.poll();
            // A pixel that does not match is skipped without queuing its neighbours, so the fill
            // stops at that boundary. A seed that does not match leaves every pixel as it was.
            if (!matches(pixels[index])) {
                continue;
            }
            pixels[index] = Color.TRANSPARENT;
            // Recovers x and y from the flat index; for example, width 100 and index 250 give x 50
            // and y 2.
            int px = index % width;
            int py = index / width;
            // The edge checks stop index - 1 and index + 1 from wrapping onto the next or previous
            // row.
            visit(queue, seen, px > 0, index - 1);
            visit(queue, seen, px < width - 1, index + 1);
            visit(queue, seen, py > 0, index - width);
            visit(queue, seen, py < height - 1, index + width);
        }
        // setPixels requires a mutable bitmap and throws IllegalStateException on an immutable
        // one.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static void visit(ArrayDeque<Integer> queue, boolean[] seen, boolean inside, int index) {
        if (inside && !seen[index]) {
            seen[index] = true;
            queue.add(index);
        }
    }

    private boolean matches(int color) {
        // Alpha is compared too, so at tolerance 0 an opaque white pixel does not match a
        // half-transparent white target.
        return Math.abs(Color.alpha(color) - Color.alpha(targetColor)) <= tolerance
                && Math.abs(Color.red(color) - Color.red(targetColor)) <= tolerance
                && Math.abs(Color.green(color) - Color.green(targetColor)) <= tolerance
                && Math.abs(Color.blue(color) - Color.blue(targetColor)) <= tolerance;
    }
}
