/*
 * Base fragment for the photo screens. It caches screen size and four theme colours in onCreate
 * and provides helpers to recycle bitmaps and to write a bitmap as a PNG into the app folder on
 * external storage.
 */
package app.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.config.AppPaths;

import com.gardanix.passportphotomaker.R;

import androidx.core.content.ContextCompat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoFragment extends Fragment {

    public int screenWidth, screenHeight, maxWidth;
    public int whiteColor, activeColor, categoryDeactiveColor, drawableDeactiveColor;

    /**
     * Does nothing for null or already recycled bitmaps, so callers may pass the same bitmap more
     * than once.
     */
    public void recycleBitmap(@Nullable Bitmap src) {
        try {
            if ((src != null) && (!src.isRecycled())) src.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Writes the bitmap as PNG into the app folder and recycles it afterwards
    public String saveBitmap(Context context, String name, int quality, Bitmap bmp) {
        // Target path is external storage root, then the app folder, then the name plus ".png".
        // Example: name "imagetemp" yields .../<appFolderName>/imagetemp.png.
        String path = String.valueOf(Environment.getExternalStorageDirectory());
        File folder = new File(path + File.separator + AppPaths.appFolderName + File.separator);
        folder.mkdirs();
        String filePath = null;
        try {
            filePath = path + File.separator + AppPaths.appFolderName + File.separator + name + ".png";
            File file = new File(filePath);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // An existing file is deleted and recreated, so each save with the same name
                // overwrites the last one.
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            FileOutputStream fOut = new FileOutputStream(file);
            BufferedOutputStream out = new BufferedOutputStream(fOut);
            try {
                // PNG is lossless, so the quality argument has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, quality, out);
                out.flush();
            } catch (NullPointerException e) {
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Any failure to open or write the file returns null instead of a path.
            return null;
        } finally {
            // Runs on every exit, so the caller's bitmap is always recycled and must not be used
            // after this call.
            if ((bmp != null) && (!bmp.isRecycled())) bmp.recycle();
        }
        return filePath;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        // Needs an attached activity; maxWidth is simply set to the screen width.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        maxWidth = metrics.widthPixels;
        whiteColor = ContextCompat.getColor(getActivity(), R.color.white);
        activeColor = ContextCompat.getColor(getActivity(), R.color.activeColor);
        categoryDeactiveColor = ContextCompat.getColor(getActivity(), R.color.categoryDeactiveColor);
        drawableDeactiveColor = ContextCompat.getColor(getActivity(), R.color.drawableDeactiveColor);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Defers to the default Fragment view; AdjustFragment inflates its own layout instead.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
