/*
 * Turns one captured or picked photo into a cropped, adjusted image and hands it to
 * PreviewActivity. onCreate either runs LoadImageTask, which decodes ImagePath1, straightens it,
 * optionally square-crops and mirrors it, then saves it, or decodes ImagePath directly. The rotate
 * and flip buttons then replace currentBitmap, and the done button runs SaveImageTask, which
 * writes the bitmap and then calls startCrop. The crop result returns through onActivityResult
 * into the adjust fragment, whose onResult callback opens the preview. currentBitmap, imagePath
 * and imageUri are the shared state each step reads and rewrites, and onBackPressed deletes the
 * temporary copies this flow created.
 */
package com.gardanix.passportphotomaker.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.gardanix.passportphotomaker.R;
import com.gardanix.passportphotomaker.utils.PassportMakerApplication;

import app.adjust.AdjustFragment;
import app.ads.AdsHelper;
import bitmap.BitmapConverter;
import app.config.AppPaths;
import app.config.FileRemover;
import app.config.FlipXAnimation;
import app.config.FlipYAnimation;
import crop.ImageCropper;
import imaging.BitmapSaver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Implements AdjustFragment.AdjustListener, so the adjust fragment shown by showScreen reports
 * back through onCancel and onResult.
 */
public class ImageOrientation extends AppCompatActivity implements AdjustFragment.AdjustListener {

    public Context context;

    /**
     * currentBitmap is the image the buttons edit and saveCurrentBitmap writes; originalBitmap,
     * resultBitmap and the rotated, cropped and flipped fields are LoadImageTask intermediates
     * whose references are dropped once the result is shown.
     */
    public Bitmap originalBitmap,currentBitmap,resultBitmap,Newbitmap;
    public ImageView capImage;
    public TextView doneView;
    public FrameLayout edit_fragment_layout2;
    /**
     * width and height come from the intent (default 20) and cap the crop output size; flag 1
     * requests a centered square crop on load and 0 keeps the full frame; rotation is in degrees;
     * cameraId 1 selects the 270-degree upright turn and a mirror on load.
     */
    public int width, height,size,rotation,cameraId,flag=0;
    /**
     * Aspect ratio Ratio1:Ratio2 is passed to the cropper, 1:1 when the intent carries neither
     * extra.
     */
    public int Ratio1, Ratio2;
    /**
     * Points at the latest saved copy: a MediaStore or file URI after saving, the cropper output
     * after cropping, and the adjust result after onResult.
     */
    public Uri imageUri;
    public Bitmap rotatedBitmap;
    public Bitmap croppedBitmap;
    public Bitmap flippedBitmap;
    public int activeColor;
    public int deactiveColor;
    /**
     * Fixed output path set by startCrop; onBackPressed deletes it below Q.
     */
    public String CropedImagePath;
    public DisplayMetrics dm;
    public FileRemover fileRemover;
    public AdsHelper adTracker;

    public InterstitialAd interstitialAd;
    public RelativeLayout rl_main;
    public SharedPreferences prefs;

    public int Api_level;

    public boolean isFromPath;

    public long time = 0;

    /**
     * imagePath is the file path the cropper and adjust fragment read; ImagePath and ImagePath1
     * hold the raw intent extras that pick the load route.
     */
    public String imagePath, ImagePath, ImagePath1;

    public String resltUri;

    /**
     * Subfolder name given to BitmapSaver.saveToFile on devices below Q.
     */
    public final String DIRECTORY_NAME = "imagetemp";

    /**
     * MediaStore entries inserted by this activity from Q on; onBackPressed deletes each of them.
     */
    public ArrayList<Uri> createdUris;

    /**
     * Last screen passed to showScreen; its enum name doubles as the back stack entry name
     * searched there.
     */
    public ScreenList screen = ScreenList.ADJUST;

    public Fragment adjustFragment;

