/*
 * Lets the user choose a photo from the gallery or open the selfie camera screen, then passes the
 * chosen image and the requested photo size on to the orientation screen. Size and ratio values
 * arrive as intent extras in onCreate, the ratio is reduced there, and the same values are
 * forwarded to whichever screen is opened next. A gallery pick runs through the permission checks
 * for the device's API level, then through the image picker, whose callback copies or resolves the
 * file path, checks that it decodes as an image and launches the next screen. Two interstitial ads
 * are loaded at start when their preference flags allow it, and the shared
 * PassportMakerApplication.adShowAllowed flag is set false while an ad or the picker is showing
 * and back to true when an ad closes or fails.
 */
package com.gardanix.passportphotomaker.activities;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ads.AdsHelper;
import app.picker.ImageChosenListener;
import picker.ImagePicker;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.gardanix.passportphotomaker.R;
import com.gardanix.passportphotomaker.utils.PassportMakerApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class SelectActivity extends AppCompatActivity implements ImageChosenListener {

    /**
     * Order matters: index 0 is write and index 1 is read, and the pre-Q gallery path checks both.
     */
    public static String[] permissions = new String[]{WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE};
    /**
     * Photo size and aspect ratio from the launching intent; ratio1 and ratio2 are reduced in
     * place by reduceRatio before being forwarded.
     */
    public int width, height, ratio1, ratio2;
    /**
     * Request code for the system permission dialog; it matches case 1 in
     * onRequestPermissionsResult.
     */
    public final int requestCode = 1;
    /**
     * Request code for the selfie screen; a RESULT_OK result with it re-runs the gallery button's
     * click.
     */
    public final int cameraRequestCode = 2;
    public LinearLayout galleryButton;
    public LinearLayout cameraButton;
    public ImagePicker imagePicker;
    public ProgressDialog progressDialog;
    public Context context;
    public String type;
    /**
     * Each ad is null until loaded and set back to null once it is dismissed or fails, so a
     * non-null value means it can still be shown.
     */
    public InterstitialAd backPressAd, galleryAd;

    public AdsHelper paidEventTracker;
    public SharedPreferences preferences;

    public void openGallery() {
        imagePicker.pickImage();
    }

    /**
     * Missing extras fall back to width and height 20 and a 1:1 ratio; type stays null if absent.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        width = intent.getIntExtra("width", 20);
        height = intent.getIntExtra("height", 20);
        ratio1 = intent.getIntExtra("ratio1", 1);
        ratio2 = intent.getIntExtra("ratio2", 1);
        type = intent.getStringExtra("type");
    }

    /**
     * Below API 23 install-time permissions apply, so every permission counts as granted.
     */
    public final boolean checkPermissionGranted(String permission) {
        if (!isMarshmallowOrAbove()) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(SelectActivity.this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public final boolean isMarshmallowOrAbove() {
        // True for API 23 and above, since LOLLIPOP_MR1 is 22.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Opens this app's system settings page; request code 101 matches neither branch of
     * onActivityResult, so returning from settings does nothing here.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Shown when Dexter asks for a rationale: OK continues the pending request, while Cancel or
     * any dismissal cancels it through the token.
     */
    @SuppressLint("ResourceType")
    public static void promptRationale(Activity activity, PermissionToken token) {
        new AlertDialog.Builder(activity).setMessage(R.string.MSG_ASK_PERMISSION)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        token.cancelPermissionRequest();
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        token.continuePermissionRequest();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        token.cancelPermissionRequest();
                    }
                }).show();
    }

    /**
     * Sends the user to app settings, the only way left once a permission is permanently denied or
     * the system request was refused.
     */
    public static void showPermissionsDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permissions to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openAppSettings(activity);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Used only on API 29, where the gallery opens from the grant callback; the caller ignores the
     * returned flag.
     */
    public boolean requestPermission(Activity activity, String permission) {
        final boolean[] result = {false};

        // A denial that is not permanent shows nothing, so the user can tap the button again and
        // be asked again.
        Dexter.withActivity(activity)
                .withPermission(permission)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        result[0] = true;
                        openGallery();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        if (response.isPermanentlyDenied()) {
                            showPermissionsDialog(activity);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        promptRationale(activity, token);
                    }
                }).check();

        return result[0];
    }

    /**
     * Loads the interstitial shown on back press; the paid-event listener reports each
     * impression's value to AdsHelper, which must be created before this runs.
     */
    public final void loadBackPressAd() {
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                getApplicationContext(), "YOUR_BACK_PRESS_INTERSTITIAL_AD_UNIT_ID", interstitialAdRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        backPressAd = interstitialAd;
                        backPressAd.setOnPaidEventListener(
                                adValue -> {
                                    // Log Paid Event
                                    paidEventTracker.logPaidImpression(adValue, "YOUR_BACK_PRESS_INTERSTITIAL_AD_UNIT_ID");
                                    paidEventTracker.trackAdRevenue(adValue);
                                });
                        // adShowAllowed is cleared while this ad is on screen and restored on
                        // dismissal; a load failure also restores it, while a failed show only
                        // drops the ad reference.
                        backPressAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.

                                PassportMakerApplication.adShowAllowed = true;

                                backPressAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.

                                backPressAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.

                                PassportMakerApplication.adShowAllowed = false;

                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.e("TAG", loadAdError.getMessage());
                        PassportMakerApplication.adShowAllowed = true;
                        backPressAd = null;
                    }
                });
    }


    /**
     * Loads the interstitial shown after an image is picked; the callbacks mirror the back-press
     * ad, but here a failed show also sets adShowAllowed back to true.
     */
    public final void loadGalleryAd() {
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                getApplicationContext(), "YOUR_GALLERY_PICK_INTERSTITIAL_AD_UNIT_ID", interstitialAdRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        galleryAd = interstitialAd;
                        galleryAd.setOnPaidEventListener(
                                adValue -> {
                                    // Log Paid Event
                                    paidEventTracker.logPaidImpression(adValue, "YOUR_GALLERY_PICK_INTERSTITIAL_AD_UNIT_ID");
                                    paidEventTracker.trackAdRevenue(adValue);
                                });
                        galleryAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.

                                galleryAd = null;
                                PassportMakerApplication.adShowAllowed = true;
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.

                                galleryAd = null;
                                PassportMakerApplication.adShowAllowed = true;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                PassportMakerApplication.adShowAllowed = false;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.e("TAG", loadAdError.getMessage());
                        PassportMakerApplication.adShowAllowed = true;
                        galleryAd = null;
                    }
                });
    }


    /**
     * Not cancelable by touch or back, so it stays until onImagesChosen or onError dismisses it.
     */
    public final void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Downloading file");
        progressDialog.setMessage("please wait.");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth and
     * outHeight, so the file is read but never held in memory as pixels.
     */
    public final boolean isValidImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Set inJustDecodeBounds to true
        // to get the size without actually decoding it
        options.inJustDecodeBounds = true;

        FileInputStream stream = null;

        try {
            // A missing or unreadable path throws FileNotFoundException, an IOException, so it is
            // logged and the bounds stay at zero.
            stream = new FileInputStream(path);
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // this field is available
        // after decode data from stream
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        // If the file cannot be opened, decodeStream is never called and the bounds keep their
        // initial zero; if it is no image, the decoder sets them to -1. Either way the path is
        // rejected.
        if (imageWidth <= 0 || imageHeight <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Exceptions are swallowed, so a null dialog, as when the picker reports back without
     * showProgressDialog having run, just logs a stack trace.
     */
    public final void dismissProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first chosen image is used. An empty list makes get(0) throw into the outer catch,
     * which shows the format toast.
     */
    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        try {
            dismissProgressDialog();
            Uri uri = Uri.parse(images.get(0).getQueryUri());
            try {
                String path;
                // On Android 10 and above the content is copied through the content resolver into
                // app storage and that file's path is used; older versions use the picker's
                // original file path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    path = copyUriToTempFile(uri, "ImagePicScope");

                } else {

                    path = images.get(0).getOriginalPath();

                }
                processSelectedImage(path);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Unsupported file.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            dismissProgressDialog();
            Toast.makeText(this, "image format not supported", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Every copy goes to the same name, temps.jpg, so each pick overwrites the previous one; an
     * empty folderName puts it directly in the files directory.
     */
    public final String copyUriToTempFile(Uri uri, String folderName) {
        // Create a temporary file object in app-specific directory
        File tempFile;
        if (!folderName.equals("")) {
            File folder = new File(getFilesDir() + "/" + folderName);

            if (!folder.exists()) {
                // The mkdir result is unchecked; if the folder is still missing, opening the
                // output stream throws and the method returns null.
                folder.mkdir();
            }
            tempFile = new File(getFilesDir() + "/" + folderName + "/temps.jpg");
        } else {
            tempFile = new File(getFilesDir() + "/temps.jpg");
        }
        // Open input stream from URI and output stream to temporary file; both close on every path
        try (InputStream inputStream = getContentResolver().openInputStream(uri);
             FileOutputStream outputStream = new FileOutputStream(tempFile)) {

            // Copy data from input stream to output stream
            byte[] buffer = new byte[1024];
            int bytesRead;
            // read returns -1 at end of stream, and bytesRead limits each write to the bytes
            // actually read; a null stream from openInputStream fails here and lands in the catch.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
            return null;
        }

        // The path is returned only when the copy succeeded, so an earlier pick's file is never
        // taken for this one. processSelectedImage then judges the file by its decoded bounds.
        return tempFile.getPath();
    }

    /**
     * A null path from a failed copy and a file that does not decode both end in the same toast;
     * only a path with positive bounds reaches launchImageOrientation.
     */
    public final void processSelectedImage(String path) {

        if (path != null) {
            if (!isValidImage(path)) {

                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Uses the context field, which onCreate sets to this activity.
                                Toast.makeText(context, "Image format not supported..", Toast.LENGTH_SHORT).show();
                            }
                        });
                return;
            }

            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            launchImageOrientation(path);
                        }
                    });

        } else {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Image format not supported..", Toast.LENGTH_SHORT).show();
                        }
                    });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful result with code 3111 carries the pick, which is handed to the picker with
        // submit; its callback is onImagesChosen or onError, both of which close the progress
        // dialog shown first.
        if (resultCode == RESULT_OK && requestCode == 3111) {
            showProgressDialog();

            // Rebuilds the picker with this activity as callback when it is missing, so submit
            // always has a target.
            if (imagePicker == null) {
                imagePicker = new ImagePicker(SelectActivity.this);
                imagePicker.setCallback(this);
            }
            imagePicker.submit(data);

        } else if (resultCode == RESULT_OK && requestCode == cameraRequestCode) {
            // The camera screen's gallery button closed it: the same pick as this screen's button.
            galleryButton.performClick();
        }
    }

    @Override
    public void onBackPressed() {

        // The ad shows only when the preference is "1", and an absent key counts as "1";
        // super.onBackPressed runs right after show, whether or not an ad was shown.
        if (preferences.getString("image_pick_backpress","1").equalsIgnoreCase("1")) {

            if (backPressAd != null) {
                backPressAd.show(this);
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        // The order matters: context must be set before AdsHelper and the preferences use it, and
        // the extras must be read before reduceRatio works on them.
        context = this;

        // Initialize AdsHelper for paid event tracking
        paidEventTracker = new AdsHelper(context);
        galleryButton = findViewById(R.id.btngallery);
        cameraButton = findViewById(R.id.btnCAm);
        readIntentExtras();
        reduceRatio();

         preferences = PreferenceManager.getDefaultSharedPreferences(context);
        
        // Both ad flags default to "1", so ads load unless the preference holds another value.
        if (preferences.getString("inter_gallery_pick","1").equalsIgnoreCase("1")){
            loadGalleryAd();
        }
        if (preferences.getString("image_pick_backpress","1").equalsIgnoreCase("1")){
            loadBackPressAd();
        }


        // Metadata and thumbnail generation are off, so the callback gets only the paths this
        // screen uses.
        imagePicker = new ImagePicker(this);
        imagePicker.setCallback(this);
        imagePicker.setGenerateMetadata(false);
        imagePicker.setGenerateThumbnails(false);

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before the picker opens, so the shared flag reads false while the user
                // is away picking.
                PassportMakerApplication.adShowAllowed = false;
                // API 30 and above opens the gallery with no permission check; API 29 asks for
                // read access through Dexter; older versions need both storage permissions,
                // requested with requestCode 1 when either one is missing.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    openGallery();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    requestPermission(SelectActivity.this, READ_EXTERNAL_STORAGE);
                } else {
                    if (checkPermissionGranted(permissions[0]) &&
                            checkPermissionGranted(permissions[1])) {
                        openGallery();
                    } else {
                        ActivityCompat.requestPermissions(SelectActivity.this, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, requestCode);
                    }
                }


            }

        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selfie screen gets the same size, reduced ratio and type that the
                // orientation screen would get.
                Intent intent = new Intent(context, SelfieMainActivity.class);
                intent.putExtra("width", width);
                intent.putExtra("height", height);
                intent.putExtra("ratio1", ratio1);
                intent.putExtra("ratio2", ratio2);
                intent.putExtra("type", type);
                startActivityForResult(intent, cameraRequestCode);
                System.gc();
            }
        });

    }

    /**
     * Reduces the ratio by a fixed set of factors, not a full gcd: at most one of the first
     * branches runs, then division by 3 and by 2 are each tried once. For example 30:60 becomes
     * 6:12 after dividing by 5, then 2:4, then 1:2; 40:45 becomes 8:9; 50:70 becomes 10:14, then
     * 5:7; and 2:3 is left as is.
     */
    public final void reduceRatio() {
        if (ratio1 == ratio2) {
            ratio1 = 1;
            ratio2 = 1;
        } else if (ratio1 == 40 && ratio2 == 45) {
            ratio1 = 8;
            ratio2 = 9;
        } else if (ratio1 % 5 == 0 && ratio2 % 5 == 0) {
            ratio1 = ratio1 / 5;
            ratio2 = ratio2 / 5;
        } else if (ratio1 % 100 == 0 && ratio2 % 100 == 0) {
            ratio1 = ratio1 / 100;
            ratio2 = ratio2 / 100;
        } else if (ratio1 % 10 == 0 && ratio2 % 10 == 0) {
            ratio1 = ratio1 / 10;
            ratio2 = ratio2 / 10;
        }
        if (ratio1 % 3 == 0 && ratio2 % 3 == 0) {
            ratio1 = ratio1 / 3;
            ratio2 = ratio2 / 3;
        }
        if (ratio1 % 2 == 0 && ratio2 % 2 == 0) {
            ratio1 = ratio1 / 2;
            ratio2 = ratio2 / 2;
        }
    }

    /**
     * Starts the orientation screen with the picked path and the size extras, then shows the
     * gallery ad, if one is loaded and the flag allows it, over the new screen.
     */
    public final void launchImageOrientation(String path) {

        Intent intent = new Intent(this, ImageOrientation.class);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("ratio1", ratio1);
        intent.putExtra("ratio2", ratio2);
        intent.putExtra("type", type);
        intent.putExtra("gallerylayout", R.id.btngallery);
        intent.putExtra("ImagePath", path);
        startActivity(intent);
        if (preferences.getString("inter_gallery_pick","1").equalsIgnoreCase("1")){
            if ( galleryAd != null) {
                galleryAd.show(this);

            }
        }


    }

    /**
     * Picker failure: closes the progress dialog and shows the picker's own message.
     */
    @Override
    public void onError(String message) {
        dismissProgressDialog();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only grantResults[0], the write permission in the pre-Q request, is checked; an
            // empty array from a cancelled request leads to the settings dialog.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();

                } else {

                    showPermissionsDialog(SelectActivity.this);

                }
                break;
            }
        }
    }


}
