/*
 * Checks that CountryAdapter.toPixels turns sizes into pixels at 300 dpi: 4 cm is 4 / 2.54 × 300 ≈
 * 472.4, giving 472, 2 in gives 600, and px passes through unchanged.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CountryAdapterTest {

    @Test
    public void sizesBecomePixelsAt300Dpi() {
        assertEquals(472, CountryAdapter.toPixels(4, "cm"));
        assertEquals(600, CountryAdapter.toPixels(2, "in"));
        assertEquals(477, CountryAdapter.toPixels(477, "px"));
    }
}