    // Launcher for system delete confirmations
    public final ActivityResultLauncher<IntentSenderRequest> deleteRequestLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> onDeleteResult(result));

    /**
     * Used by showScreen for every fragment lookup and transaction.
     */
    public FragmentManager fragmentManager = getSupportFragmentManager();

    /**
     * Set by the done button and cleared 2000 ms later, so repeated taps within two seconds start
     * only one SaveImageTask.
     */
    public Boolean busy = false;

    /**
     * showScreen handles only ADJUST; passing FILTERS makes it throw IllegalStateException.
     */
    public static enum ScreenList { ADJUST, FILTERS }

    /**
     * Receives the result of deleteRequestLauncher; only RESULT_OK shows a toast, and a cancelled
     * request is silent.
     */
    private void onDeleteResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Toast.makeText(this, "deleted", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reads the intent extras, picks the load route, wires the four edit buttons and the done
     * button, and loads an interstitial when the preference allows it.
     */
    @SuppressLint("WrongThread")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orientation);
        PassportMakerApplication.adShowAllowed= true;
        context = this;
        adTracker = new AdsHelper(this);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        capImage = findViewById(R.id.cap_image);
        doneView = findViewById(R.id.done_new);
        edit_fragment_layout2 = findViewById(R.id.edit_fragment_layout2);
        createdUris = new ArrayList<>();
        fileRemover = new FileRemover();
        TextView flipH = findViewById(R.id.flip_x);
        TextView flipV = findViewById(R.id.flip_y);
        TextView rotateL = findViewById(R.id.rotate_left);
        TextView rotateR = findViewById(R.id.rotate_right);
        Api_level = Build.VERSION.SDK_INT;
        rl_main = findViewById(R.id.LinearLayout01);
        Intent data = getIntent();
        // Defaults of 20 and 1:1 apply when the caller omits these extras.
        width = data.getIntExtra("width", 20);
        height = data.getIntExtra("height", 20);

        Ratio1 = data.getIntExtra("ratio1", 1);
        Ratio2 = data.getIntExtra("ratio2", 1);

        ImagePath1 = data.getStringExtra("ImagePath1");
        ImagePath = data.getStringExtra("ImagePath");

        // Because the fields start at 0, assigning only non-zero extras gives the same values as
        // reading them directly; for example a flag extra of 1 sets flag to 1, and a missing one
        // leaves it 0.
        if (data.getIntExtra("flag", 0) != 0) {
            flag = data.getIntExtra("flag", 0);
        }
        if (data.getIntExtra("rotation", 0) != 0) {
            rotation = data.getIntExtra("rotation", 0);
        }
        if (data.getIntExtra("cameraId", 0) != 0) {
            cameraId = data.getIntExtra("cameraId", 0);
        }




        activeColor = getResources().getColor(R.color.activeColor);
        deactiveColor = getResources().getColor(R.color.deactiveColor);

        // ImagePath1 takes the camera route: decode, rotate, crop and mirror off the main thread.
        // Otherwise ImagePath is decoded directly here with no rotation or crop, and currentBitmap is
        // null if it cannot be decoded.
        if (ImagePath1 != null) {
            try {
                // Runs from the main thread, so onPreExecute shows the blocking dialog before
                // decoding starts; the catch covers only this call.
                new LoadImageTask(context).execute();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

        } else {
            imagePath = ImagePath;
            imageUri = Uri.parse(ImagePath);
            currentBitmap = BitmapFactory.decodeFile(ImagePath);
            capImage.setImageBitmap(currentBitmap);
        }

        // No null check is needed here because rotateBitmap returns null for a null source; each
        // press makes a new bitmap turned 90 degrees counterclockwise, swapping width and height.
        rotateL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                currentBitmap = rotateBitmap(currentBitmap, -90);
                capImage.setImageBitmap(currentBitmap);
            }
        });

        rotateR.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (currentBitmap != null) {
                    currentBitmap = rotateBitmap(currentBitmap, 90);
                    capImage.setImageBitmap(currentBitmap);
                }
            }
        });

        flipH.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                flipHorizontal();
            }
        });

        flipV.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                flipVertical();
            }
        });

        // Starts the save-then-crop sequence; every other edit must be finished before this,
        // because SaveImageTask reads currentBitmap as it is at that moment.
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                busy = true;
                // Clears busy after two seconds whether or not the save has finished; the task's
                // own dialog is not cancelable and blocks input meanwhile.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;
                    }
                }, 2000);
                new SaveImageTask().execute();
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing "inter_orientation" value counts as "1", so the ad loads unless another value
        // is stored; onActivityResult repeats the same check before showing it.
        if (prefs.getString("inter_orientation", "1").equalsIgnoreCase("1")) {
            loadInterstitialAd();
        }
    }

    /**
     * Decodes ImagePath1 in the background behind a blocking dialog and straightens, crops and
     * mirrors it; onPostExecute shows and saves the result, or finishes the activity if nothing
     * could be decoded.
     */
    public class LoadImageTask extends AsyncTask<Void, Bitmap, Bitmap> {
        public Context context;
        public ProgressDialog progressDialog;

        public LoadImageTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog ignores back presses and outside taps, so it stays until onPostExecute
            // dismisses it on either branch.
            progressDialog = new ProgressDialog(ImageOrientation.this);
            progressDialog.setMessage("Please wait..");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }


        @SuppressLint("SuspiciousIndentation")
        @Override
        public Bitmap doInBackground(Void... params) {


            // These options reach only the pre-Q decodeFile call; decodeStream below is called
            // without them.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // From Q on, ImagePath1 is parsed as a content URI and read through the
            // ContentResolver; if opening fails, the stream stays null, decodeStream returns null,
            // and the task returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                InputStream is = null;
                try {
                    is = ImageOrientation.this.context.getContentResolver().openInputStream(Uri.parse(ImagePath1));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                originalBitmap = BitmapFactory.decodeStream(is);
                if (is!=null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }}
            }
            else {
                originalBitmap = BitmapFactory.decodeFile(ImagePath1, options);
            }
            if (originalBitmap != null) {
                // Undo the device rotation recorded when the photo was taken
                if (rotation > 315 || rotation <= 45) {
                    // Within the upright range, the camera decides the turn: 270 degrees when
                    // cameraId is 1, 90 otherwise.
                    if (cameraId == 1) {
                        rotatedBitmap = rotateBitmap(originalBitmap, 270);
                    } else {
                        rotatedBitmap = rotateBitmap(originalBitmap, 90);
                    }
                } else {
                    // Each range excludes its lower bound: 90 gives 180, 180 gives 270, and 270
                    // gives 0, a plain copy; values at or below 45, including negatives, and above
                    // 315 were already caught above.
                    if (rotation > 45 && rotation <= 135) {
                        rotatedBitmap = rotateBitmap(originalBitmap, 180);
                    } else if (rotation > 135 && rotation <= 225) {
                        rotatedBitmap = rotateBitmap(originalBitmap, 270);
                    } else if (rotation > 225 && rotation <= 315) {
                        rotatedBitmap = rotateBitmap(originalBitmap, 0);
                    }
                }

                if (rotatedBitmap != null) {
                    // DENSITY_NONE stops display-density scaling when drawn; sizes are read after
                    // rotation, so a 4000x3000 photo turned 90 degrees measures 3000x4000 here.
                    rotatedBitmap.setDensity(Bitmap.DENSITY_NONE);
                    int bitmapWidth = rotatedBitmap.getWidth();
                    int bitmapHeight = rotatedBitmap.getHeight();

                    // flag 1 cuts a centered square of the short side: 4000x3000 starts at x =
                    // (4000-3000)/2 = 500 and keeps 3000x3000; 3000x4000 starts at y = 500.
                    if (flag == 1) {
                        if (bitmapWidth > bitmapHeight) {
                            croppedBitmap = Bitmap.createBitmap(rotatedBitmap, (bitmapWidth - bitmapHeight) / 2, 0, bitmapWidth - (bitmapWidth - bitmapHeight), bitmapHeight);
                        } else {
                            croppedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, (bitmapHeight - bitmapWidth) / 2, bitmapWidth, bitmapHeight - (bitmapHeight - bitmapWidth));
                        }
                    } else if (flag == 0) {
                        // flag 0 keeps the whole frame.
                        croppedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight());
                    }

                    // Mode 2 mirrors the crop left to right; mode 1 passes croppedBitmap through
                    // unchanged.
                    if (cameraId == 1) {
                        flippedBitmap = flipBitmapHorizontal(croppedBitmap, 2);
                    } else {
                        flippedBitmap = flipBitmapHorizontal(croppedBitmap, 1);
                    }

                    resultBitmap = BitmapConverter.convert(flippedBitmap);

                    return resultBitmap;
                } else {
                    // Same crop and mirror steps applied to the unrotated original when
                    // rotatedBitmap is null.
                    Log.i("TAG", "onPostExecute: RotateBitmap fails to rotate");
                    if (originalBitmap != null) {

                        originalBitmap.setDensity(Bitmap.DENSITY_NONE);
                        int bitmapWidth = originalBitmap.getWidth();
                        int bitmapHeight = originalBitmap.getHeight();

                        if (flag == 1) {
                            if (bitmapWidth > bitmapHeight) {
                                croppedBitmap = Bitmap.createBitmap(originalBitmap, (bitmapWidth - bitmapHeight) / 2, 0, bitmapWidth - (bitmapWidth - bitmapHeight), bitmapHeight);
                            } else {
                                croppedBitmap = Bitmap.createBitmap(originalBitmap, 0, (bitmapHeight - bitmapWidth) / 2, bitmapWidth, bitmapHeight - (bitmapHeight - bitmapWidth));
                            }
                        } else if (flag == 0) {
                            croppedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
                        }

                        if (cameraId == 1) {
                            flippedBitmap = flipBitmapHorizontal(croppedBitmap, 2);
                        } else {
                            flippedBitmap = flipBitmapHorizontal(croppedBitmap, 1);
                        }

                        resultBitmap = BitmapConverter.convert(flippedBitmap);

                        return resultBitmap;
                    }
                }
            }
            return null;
        }

        @SuppressLint("WrongThread")
        @Override
        public void onPostExecute(Bitmap bitmap) {
            // currentBitmap is assigned before the null check, so a failed load leaves it null just
            // before the activity finishes.
            currentBitmap = bitmap;
            if (bitmap != null) {
                capImage.setImageBitmap(bitmap);
                // From Q on, the result becomes a new MediaStore entry with a timestamped name and
                // is recorded in createdUris for deletion on back; below Q it is written into
                // imagetemp at quality 100 and imageUri becomes a file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    String fileName = "imageorientationsecond" + System.currentTimeMillis();
                    imageUri = BitmapSaver.saveToMediaStore(AppPaths.appFolderName, bitmap, fileName, ImageOrientation.this.context);
                    createdUris.add(imageUri);

                }

                else{
                    imagePath = BitmapSaver.saveToFile(DIRECTORY_NAME, 100, bitmap, ImageOrientation.this.context);
                    imageUri = Uri.fromFile(new File(imagePath));

                }

                // resultBitmap is the bitmap now held by currentBitmap and the view, so it is only
                // unreferenced; only rotatedBitmap is actually recycled.
                if (resultBitmap != null && !resultBitmap.isRecycled()) {
                    resultBitmap = null;
                }
                if (flippedBitmap != null && !flippedBitmap.isRecycled()) {
                    flippedBitmap = null;
                }
                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    originalBitmap = null;
                }
                if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                    croppedBitmap = null;
                }
                if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
                    rotatedBitmap.recycle();
                    rotatedBitmap = null;
                }
                progressDialog.dismiss();
            } else {
                // A failed decode closes the activity after the toast, returning the user to the
                // caller.
                Toast.makeText(ImageOrientation.this, "There is some problem in capturing the image, try again  ", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                finish();
            }
        }
    }




    /**
     * Animates imageLayout with FlipYAnimation; the bitmap is mirrored left to right when the
     * animation starts but set on the view only when it ends, so the old image stays visible while
     * it turns.
     */
    public final void flipHorizontal() {
        View linearLayout = findViewById(R.id.imageLayout);
        View imageView = findViewById(R.id.cap_image);
        FlipYAnimation flipAnimation = new FlipYAnimation(imageView, imageView);
        linearLayout.startAnimation(flipAnimation);
        flipAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                if (currentBitmap != null) {
                    currentBitmap = flipBitmap(currentBitmap, 2);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                capImage.setImageBitmap(currentBitmap);
            }
        });
    }

    /**
     * Same pattern as flipHorizontal but with FlipXAnimation and mode 1, turning the image upside
     * down.
     */
    public final void flipVertical() {
        View linearLayout = findViewById(R.id.imageLayout);
        View imageView = findViewById(R.id.cap_image);
        FlipXAnimation flipAnimation = new FlipXAnimation(imageView, imageView);
        linearLayout.startAnimation(flipAnimation);
        flipAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                if (currentBitmap != null) {
                    currentBitmap = flipBitmap(currentBitmap, 1);
                }
            }


            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                capImage.setImageBitmap(currentBitmap);
            }
        });
    }



        /**
         * Mode 1 returns the same object, not a copy, and mode 2 returns a left-right mirrored
         * copy; any other mode returns null. LoadImageTask is the only caller in this class.
         */
        public Bitmap flipBitmapHorizontal(Bitmap original, int mode) {
        Bitmap bitmap = null;
        Matrix matrix = new Matrix();

        switch (mode) {
            case 1:
                bitmap = original;
                break;
            case 2:
                matrix.preScale(-1, 1);
                bitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
                break;
        }
        return bitmap;
    }

        /**
         * Mode 1 mirrors top to bottom (scale 1,-1) and mode 2 left to right (scale -1,1); any
         * other mode returns null and leaves the original alone. The source must be non-null
         * because its size is read.
         */
        public Bitmap flipBitmap(Bitmap original, int mode) {
        Bitmap bitmap = null;
        Matrix matrix = new Matrix();

        switch (mode) {
            case 1:
                matrix.preScale(1, -1);
                break;
            case 2:
                matrix.preScale(-1, 1);
                break;
            default:
                return null;
        }
        bitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Rotates about the origin; createBitmap sizes the output to the rotated bounds, so a 400x300
     * bitmap turned 90 or -90 degrees comes back 300x400. A null source gives null rather than an
     * exception.
     */
    public Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        if (source != null) {
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        return null;
    }

    /**
     * Sends imagePath, width and height as extras and imageUri as the intent data; this activity
     * is not finished, so back returns to it.
     */
    public final void openPreview() {
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("width", width);
        intent.putExtra("height", height);

        intent.setData(imageUri);
        startActivity(intent);
    }


        /**
         * true means only that delete returned without throwing, even if no row matched; any
         * Throwable is printed and reported as false.
         */
        public boolean deleteUri(Uri uri) {
        try {
            getContentResolver().delete(uri, null, null);
            Log.d("REMOVED", "remove: " + uri);
            return true;

        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

        /**
         * Looks up the MediaStore row whose DATA column equals filePath and deletes it by content
         * URI; with no row, it deletes the file directly and also passes it to FileRemover with
         * the API level.
         */
        public final void deleteMediaFile(String filePath) {

        String[] projection = {MediaStore.Images.Media._ID};
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = {filePath};
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

        // Only the first matching row is deleted.
        if (cursor.moveToFirst()) {

            int idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            long id = cursor.getLong(idColumnIndex);
            Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

            contentResolver.delete(contentUri, null, null);
        } else {
            File file = new File(filePath);
            file.delete();
            FileRemover fileremove = new FileRemover();
            fileremove.deleteFile(context, filePath, Api_level);
        }
        cursor.close();
    }


    /**
     * The destination name is fixed, so each call overwrites the previous temps.jpg; mkdir creates
     * just one level under getFilesDir. folderName must not be null because equals is called on
     * it.
     */
    public final String copyUriToFile(Uri srcUri, String folderName) {
        File dstFile;
        if (!folderName.equals("")) {
            File subdir = new File(getFilesDir() + "/" + folderName);
            if(!subdir.exists())
                subdir.mkdir();
            dstFile = new File(getFilesDir() + "/" + folderName + "/" + "temps" + ".jpg");
        } else
            dstFile = new File(getFilesDir() + "/" + "temps" + ".jpg");
        try (InputStream inputStream = getContentResolver().openInputStream(srcUri);
             FileOutputStream outputStream = new FileOutputStream(dstFile)) {
            // Copies in 1 KB chunks until read returns -1; try-with-resources closes both streams.
            // Any exception is only logged, and the destination path is still returned.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
        return dstFile.getPath();
    }

    /**
     * The crop output always goes to the same CropedImage.png, in the cache dir from Q on and
     * under AppPaths.appDir below Q. imagePath must already be a file path at this point.
     */
    public final void startCrop() {
        File Path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q on, the crop output goes to the app cache directory, which is created if
            // absent.
            File dir = context.getCacheDir();
            Path = new File(dir.toString());
            if (!Path.exists()) {
                Path.mkdirs();
            }
        } else {
            String path = AppPaths.appDir;
            Path = new File(path);
            if (!Path.exists()) {
                Path.mkdirs();
            }
        }

        CropedImagePath = Path + "/CropedImage.png";
        // imagePath is wrapped as a file URI, so it must be a plain path; from Q on
        // saveCurrentBitmap provides one by copying into getFilesDir.
        Uri sourceUri = Uri.fromFile(new File(imagePath));
        Uri outputUri = Uri.fromFile(new File(CropedImagePath));
        // The result comes back in onActivityResult under ImageCropper.REQUEST_CROP, sized at most
        // width by height.
        ImageCropper.of(sourceUri, outputUri).
                withAspectRatio(Ratio1, Ratio2)
                .withMaxResultSize(width, height)
                .start(this);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }


    /**
     * Saves on a background thread, then calls startCrop on the main thread, so cropping begins
     * only after imagePath and imageUri are set.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog;
        @Override
        public void onPreExecute() {
            progressDialog = ProgressDialog.show(ImageOrientation.this, "","Loading image...");
            progressDialog.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void[] params) {
            saveCurrentBitmap();
            return null;
        }



        @Override
        public void onPostExecute(Void unused) {

            if (progressDialog != null){
                progressDialog.dismiss();
            }
            startCrop();
            super.onPostExecute(unused);
        }
    }


    /**
     * Runs inside SaveImageTask.doInBackground, and currentBitmap must be non-null on both
     * branches. From Q on, the bitmap is inserted into MediaStore, and a private copy at
     * ImagePicScope/temps.jpg becomes imagePath while imageUri keeps the MediaStore URI.
     */
    public final void saveCurrentBitmap() {


            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                String fileName= "imageorientation"+ System.currentTimeMillis();
                imageUri = BitmapSaver.saveToMediaStore(AppPaths.appFolderName,currentBitmap,fileName,context);
                Log.e("check", "uri:" + imageUri.toString() + " path:" + imagePath + " " );
                createdUris.add(imageUri);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    try {
                        imagePath = copyUriToFile(imageUri, "ImagePicScope");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.e("check", "uri:" + imageUri.toString() + " path:" + imagePath + " " );

                }
            else {
                // Below Q, the bitmap is written into imagetemp and imageUri is set to the
                // matching file URI.
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                imagePath = BitmapSaver.saveToFile(DIRECTORY_NAME, 100, currentBitmap, this);
                imageUri = Uri.fromFile(new File(imagePath));
            }

    }

            @Override
            public void onBackPressed() {
                // From Q on, a SecurityException on one selected URI is swallowed, so the
                // remaining URIs are still tried. For createdUris, any exception ends the loop.
                // imageUri is deleted last through deleteUri, which reports failure by returning
                // false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // AppPaths.selectedUris are deleted one by one first; a null list is skipped.
                    if (AppPaths.selectedUris != null) {
                        for (Uri uri : AppPaths.selectedUris) {
                            try {
                                getApplicationContext().getContentResolver().delete(uri, null, null);
                            } catch (SecurityException securityException) {
                            }
                        }


                        Log.d("OnBackPressOrienta", "onBackPressed: " + AppPaths.selectedUris);
                    }
                    if (createdUris != null){
                        try {
                            for (Uri uri1 :createdUris){
                                getApplicationContext().getContentResolver().delete(uri1,null,null);
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                        Log.d("OnBackPressOrienta", "onBackPressed: "+createdUris);
                    }
                    deleteUri(imageUri);
                }
                else{
                    // Below Q, the saved copy and the fixed crop output are removed through
                    // deleteMediaFile, which tries MediaStore first and then the file itself.
                    if (imageUri != null){
                        deleteMediaFile(this.imageUri.getPath());
                    }
                    if (CropedImagePath!= null){
                        deleteMediaFile(this.CropedImagePath);
                    }}

                super.onBackPressed();
            }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A successful crop replaces imageUri and imagePath with the cropper output and opens the
        // adjust screen, then shows the interstitial if one has loaded and the preference allows
        // it.
        if (resultCode == RESULT_OK && requestCode == ImageCropper.REQUEST_CROP) {
            imageUri = ImageCropper.getOutput(result);
            imagePath = imageUri.getPath();
            showScreen(ScreenList.ADJUST);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            if (prefs.getString("inter_orientation", "1").equalsIgnoreCase("1")) {
                if (interstitialAd != null) {
                    interstitialAd.show(ImageOrientation.this);
                }
            }
            System.gc();
        }
        else if (resultCode == ImageCropper.RESULT_ERROR) {
            ImageCropper.handleError(result);
        }
        }

    @Override
    public void onResume() {
        super.onResume();
        // rl_main is made visible again on every resume, including the return from the cropper and
        // preview.
        rl_main.setVisibility(View.VISIBLE);
    }

        /**
         * Shows the adjust fragment in edit_fragment_layout2; imagePath and imageUri must already
         * point at the cropped image, and imageUri must be non-null.
         */
        @SuppressLint("ResourceType")
    public void showScreen(ScreenList screenList) {
        Bundle extraBundle = new Bundle();

        switch (screenList) {
            case ADJUST: {
                // A fragment found here is reused with its earlier arguments; only a newly created
                // one receives the current srcPath, srcUri and this activity as listener.
                adjustFragment = fragmentManager.findFragmentById(R.layout.fragment_adjust);
                if (adjustFragment == null) {
                    adjustFragment = new AdjustFragment();
                    extraBundle.putString("srcPath", imagePath);
                    extraBundle.putString("srcUri", this.imageUri.toString());
                    adjustFragment.setArguments(extraBundle);
                    ((AdjustFragment)adjustFragment).setListener(this);
                }
            }
            break;

            default: {
                throw new IllegalStateException("Unrecognized ScreenList type");
            }
        }

        screen = screenList;

        FragmentManager.BackStackEntry existing = null;
        // Looks for a back stack entry named after the screen, such as "ADJUST"; if found, it is
        // popped together with everything above it.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
            if (entry.getName().equals(screen.name())) {
                existing = entry;
                break;
            }
        }

        if (existing != null) {
            fragmentManager.popBackStack(screen.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // The container is made visible first because onCancel hides it; replace is committed
        // without being added to the back stack.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        edit_fragment_layout2.setVisibility(View.VISIBLE);
        ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top);
        ft.replace(R.id.edit_fragment_layout2, adjustFragment);
        ft.commit();

        invalidateOptionsMenu();
    }



    /**
     * Hides the adjust container; the fragment itself is left in the manager.
     */
    @Override
    public void onCancel() {
        edit_fragment_layout2.setVisibility(View.GONE);
    }



    /**
     * From Q on, resultPath is parsed as a URI string, and below Q it is wrapped as a file path;
     * both then go to openPreview.
     */
    @Override
    public void onResult(String resultPath) {

        imagePath = resultPath;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            imageUri = Uri.parse(imagePath);

        }else{
            imageUri =  Uri.fromFile(new File(imagePath));
        }
        Log.e("path on effect", "resltpath: " + imagePath + "resltUri: " + imageUri);
        openPreview();
    }


        /**
         * The loaded ad is kept until it is dismissed or fails to show, and is then cleared so it
         * cannot be shown twice. adShowAllowed is false only while the ad is on screen.
         */
        public final void loadInterstitialAd() {
            // Loads one ad per call and stores it in interstitialAd; onActivityResult shows it
            // only if it has loaded by then.
            AdRequest adRequest = new AdRequest.Builder().build();
            String adunitId = "ca-app-pub-0000000000000000/0000000000";
            InterstitialAd.load(getApplicationContext(), adunitId , adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            super.onAdLoaded(ad);
                            interstitialAd = ad;
                            // Each paid event is passed to the tracker twice, once as a logged
                            // impression and once as revenue.
                            interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(AdValue adValue) {
                                    ImageOrientation.this.adTracker.logPaidImpression(adValue, adunitId);
                                    ImageOrientation.this.adTracker.trackAdRevenue(adValue);
                                }
                            });
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.

                                    interstitialAd = null;
                                    PassportMakerApplication.adShowAllowed = true;
                                    Log.d("TAG", "The ad was dismissed.");
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.

                                    interstitialAd = null;
                                    PassportMakerApplication.adShowAllowed = true;
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {

                                    PassportMakerApplication.adShowAllowed = false;
                                    // Called when fullscreen content is shown.
                                }


                            });




                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            PassportMakerApplication.adShowAllowed = true;
                            Log.e("TAG", loadAdError.getMessage());
                            interstitialAd = null;

                        }
                    });
        }
    }
