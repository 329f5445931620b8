// Stand-in for GPUImage 2.1.0's GPUImageHueFilter (needs OpenGL ES 2.0): keeps its hue value, draws nothing.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageHueFilter extends GPUImageFilter {

    private float hue;

    public GPUImageHueFilter(float hue) {
        this.hue = hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }
}
