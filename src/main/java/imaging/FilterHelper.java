/*
 * getFilter creates each adjust tool's GPUImage filter at a neutral start value. FilterAdjuster
 * later changes that same filter instance from a 0..100 seek bar value, choosing the setter by the
 * filter's concrete class. range maps the percentage linearly between a start and an end, which
 * may come in either order.
 */
package imaging;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Builds the GPUImage filter of each adjust tool, and maps the seek bar's 0..100 onto the
 * filter's own range.
 */
public class FilterHelper {

    public enum FilterType {
        BRIGHTNESS, CONTRAST, SATURATION, HUE, SHARPEN, VIGNETTE
    }

    public static GPUImageFilter getFilter(Context context, FilterType type) {
        // Each start value equals what setIntensity gives at 50: brightness 0, contrast 1,
        // saturation 1, hue 180 and sharpness 0.
        switch (type) {
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(0.0f);
            case CONTRAST:
                return new GPUImageContrastFilter(1.0f);
            case SATURATION:
                return new GPUImageSaturationFilter(1.0f);
            case HUE:
                return new GPUImageHueFilter(180.0f);
            case SHARPEN:
                return new GPUImageSharpenFilter(0.0f);
            case VIGNETTE:
                // Vignette keeps the library's default parameters until setIntensity sets its
                // start.
                return new GPUImageVignetteFilter();
            default:
                // Any other type gets the plain pass-through filter, which setIntensity leaves
                // alone.
                return new GPUImageFilter();
        }
    }

    /**
     * 50 is the neutral value of brightness, contrast, saturation and sharpness; vignette grows
     * from none at 0. A filter with no adjustable value ignores the intensity.
     */
    public static class FilterAdjuster {

        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        public void setIntensity(int percentage) {
            // Each branch maps 0..100 onto that filter's own range. For example, brightness 25
            // gives -1 + 2 * 25 / 100 = -0.5, contrast 75 gives 1.5 and sharpness 25 gives -2.
            if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1.0f, 1.0f));
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) filter).setHue(range(percentage, 0.0f, 360.0f));
            } else if (filter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -4.0f, 4.0f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 1.0f, 0.0f));
            }
        }

        /**
         * Ends may be reversed: vignette start runs from 1 at 0 down to 0 at 100, so 30 gives 1 +
         * (0 - 1) * 0.3 = 0.7. Inputs outside 0..100 are not clamped and go past the ends.
         */
        private static float range(int percentage, float start, float end) {
            return start + (end - start) * percentage / 100.0f;
        }
    }
}
