// Stand-in for GPUImage 2.1.0's GPUImageVignetteFilter (needs OpenGL ES 2.0): keeps its start, draws nothing.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageVignetteFilter extends GPUImageFilter {

    private float vignetteStart = 0.3f;

    public void setVignetteStart(float vignetteStart) {
        this.vignetteStart = vignetteStart;
    }
}
