/*
 * Decodes an image from a file path or content uri, runs it through a BitmapProcessor at the
 * processor's target size, and uses the processed output as an alpha mask over the decoded image,
 * all off the main thread as an AsyncTaskLoader. loadInBackground drives the path:
 * decodeSampledBitmap, BitmapScaler, the processor, BitmapCropper crop and resize, then
 * maskWithBitmap. Along the way it posts the decoded dimensions as an ImageDimen on the default
 * EventBus. The constructor sets path, uri and metrics, and only loadInBackground reads them.
 */
package app.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import com.gardanix.passportphotomaker.R;

import java.io.IOException;

import processing.BitmapProcessor;
import processing.BitmapScaler;
import processing.ProcessorFactory;

import bitmaps.BitmapCropper;

import logging.Logger;

import org.greenrobot.eventbus.EventBus;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Crop and mask with the bitmap pointed by given uri.
 */
public class CropLoader extends AsyncTaskLoader<BitmapResult> {
    public DisplayMetrics metrics;
    public String path;
    public Uri uri;

    /**
     * Doubles a power-of-two factor while both half dimensions divided by it still reach the
     * request. For example, 4000x3000 with a 1000x700 request gives halves 2000x1500; the checks
     * at factors 1 and 2 pass, and the check at 4 fails (375 < 700). So 4 is returned and the
     * decode is about 1000x750. An image no larger than the request in either side returns 1.
     */
    public static int computeInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Returns null for a null or empty path even on Q and later, where the decode itself reads
     * only uri.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight,
                                      Context context, Uri uri) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        Bitmap result = null;

        // From Q on, the content uri is decoded with default options, so reqWidth and reqHeight
        // are not applied. When the uri cannot be opened the result stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ParcelFileDescriptor pfd  = context
                        .getContentResolver()
                        .openFileDescriptor(uri, "r");
                result = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(),
                        null, new BitmapFactory.Options());
                pfd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // The request is the screen size passed from loadInBackground, so sampling only kicks
            // in when the source is at least twice the screen in both sides.
            options.inSampleSize = computeInSampleSize(options, reqWidth, reqHeight);
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            result = BitmapFactory.decodeFile(path, options);
        }

        return result;
    }

    public CropLoader(Context context, String path, Uri uri, DisplayMetrics displayMetrics) {
        super(context);
        metrics = displayMetrics;
        this.path = path;
        this.uri = uri;
    }

    /**
     * Draws src, then the mask with DST_IN, so covered pixels keep src's color scaled by the
     * mask's alpha. The mask is drawn unscaled at the origin, which is why loadInBackground
     * resizes it to the decoded size first. A null input or a zero-sized src returns null.
     */
    public final Bitmap maskWithBitmap(Bitmap src, Bitmap mask) {
        if ((null == src) || (null == mask)) {
            return null;
        }

        int width = src.getWidth();
        int height = src.getHeight();

        if ((width <= 0) || (height <= 0)) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        canvas.drawBitmap(src, 0f, 0f, null);
        canvas.drawBitmap(mask, 0f, 0f, paint);
        paint.setXfermode(null);

        return bitmap;
    }

    @Nullable
    @Override
    public BitmapResult loadInBackground() {
        Context context = getContext();

        if (null == context) {
            return null;
        }

        Resources resources = context.getResources();

        if (null == resources) {
            return null;
        }

        if (null == path) {
            return null;
        }

        // init runs on every load, before the processor's target size is read.
        BitmapProcessor processor = ProcessorFactory.getProcessor();
        processor.init(context);
        Bitmap bitmap = decodeSampledBitmap(path, metrics.widthPixels, metrics.heightPixels,
                                            context, uri);

        if (null == bitmap) {
            return null;
        }

        int actual_width = bitmap.getWidth();
        int actual_height = bitmap.getHeight();
        Logger.e("decoded file dimen: [%d x %d]", actual_width, actual_height);
        // The event carries the decoded size, which before Q can be smaller than the source
        // because of sampling. It is keyed by the path parsed as a uri, not by the uri field.
        EventBus.getDefault().post(new ImageDimen(Uri.parse(path), actual_width, actual_height));
        // Scales so the longer side equals the target size. A 1000x750 decode with target 512
        // gives ratio 0.512 and 512x384; a smaller decode is scaled up.
        float ratio = (float) processor.getTargetSize() /
            Math.max(bitmap.getWidth(), bitmap.getHeight());

        int resize_width = Math.round(actual_width * ratio);
        int resize_height = Math.round(actual_height * ratio);

        Logger.e("resize bitmap: ratio = %f, [%d x %d] -> [%d x %d]",
                ratio, actual_width, actual_height,
                resize_width, resize_height);
        Bitmap processed = BitmapScaler.scale(bitmap, resize_width, resize_height);
        processed = processor.process(processed);
        BitmapResult result;

        // The processor's output can differ in size from its input, so the centered resize_width x
        // resize_height region is cut out, with offsets of half the surplus. For example, a
        // 512x512 output gives offset_y 64 for 512x384. That region is then stretched back to the
        // decoded size to serve as the mask.
        if (null != processed) {
            int offset_x = (processed.getWidth() - resize_width) / 2;
            int offset_y = (processed.getHeight() - resize_height) / 2;
            processed = BitmapCropper.crop(processed, offset_x, offset_y,
                    resize_width, resize_height);
            processed = BitmapCropper.resize(processed, actual_width, actual_height);
            Bitmap masked = maskWithBitmap(bitmap, processed);
            result = new BitmapResult(R.string.label_cropped, masked);
        } else {
            // A failed process step still yields a result with the cropped label but a null
            // bitmap; only earlier failures make the loader return null.
            result = new BitmapResult(R.string.label_cropped, null);
        }

        return result;
    }
}
