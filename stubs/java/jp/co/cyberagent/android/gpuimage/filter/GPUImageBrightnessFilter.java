// Stand-in for GPUImage 2.1.0's GPUImageBrightnessFilter (needs OpenGL ES 2.0): keeps its brightness value, draws nothing.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageBrightnessFilter extends GPUImageFilter {

    private float brightness;

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }
}
