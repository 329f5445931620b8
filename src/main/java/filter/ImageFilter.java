package filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The plain filter: shows the image unchanged. The adjust screen installs it after a save so
 * later adjustments start from the saved result.
 */
public class ImageFilter extends GPUImageFilter {
}
