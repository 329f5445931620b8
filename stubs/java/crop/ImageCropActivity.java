// Stand-in for the uCrop-style crop screen (not served here): cuts the centred region of the asked ratio, scales it down to the maximum size and writes it.
package crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(ImageCropper.EXTRA_OUTPUT);
        try {
            Bitmap cropped = crop(intent);
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                boolean png = output.getPath() != null && output.getPath().toLowerCase().endsWith(".png");
                cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(ImageCropper.EXTRA_OUTPUT, output));
        } catch (IOException | RuntimeException e) {
            setResult(ImageCropper.RESULT_ERROR, new Intent().putExtra(ImageCropper.EXTRA_ERROR, e));
        }
        finish();
    }

    private Bitmap crop(Intent intent) throws IOException {
        Uri input = intent.getParcelableExtra(ImageCropper.EXTRA_INPUT);
        Bitmap source;
        try (InputStream in = getContentResolver().openInputStream(input)) {
            source = BitmapFactory.decodeStream(in);
        }
        if (source == null) {
            throw new IOException("Cannot decode " + input);
        }
        // Without withAspectRatio, both ratios default to the source's own size, so the whole
        // image is kept. uCrop instead lets the user pick the crop on screen.
        float ratioX = intent.getFloatExtra(ImageCropper.EXTRA_RATIO_X, source.getWidth());
        float ratioY = intent.getFloatExtra(ImageCropper.EXTRA_RATIO_Y, source.getHeight());
        int width = source.getWidth();
        int height = Math.round(width * ratioY / ratioX);
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = Math.round(height * ratioX / ratioY);
        }
        Bitmap region = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        int maxWidth = intent.getIntExtra(ImageCropper.EXTRA_MAX_WIDTH, width);
        int maxHeight = intent.getIntExtra(ImageCropper.EXTRA_MAX_HEIGHT, height);
        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        if (scale < 1f) {
            region = Bitmap.createScaledBitmap(region, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        }
        return region;
    }
}
