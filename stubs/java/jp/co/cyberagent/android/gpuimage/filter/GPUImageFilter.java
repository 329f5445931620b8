// Stand-in for GPUImage 2.1.0's GPUImageFilter (needs OpenGL ES 2.0): the plain filter, no shader.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFilter {

    public GPUImageFilter() {
    }
}
