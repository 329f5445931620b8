/*
 * Takes a photo URI and a target width and height from the launching intent, shows the photo, lets
 * the user frame it with a colored border, then saves it and hands it to a share screen. Border
 * editing runs in a dialog: the seek bar sets the offset, the preset swatches or a color picker
 * set the color, and each change rebuilds currentBitmap from originalBitmap through applyBorder;
 * the dialog's done button copies the result to the main preview. Saving captures the sticker
 * container's drawing cache and scales it to width×height. It then writes a JPEG with a DPI
 * stamped in its JFIF header, through MediaStore on Android 10+ or as a file under external
 * storage below that, and starts the share activity. Interstitial ads are loaded on creation and
 * after an activity result, and shown after a save when the "inter_save_share" preference is "1".
 * A cross-promotion list is fetched and cached in preferences when the stored version is stale.
 */
package com.gardanix.passportphotomaker.activities;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.gardanix.passportphotomaker.R;
import com.gardanix.passportphotomaker.utils.PassportMakerApplication;
import com.photo.sharekit.Photoshare;

import app.adapters.CountryAdapter;
import app.ads.AdsHelper;
import app.ads.ApiClient;
import app.ads.CrossPromoResponse;
import app.config.AppPaths;
import app.config.RemoteConfigHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import app.ads.CrossPromoItem;

