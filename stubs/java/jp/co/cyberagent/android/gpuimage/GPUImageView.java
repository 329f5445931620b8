// Stand-in for GPUImage 2.1.0's GPUImageView (needs OpenGL ES 2.0): an ImageView that shows the decoded image, keeping the ratio.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageView extends ImageView {

    private final GPUImage gpuImage;
    private float ratio = 0f;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new GPUImage(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Decodes the image at the Uri and shows it. */
    public void setImage(Uri uri) {
        // This decodes at once on the calling thread, unlike GPUImage, which loads a Uri in a
        // background task.
        Bitmap bitmap = null;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("GPUImageView", "cannot load " + uri, e);
        }
        setImage(bitmap);
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        setImageBitmap(bitmap);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setFilter(GPUImageFilter filter) {
        // The filter is kept but never drawn, so the view keeps showing the unfiltered bitmap,
        // where GPUImageView renders the filter.
        gpuImage.setFilter(filter);
        requestRender();
    }

    public void requestRender() {
        invalidate();
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0f) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            if (width > 0 && height > 0) {
                if (width / ratio <= height) height = Math.round(width / ratio);
                else width = Math.round(height * ratio);
                setMeasuredDimension(width, height);
            }
        }
    }
}
