/*
 * Full-screen image adjustment screen for brightness, contrast, saturation, hue, sharpen and
 * vignette. It loads the image named by the "srcUri" argument into a GPUImageView, starts with
 * brightness, and drives the chosen filter's strength from one seek bar through a FilterAdjuster.
 * A SaveTask renders the filtered bitmap off the UI thread and saves it to MediaStore on Android Q
 * and later, or to a fixed PNG file before Q. It then reloads the saved image into the view and
 * either stays open or hands the result to the AdjustListener and removes itself.
 */
package app.adjust;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.config.AppPaths;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.gardanix.passportphotomaker.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import imaging.BitmapSaver;
import imaging.FilterHelper;

@SuppressWarnings("ALL")
public class AdjustFragment extends PhotoFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public AppCompatSeekBar seekBar;
    public TextView brightnessText;
    public TextView contrastText;
    public TextView saturationText;
    public TextView hueText;
    public TextView sharpenText;
    public TextView vignetteText;
    public TextView doneText;
    public ImageView clearImage, adjustDoneImage, adjustBackImage;
    public RelativeLayout adjustLayout;
    public GPUImageFilter currentFilter;
    public FilterHelper.FilterAdjuster filterAdjuster;
    /**
     * Seek bar maximum handed to applyFilter for the current tool, which starts the bar at half of
     * it.
     */
    public int intensity = 100;
    public AdjustListener listener;
    public String srcPath;
    /**
     * Fixed name, so each pre-Q save overwrites the same PNG in the app folder.
     */
    public final String tempName = "imagetemp";
    /**
     * Only one of these is set at a time; either one makes onProgressChanged shift the bar value
     * by 25.
     */
    public boolean brightnessSelected, contrastSelected;
    public KProgressHUD progressHud;
    public GPUImageView gpuImageView;
    public Context context;
    /**
     * True for the img_done button, which keeps the fragment open after saving; false for
     * img_adjust_done, which returns the result and closes.
     */
    public boolean doneRequested;
    /**
     * Image source for the GPUImageView; SaveTask replaces it with the saved image so later edits
     * start from the saved result.
     */
    public Uri outputUri;
    public String resultPath;
    public Bitmap bitmap;
    public ArrayList<Uri> uriList = null;


    /**
     * Initial tool when the view is created; the contrast flag is still false on a fresh fragment,
     * so it is not cleared here.
     */
    public final void applyBrightness() {
        brightnessSelected = true;
        intensity = 50;
        applyFilter(FilterHelper.getFilter(context, FilterHelper.FilterType.BRIGHTNESS), intensity);
    }

    @Override
    public void onClick(View view) {
        // Resetting the maximum and both flags first means only the tapped tool's settings survive
        // this call.
        intensity = 100;
        brightnessSelected = false;
        contrastSelected = false;
        int id = view.getId();
        if (id == R.id.text_brightness) {
            brightnessSelected = true;
            // Brightness uses a bar of 0..50 that starts at 25, which onProgressChanged turns into
            // 50.
            intensity = 50;
            applyFilter(FilterHelper.getFilter(context, FilterHelper.FilterType.BRIGHTNESS), intensity);
        } else if (id == R.id.text_contrast) {
            contrastSelected = true;
            // Contrast uses a bar of 0..75 that starts at 37, which onProgressChanged turns into
            // 62.
            intensity = 75;
            applyFilter(FilterHelper.getFilter(context, FilterHelper.FilterType.CONTRAST), intensity);
        } else if (id == R.id.text_saturation) {
            applyFilter(FilterHelper.getFilter(context, FilterHelper.FilterType.SATURATION), intensity);
        } else if (id == R.id.text_hue) {
            applyFilter(FilterHelper.getFilter(context, FilterHelper.FilterType.HUE), intensity);
        } else if (id == R.id.text_sharpen) {
            applyFilter(FilterHelper.getFilter(context, FilterHelper.FilterType.SHARPEN), intensity);
        } else if (id == R.id.text_vignette) {
            intensity = 50;
            applyFilter(FilterHelper.getFilter(context, FilterHelper.FilterType.VIGNETTE), intensity);
        } else if (id == R.id.img_done) {
            doneRequested = true;
            new SaveTask().execute();
        } else if (id == R.id.img_adjust_back) {
            closeFragment();
        } else if (id == R.id.img_adjust_done) {
            doneRequested = false;
            new SaveTask().execute();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        Log.d("progress value : ", "" + value);
        // Brightness and contrast use a range shifted by 25
        if (brightnessSelected) value += 25;
        else if (contrastSelected) value += 25;
        if (filterAdjuster != null) {
            // The adjuster is null until applyFilter first installs a filter, so early bar changes
            // only trigger a re-render.
            filterAdjuster.setIntensity(value);
        }
        gpuImageView.requestRender();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private boolean onKeyBack(View v, int keyCode, KeyEvent event) {
        // Handles only the key-up of Back, so the press is not acted on twice; other keys return
        // false and pass on.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) listener.onCancel();
            getActivity().getSupportFragmentManager().beginTransaction().remove(AdjustFragment.this).commit();
            return true;
        } else {
            return false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adjust, container, false);
        seekBar = view.findViewById(R.id.adjust_seekbar);
        brightnessText = view.findViewById(R.id.text_brightness);
        contrastText = view.findViewById(R.id.text_contrast);
        saturationText = view.findViewById(R.id.text_saturation);
        hueText = view.findViewById(R.id.text_hue);
        sharpenText = view.findViewById(R.id.text_sharpen);
        vignetteText = view.findViewById(R.id.text_vignette);
        doneText = view.findViewById(R.id.img_done);
        clearImage = view.findViewById(R.id.img_clear);
        adjustDoneImage = view.findViewById(R.id.img_adjust_done);
        adjustBackImage = view.findViewById(R.id.img_adjust_back);
        adjustLayout = view.findViewById(R.id.adjustLayout);
        gpuImageView = view.findViewById(R.id.gpuimage);
        // Kept as a field because filter creation and saving read it later.
        context = getActivity();
        uriList = new ArrayList<>();
        progressHud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        srcPath = this.getArguments().getString("srcPath");
        // This Uri, not srcPath, is what the view displays; on Q and later it is also what gets
        // decoded.
        outputUri = Uri.parse(this.getArguments().getString("srcUri"));
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    // From Q on, the image is read through the content resolver, because a direct
                    // path read is not used there.
                    ParcelFileDescriptor parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(outputUri, "r");
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                    bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, bmpFactoryOptions);
                    parcelFileDescriptor.close();
                    Log.e("TAG", " croped img  Width:" + bitmap.getWidth() + "   Height:" + bitmap.getHeight());

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                bitmap = BitmapFactory.decodeFile(srcPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        if (outputUri != null && bitmap != null) {
            // The decoded bitmap serves only to measure the aspect ratio and is recycled right
            // away. Example: 600x800 gives 0.75. The view then loads its own copy from the Uri.
            float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            recycleBitmap(bitmap);
            gpuImageView.setImage(outputUri);
            gpuImageView.setRatio(aspectRatio);
        } else closeFragment();
        brightnessText.setOnClickListener(this);
        contrastText.setOnClickListener(this);
        saturationText.setOnClickListener(this);
        hueText.setOnClickListener(this);
        sharpenText.setOnClickListener(this);
        vignetteText.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        doneText.setOnClickListener(this);
        clearImage.setOnClickListener(this);
        adjustDoneImage.setOnClickListener(this);
        adjustBackImage.setOnClickListener(this);
        applyBrightness();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view must be focusable and focused to receive key events, which routes Back through
        // onKeyBack while this fragment is resumed.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(this::onKeyBack);
    }

    public final void dismissProgress() {
        progressHud.dismiss();
    }

    public void closeFragment() {
        // Notifies the listener before removal; exceptions from an activity that is gone are
        // caught and logged.
        if (listener != null) listener.onCancel();
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(AdjustFragment.this).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(AdjustListener listener) {
        this.listener = listener;
    }

    public final void returnResult(String path) {
        if (listener != null) listener.onResult(path);
        // Unlike closeFragment, this removal is not wrapped in a try, so it needs an attached
        // activity.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    public final void showProgressDialog() {
        // Not cancellable, so the user cannot dismiss it while a save is running.
        progressHud.setCancellable(false);
        progressHud.setLabel("Please wait...");
        progressHud.setDetailsLabel("");
        progressHud.show();
    }

    @SuppressLint("StaticFieldLeak")
    public class SaveTask extends AsyncTask<Void, Void, Uri> {

        public Bitmap resultBitmap;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public Uri doInBackground(Void... voids) {
            try {
                // Renders the image through the current filter at full resolution; any failure
                // leaves resultBitmap null and the task returns null.
                resultBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
            } catch (NullPointerException e) {
                e.printStackTrace();
                resultBitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
                resultBitmap = null;
            }
            try {
                if (resultBitmap != null) {
                    Log.e("TAG", " filters img  Width:" + resultBitmap.getWidth() + "   Height:" + resultBitmap.getHeight());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Assigning outputUri, on both branches, makes onPostExecute reload the
                        // newly saved image instead of the original.
                        return outputUri = BitmapSaver.saveToMediaStore(AppPaths.appFolderName, resultBitmap, "imageAdjust" + System.currentTimeMillis(), getActivity());
                    } else {
                        // saveBitmap recycles resultBitmap. If it returns null, new File(null)
                        // throws a NullPointerException, which the catch below turns into a null
                        // result.
                        String path = saveBitmap(getActivity(), tempName, 100, resultBitmap);
                        // The view reloads through a file Uri; the listener gets the plain path.
                        outputUri = Uri.fromFile(new File(path));
                        return Uri.parse(path);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // Reached only when rendering produced no bitmap.
            return null;
        }

        @Override
        public void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            try {
                // On Q and later this is a content Uri string; before Q it is a plain file path.
                resultPath = uri == null ? null : String.valueOf(uri);
                dismissProgress();
                // Hides the tool panel; tapping any tool shows it again through applyFilter.
                adjustLayout.setVisibility(View.INVISIBLE);
                // Reloads the saved image and resets to a plain GPUImageFilter, so later adjustments
                // build on the saved result rather than stacking on the old filter.
                gpuImageView.setImage(outputUri);
                applyFilter(new GPUImageFilter(), intensity);
                // With doneRequested set, the fragment stays open on the reloaded image. Otherwise
                // a saved result is returned, and a failed save cancels.
                if (!doneRequested)
                    if (resultPath != null) {
                        recycleBitmap(bitmap);
                        returnResult(resultPath);
                    } else closeFragment();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface AdjustListener {

        /**
         * Receives a content Uri string on Q and later, or a file path before Q.
         */
        void onResult(String newPath);

        /**
         * Called on Back, on a failed load or save, and from the back button.
         */
        void onCancel();

    }

    /**
     * Always resets the bar to max/2 and shows the panel. The filter and its adjuster are replaced
     * only when none is set or when the new filter's runtime class differs. Tapping the same tool
     * again keeps the current filter and just re-centres the bar.
     */
    public final void applyFilter(GPUImageFilter filter, int max) {
        adjustLayout.setVisibility(View.VISIBLE);
        seekBar.setMax(max);
        seekBar.setProgress(max / 2);
        // Only swap the filter when none is set or its type changes
        if (currentFilter == null || (filter != null && !currentFilter.getClass().equals(filter.getClass()))) {
            currentFilter = filter;
            gpuImageView.setFilter(currentFilter);
            filterAdjuster = new FilterHelper.FilterAdjuster(currentFilter);
            // A new adjuster starts at the bar maximum, not at the centred bar value.
            filterAdjuster.setIntensity(max);
        }
        gpuImageView.requestRender();
    }
}