import yuku.ambilwarna.AmbilWarnaDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SaveShareActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * inputUri is the image passed as intent data; localUri is filled in later by the media
     * scanner callback in scanImageFile.
     */
    public Uri inputUri = null, localUri = null, savedUri = null, shareUri = null;
    /**
     * Static, so every instance of the activity shares it; each onCreate recreates it empty, and
     * onBackPressed deletes each URI it holds on Android 10 and later.
     */
    public static ArrayList<Uri> pendingUris;
    public int sdkVersion;

    public final String accessTokenKey = "access_token";
    public final String expiresInKey = "expires_in";
    /**
     * Debounce flag for the done button: a tap sets it and a runnable clears it 2000 ms later, so
     * taps within two seconds of the last accepted one are ignored.
     */
    public Boolean clickLocked = false;
    public final String credentialsPrefName = "facebook-credentials";
    public Boolean flag = false;
    public String packageName = null, imagePath;
    public String appTitle = "Passport Maker";
    public Context context;

    public final int shareRequestCode = 30;
    public SharedPreferences prefs;


    /**
     * When true, the done button returns after the debounce without saving anything.
     */
    public boolean saveDisabled = false;
    public AdsHelper paidEventTracker;
    public RemoteConfigHelper startupHelper;
    public int serverVersion;
    public List<CrossPromoItem> crossPromoItems;
    /**
     * currentBitmap is the bordered result shown in the dialog preview and copied to the main
     * preview by the dialog's done button; originalBitmap is the unbordered source that every
     * rebuild starts from.
     */
    public Bitmap currentBitmap = null;
    /**
     * Holds the scaled capture of the sticker container that the done button passes to shareImage.
     */
    public Bitmap borderBitmap = null;
    public boolean pending = false;

    public SeekBar borderSeekBar;
    public ImageView borderPreview, colorPickerImage;

    public Bitmap originalBitmap = null;
    public int width;
    public int height;
    public String originalImagePath;
    /**
     * Border width in pixels used by applyBorder; 5 until the seek bar moves, then progress plus
     * 2.
     */
    public int borderOffset = 5;
    public Uri imageUri;


    // Sets the JFIF density unit to dots per inch and both densities to the given value.
    public static void writeJpegDpi(byte[] imageData, int dpi) {
        // The offsets assume the array begins with the SOI marker followed directly by a JFIF APP0
        // segment, where byte 13 is the units field and bytes 14–17 are the big-endian X and Y
        // densities. With dpi 600 (0x0258), bytes 14 and 16 get 2 and bytes 15 and 17 get 88; only
        // the low 16 bits of dpi survive.
        imageData[13] = 1;
        imageData[14] = (byte) (dpi >> 8);
        imageData[15] = (byte) (dpi & 0xff);
        imageData[16] = (byte) (dpi >> 8);
        imageData[17] = (byte) (dpi & 0xff);
    }

    public boolean borderEnabled = true;
    public int placeholderSize = -1;

    public ImageView borderDoneButton;

    public Dialog borderDialog;
    /**
     * Border color starts as white until a swatch or the picker changes it.
     */
    public int borderColor = Color.parseColor("#ffffff");

    /**
     * Preset swatch handler: the view's tag minus 4 indexes the colors array, so tags 4 through 9
     * map to the six presets; tag 6, for example, selects #fffdd0. An out-of-range tag throws on
     * the array read before borderColor is assigned, and the outer catch swallows it, leaving the
     * color unchanged.
     */
    public void Bg_gallery_click1(View view) {
        String[] colors = {"#ffffff", "#f0f0f0", "#fffdd0", "#0099ff", "#4169e1", "#ff0000" };
        int position = Integer.parseInt(view.getTag().toString()) - 4;
        try {
            borderColor = Color.parseColor(colors[position]);
            try {
                if (originalBitmap != null) {
                    // Rebuilding from originalBitmap rather than currentBitmap replaces the
                    // previous border instead of drawing a second one over it.
                    currentBitmap = applyBorder(originalBitmap, borderOffset, borderColor);
                    borderPreview.setImageBitmap(currentBitmap);
                }
            } catch (Exception e) {
                Toast.makeText(context, "Image not Supported", Toast.LENGTH_SHORT).show();

            }
        } catch (OutOfMemoryError e) {
            // An out-of-memory error while allocating the bordered bitmap is not caught by the
            // inner Exception handler and lands here; only a collection is requested, and the
            // preview keeps its previous image.
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the picker seeded with the current border color; cancelling leaves everything as it
     * was.
     */
    public void showColorPicker() {
        new AmbilWarnaDialog(context, borderColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            // picker cancelled
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }

            // color chosen
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {

                borderColor = color;

                //refresh Canvas
                try {

                    if (originalBitmap != null) {
                        // Same rebuild as the preset handler, so the picked color replaces the
                        // earlier border at the current offset.
                        currentBitmap = applyBorder(originalBitmap, borderOffset, borderColor);
                        borderPreview.setImageBitmap(currentBitmap);
                    }

                } catch (Exception e) {
                    Toast.makeText(context, "Image not Supported", Toast.LENGTH_SHORT).show();

                }
            }
        }).show();
    }

    /**
     * The layout is re-inflated on every call, so the seek bar, preview and picker views are
     * rebound to fresh instances each time, while borderOffset and borderColor keep their last
     * values.
     */
    public final void showBorderDialog() {

        borderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        borderDialog.setContentView(R.layout.fragment_border);
        borderDoneButton = borderDialog.findViewById(R.id.done_new2);
        borderSeekBar = borderDialog.findViewById(R.id.pic_seekbar2);
        borderSeekBar.setOnSeekBarChangeListener(this);
        borderPreview = borderDialog.findViewById(R.id.original2);
        colorPickerImage = borderDialog.findViewById(R.id.border_img2);
        borderDialog.show();

        if (imageUri != null) {

            if (imageUri.getPath() != null) {

                // On Android 10 and later the image is read through the content resolver; below
                // that, imageUri's path is decoded as a file path, which only works when the URI
                // names a file directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    originalBitmap = BitmapFactory.decodeFile(imageUri.getPath());

                }
            }

            // originalBitmap keeps its earlier value when the Android 10+ load throws, so the
            // dialog is dismissed only when no bitmap is available at all.
            if (originalBitmap != null) {
                borderPreview.setImageBitmap(originalBitmap);
            } else {
                borderDialog.dismiss();
            }

        }

        colorPickerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showColorPicker();
            }
        });

        borderDoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Publishes the dialog's result to the main preview; if the border was never
                // changed, currentBitmap is still the bitmap loaded in onCreate.
                finalImageView.setImageBitmap(currentBitmap);
                Log.e("TAG", " border  width:" + currentBitmap.getWidth() + "   Height:" + currentBitmap.getHeight());
                borderDialog.dismiss();
            }
        });

    }

    /**
     * Resolves a URI to a file-system path for the media scanner: the first row's _data value when
     * the query returns a row, otherwise the URI's own path. An exception while reading the column
     * is printed and leaves the result null.
     */
    public final String getPathFromUri(Uri uri) {

        String filePath = null;

        Cursor cursor = getContentResolver()
                .query(uri, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {

            try {
                // "_data" is the MediaStore column holding the file system path. The cursor is
                // closed here, and on the else branch when the query gave one with no row.
                filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                cursor.close();
            }
        } else if (uri != null) {
            filePath = uri.getPath();
            if (cursor != null) {
                cursor.close();
            }
        }

        return filePath;
    }


    /**
     * The output has the source's size. The canvas is flooded with the border color, then only the
     * part of src inside rect is copied to the same position, so an offset-wide strip on every
     * edge is covered rather than the image being shrunk. For a 472×531 source and offset 5, rect
     * is (5,5,467,526) and the central 462×521 pixels of the photo remain. Each call allocates a
     * new bitmap.
     */
    public Bitmap applyBorder(Bitmap src, int offset, int borderColor) {
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        Rect rect = new Rect(offset, offset, src.getWidth() - offset, src.getHeight() - offset);
        paint.setAntiAlias(true);
        canvas.drawColor(borderColor);
        canvas.drawBitmap(src, rect, rect, paint);
        return bitmap;
    }

    /**
     * Save route used below Android 10 by shareImage: compresses to JPEG at quality 100, stamps
     * the DPI into the header, writes the bytes to a new file and asks the media scanner to index
     * it so galleries list it.
     */
    public String saveBitmapToFile(String folderTitle, int quality, Bitmap finalBitmap, Context context) {

        // Below Q the file goes into a folder named folderTitle directly under external storage. It
        // gets a random UUID name, so an existing file is rarely replaced.
        String appRoot = Environment.getExternalStorageDirectory() + File.separator + folderTitle + File.separator;
        File myDir = new File(appRoot);
        myDir.mkdirs();

        String fileName = null;
        try {


            // The full path is assigned before any I/O, so it is returned even when creating or
            // writing the file fails with an IOException; shareImage checks that the file exists
            // before using it.
            fileName = appRoot
                    + UUID.randomUUID().toString() + ".jpg";
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Compressing into memory first lets writeJpegDpi patch the header bytes before
            // anything reaches the file.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            //Here you can define .PNG as well
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);


            byte[] imageData = baos.toByteArray();
            // store 300 dpi in the JFIF header
            writeJpegDpi(imageData, CountryAdapter.DPI);

            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                outputStream.write(imageData);
            } finally {
                outputStream.close();
            }
            // The scan runs asynchronously and its callback does nothing; the path is returned
            // without waiting for it.
            MediaScannerConnection.scanFile(
                    context, new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

        } catch (IOException e) {
        }


        return fileName;
    }

    /**
     * Android 10+ save route: inserts a MediaStore row named imageTitle.jpg under
     * Pictures/folderTitle, then streams the DPI-stamped JPEG into it. Below Android 10 nothing is
     * written and null is returned. On any exception the trace is printed and the URI from insert,
     * if one was created, is still returned.
     */
    public Uri saveBitmapToMediaStore(String folderTitle, Bitmap bitmap, String imageTitle, Context context) {
        Uri imageUri = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageTitle + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folderTitle);

                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.setHasAlpha(true);
                //Here you can define .PNG as well
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] imageData = baos.toByteArray();

                // store 300 dpi in the JFIF header
                writeJpegDpi(imageData, CountryAdapter.DPI);

                // requireNonNull turns a failed insert or an unopenable stream into a
                // NullPointerException, which the catch below absorbs.
                OutputStream imageOutStream = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                Objects.requireNonNull(imageOutStream).write(imageData);
                imageOutStream.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageUri;
    }

    /**
     * Holds the loaded ad until it is shown or fails to show; the full-screen callbacks reset it
     * to null so a used ad is not shown twice.
     */
    public InterstitialAd interstitialAd;

    /**
     * The load is asynchronous: interstitialAd is set only in onAdLoaded, so shareImage simply
     * skips showing when no ad has arrived yet. Each loaded ad gets a paid-event listener that
     * forwards its revenue value to paidEventTracker.
     */
    public final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getApplicationContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                super.onAdLoaded(ad);
                SaveShareActivity.this.interstitialAd = ad;
                //track paid event
                interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        paidEventTracker.logPaidImpression(adValue, "YOUR_INTERSTITIAL_AD_UNIT_ID");
                        paidEventTracker.trackAdRevenue(adValue);
                    }
                });
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Dismissal re-enables ads app-wide and drops the used ad;
                        // onActivityResult loads the next one.
                        PassportMakerApplication.adShowAllowed = true;
                        interstitialAd = null;
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        interstitialAd = null;
                        PassportMakerApplication.adShowAllowed = true;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // adShowAllowed is false only while the ad covers the screen. It
                        // becomes true on dismissal, failure to show, or failure to load.
                        PassportMakerApplication.adShowAllowed = false;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("TAG", loadAdError.getMessage());
                // A failed load also sets adShowAllowed to true, so a load failure never leaves
                // ads blocked.
                PassportMakerApplication.adShowAllowed = true;
                interstitialAd = null;
            }
        });


    }

    /**
     * Saves the bitmap under a random UUID name by the route that fits the OS version, then opens
     * the share screen with the saved URI as intent data and request code 30. The interstitial is
     * shown right after that activity starts, and only when the preference allows it and an ad has
     * loaded.
     */
    public final void shareImage(String folderTitle, Bitmap bitmap) {
        Uri imageUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imageUri = saveBitmapToMediaStore(folderTitle, bitmap, UUID.randomUUID().toString(), context);
            // Frees the drawing cache captured by the done button; the next tap builds it again.
            stickerContainer.destroyDrawingCache();
        } else {
            String savedPath = saveBitmapToFile(folderTitle, 100, bitmap, context);
            File imgFile = new File(savedPath);
            // If the file was not written, imageUri stays null and the share screen still starts,
            // with no data.
            if (imgFile.exists()) {
                imageUri = Uri.fromFile(imgFile);
                stickerContainer.destroyDrawingCache();
            }
        }
        Intent shareIntent = new Intent(this, Photoshare.class);
        shareIntent.setData(imageUri);
        shareIntent.putExtra("NativeAdId", "YOUR_NATIVE_AD_UNIT_ID");
        startActivityForResult(shareIntent, shareRequestCode);
        // The preference is a string flag defaulting to "1"; any other value, compared
        // case-insensitively, turns the save interstitial off.
        if (prefs.getString("inter_save_share", "1").equalsIgnoreCase("1")) {
            if (this.interstitialAd != null) {
                this.interstitialAd.show(this);
            }
        }
    }

    /**
     * Runs for every request code, so returning from any started activity queues a new
     * interstitial load when the preference is on, replacing the ad used during sharing.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (prefs.getString("inter_save_share", "1").equalsIgnoreCase("1")) {
            loadInterstitialAd();
        }


    }

    /**
     * Before leaving on Android 10 and later, each URI in the static pendingUris is deleted
     * through the content resolver; a SecurityException for one URI is ignored and the loop moves
     * on.
     */
    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && pendingUris != null && !pendingUris.isEmpty()) {
            for (Uri uri : pendingUris) {
                try {
                    // Attempt to delete the image from the MediaStore (Android 10+)
                    getApplicationContext().getContentResolver().delete(uri, null, null);
                } catch (SecurityException ignored) {}
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Order matters here: requestWindowFeature must run before setContentView, views must be
        // bound before the bitmap is shown, and pendingUris is reset so each launch starts with an
        // empty list.
        super.onCreate(savedInstanceState);

        startupHelper = new RemoteConfigHelper(this);
        startupHelper.fetchRemoteConfig();
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.activity_saveshare);
        context = this;
        pendingUris = new ArrayList<>();
        paidEventTracker = new AdsHelper(context);
        sdkVersion = Build.VERSION.SDK_INT;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getString("inter_save_share", "1").equalsIgnoreCase("1")) {
            loadInterstitialAd();
        }
        packageName = getApplicationContext().getPackageName();
        finalImageView = findViewById(R.id.finaliv);

        doneButton = findViewById(R.id.done2);
        stickerContainer = findViewById(R.id.stickerContainer6);
        applyBorderButton = findViewById(R.id.applyborderbtn);
        borderDialog = new Dialog(this);

        // Cross-promotion cache check in the private "user" preferences: a fetch starts when no
        // local version is stored yet or when it is below fbPhotVersion. Local 3 with
        // fbPhotVersion 5 fetches; local 5 with 5 does not.
        SharedPreferences sharedPreferences = context.getSharedPreferences("user", MODE_PRIVATE);
        int localVersion = sharedPreferences.getInt("server_version_photo", 0);
        serverVersion = sharedPreferences.getInt("fbPhotVersion", 0);
        if (localVersion == 0 || localVersion < serverVersion) {
            Log.w("AppVersion", serverVersion+"Load Cross");
            fetchServerVersion();
        }

        Intent intent = getIntent();

        inputUri = intent.getData();
        // Target output size in pixels, used when the capture is scaled on save; 472×531 applies
        // when the caller sends no extras.
        width = intent.getIntExtra("width", 472);
        height = intent.getIntExtra("height", 531);
        imagePath = intent.getStringExtra("imagepath");
        originalImagePath =imagePath;
        imageUri=inputUri;
        try {
            // A null or unreadable URI throws here and the exception is only printed; the null
            // check below then finishes the activity when the URI is null.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), inputUri);
            Log.e("TAG", " preview output  width:" + bitmap.getWidth() + "   Height:" + bitmap.getHeight());
            originalBitmap = bitmap;
            currentBitmap = bitmap;
            finalImageView.setImageBitmap(currentBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (inputUri == null) {
            Log.e("wrong Uri:", "Please send the image uri.");
            finish();
        } else {
            // Scanning also installs the relaxed StrictMode policy before any share can happen.
            scanImageFile();
        }


        applyBorderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBorderDialog();

            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickLocked) {
                    return;
                }
                clickLocked = true;

                // The unlock is posted before the saveDisabled check, so the lock clears after two
                // seconds even when saving is disabled.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickLocked = false;
                    }
                }, 2000);


                if (saveDisabled) return;

                // Captures what the container currently displays, so the saved image is the
                // on-screen composition rather than currentBitmap itself.
                stickerContainer.setDrawingCacheEnabled(true);

                borderBitmap = stickerContainer.getDrawingCache();
                //make sure image is in correct size according to selected size.
                borderBitmap = Bitmap.createScaledBitmap(borderBitmap, width, height, true);
                // The scaled bitmap is what shareImage writes; a 944×1062 capture becomes 472×531
                // with the default extras, so the output size depends only on the extras, not on
                // screen density.
                shareImage(AppPaths.appFolderName, borderBitmap);
            }
        });

    }


    public ImageView finalImageView;

    public RelativeLayout stickerContainer;

    public Button doneButton, applyBorderButton;


    @Override
    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
        // Only records the width; the +2 keeps at least a 2-pixel border at progress 0, and
        // progress 10 gives 12. The bitmap is rebuilt in onStopTrackingTouch.
        borderOffset = progressValue + 2;

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {


        // The border is rebuilt only when the drag ends, not on every progress change, so one
        // full-size bitmap is allocated per drag. The previous result is recycled only after the
        // new one exists, and not while the main preview still shows it.
        Bitmap oldBitmap = currentBitmap;
        // Built from originalBitmap, so the new offset replaces the old border rather than adding
        // to it.
        currentBitmap = applyBorder(originalBitmap, borderOffset, borderColor);


        if (oldBitmap != null && !oldBitmap.isRecycled()
                && oldBitmap != ((BitmapDrawable) finalImageView.getDrawable()).getBitmap()) {
            oldBitmap.recycle();
            System.gc();
        }
        borderPreview.setImageBitmap(currentBitmap);
    }

    public void scanImageFile() {

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        if (inputUri != null) {
            String path = getPathFromUri(inputUri);

            // getPathFromUri falls back to the URI's own path when the query returns no row. A row
            // without a _data path gives null, and there is no file to scan.
            if (path == null) {
                return;
            }
            File file = new File(path);
            // Scanning is asynchronous: localUri is set only when the callback fires, so it stays
            // null until then.
            MediaScannerConnection.scanFile(
                    context, new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            System.out.println("------------------------------->" + uri);
                            localUri = uri;
                        }
                    });
        }

    }

    /**
     * Retrofit's enqueue runs the request off the calling thread and reports back through the
     * callback; nothing waits for it, and a failure is only logged, so the previously cached list
     * stays in place.
     */
    public final void fetchServerVersion() {
        Call<CrossPromoResponse> call = ApiClient.createApiService().getCrossPromo();
        call.enqueue(new Callback<CrossPromoResponse>() {
            @Override
            public void onResponse(Call<CrossPromoResponse> call, Response<CrossPromoResponse> response) {
                if (response.isSuccessful()) {
                    Log.e("Success", "Success");
                    int remoteVersion = response.body().getVersion();
                    // The promotion items are serialized with Gson and stored as a JSON string
                    // under json_string in the same "user" preferences.
                    crossPromoItems = response.body().getItems();
                    Gson gson = new Gson();
                    String json = gson.toJson(crossPromoItems);
                    SharedPreferences sharedPreferences = context.getSharedPreferences("user", MODE_PRIVATE);
                    SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                    sharedPreferencesEditor.putString("json_string", json);
                    serverVersion = sharedPreferences.getInt("fbPhotVersion", 0);
                    // server_version_photo is stored only when the response version is not newer
                    // than fbPhotVersion. Otherwise the stale local version triggers another
                    // fetch on the next onCreate.
                    if (remoteVersion <= serverVersion) {
                        sharedPreferencesEditor.putInt("server_version_photo", serverVersion);
                    }
                    // commit writes synchronously and saves the JSON and any version update
                    // together.
                    sharedPreferencesEditor.commit();
                }
            }

            @Override
            public void onFailure(Call<CrossPromoResponse> call, Throwable t) {
                Log.w("AppVersion", "Failure Photo");
            }
        });
    }
}
