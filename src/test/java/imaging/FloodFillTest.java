/*
 * Checks that FloodFill, started inside a grey region with tolerance 10, turns connected pixels
 * transparent. The near-grey column, whose channels differ by 10 and 5, is cleared with the
 * region. The black wall stops the fill, so the grey beyond it stays.
 */
package imaging;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloodFillTest {
    private static final int GREY = Color.rgb(200, 200, 200);
    private static final int NEAR = Color.rgb(210, 195, 200);

    /** Columns 0-3 grey, 4 near-grey, 5 black wall, 6-9 grey again (not connected). */
    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(10, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(GREY);
        for (int y = 0; y < 6; y++) {
            bitmap.setPixel(4, y, NEAR);
            bitmap.setPixel(5, y, Color.BLACK);
        }
        return bitmap;
    }

    @Test
    public void clearsConnectedPixelsWithinToleranceOnly() {
        Bitmap bitmap = picture();
        // The fill colour 0 is the value of Color.TRANSPARENT, which the asserts expect.
        FloodFill fill = new FloodFill(bitmap, GREY, 0);
        fill.setTolerance(10);
        fill.floodFill(1, 2);

        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(3, 5));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(4, 3));
        assertEquals(Color.BLACK, bitmap.getPixel(5, 3));
        assertEquals(GREY, bitmap.getPixel(7, 3));
    }

}
