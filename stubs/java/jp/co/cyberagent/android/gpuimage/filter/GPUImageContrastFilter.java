// Stand-in for GPUImage 2.1.0's GPUImageContrastFilter (needs OpenGL ES 2.0): keeps its contrast value, draws nothing.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageContrastFilter extends GPUImageFilter {

    private float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }
}
