// Stand-in for GPUImage 2.1.0's GPUImageSaturationFilter (needs OpenGL ES 2.0): keeps its saturation value, draws nothing.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageSaturationFilter extends GPUImageFilter {

    private float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
}
