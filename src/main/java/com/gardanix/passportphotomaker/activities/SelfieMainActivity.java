/*
 * Runs a selfie camera screen. The legacy android.hardware.Camera preview is drawn through
 * GPUImage on a GLSurfaceView, and the screen offers flash or torch, a grid, crop guide strips and
 * a countdown timer before each shot. A capture goes from startCaptureImage through the delayed
 * captureRunnable (autofocusing first unless focus is continuous) to takePicture, then
 * onPictureTaken, saveCapturedBitmap and openImageOrientation. That last step starts
 * ImageOrientation with the size, ratio and type extras this screen received, plus crop mode,
 * camera id, device orientation and the saved image path. The inner CameraHolder owns the one open
 * Camera: onStart opens it once permission is granted, onStop and onDestroy release it, and flash
 * changes reopen it. Fields such as capturing, countdownSeconds, flashOn, torchOn and
 * lastCameraSwitchTime are shared between the click, touch and lifecycle handlers.
 */
package com.gardanix.passportphotomaker.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.gardanix.passportphotomaker.R;
import com.gardanix.passportphotomaker.utils.GridLineView;
import com.gardanix.passportphotomaker.utils.PassportMakerApplication;

import app.ads.AdsHelper;
import camera.CameraInfoProvider;
import app.config.AppPaths;
import app.config.FileRemover;
import imaging.BitmapSaver;
import jp.co.cyberagent.android.gpuimage.GPUImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelfieMainActivity extends AppCompatActivity implements
        View.OnClickListener {
    /**
     * Latest sensor angle in degrees from orientationListener, or
     * OrientationEventListener.ORIENTATION_UNKNOWN (-1) when the device is flat. It is static, so
     * it outlives this instance, and it is sent as the "rotation" extra.
     */
    public static int deviceOrientation = 0;
    public int deactiveColor;
    public View topStrip;
    public View bottomStrip;
    public View backgroundView;
    public SeekBar timerSeekBar;
    public LinearLayout bar1Layout;
    public LinearLayout bar2Layout;
    public LinearLayout bar3Layout;
    public LinearLayout effectsGallery;
    public int screenWidth;
    public RelativeLayout filterLayout;
    public LinearLayout hideLayout;
    public LinearLayout bottomLayout;
    public ImageView line;
    public ImageView squareButton;
    public RelativeLayout previewLayout;
    /**
     * The width, height, ratio and type values read in readIntentExtras (defaults 20, 20, 1, 1 and
     * null) are forwarded unchanged to ImageOrientation.
     */
    public int requiredWidth;
    public int requiredHeight;
    public int ratioX;
    public int ratioY;
    public String imageType;
    public ImageView captureButton;
    public ImageView rectangleButton;
    public ImageView galleryButton;
    public ImageView tapToTakeHint;
    public ImageView gridButton;
    public ImageView noFlashButton;
    public ImageView flashButton;
    public GridLineView gridLineView;
    public LinearLayout switchCameraLayout;
    public Display display;
    public Handler handler;
    public GLSurfaceView surfaceView;
    /**
     * Holds the last decoded picture from onPictureTaken. It is recycled when the screen leaves
     * through the gallery path or the request-code-100 permission path.
     */
    public Bitmap capturedBitmap = null;
    public FileRemover mediaScanHelper;
    public AdsHelper adRevenueTracker;
    public int activeColor;
    public int backgroundColor;

    public Context activityContext, appContext;

    public ImageView switchCameraView;
    public TextView countdownText;
    public LinearLayout popupLayout;
    public LinearLayout adContainer;

    /**
     * Both values are set to SDK_INT in onCreate, and sdkVersion is passed to
     * FileRemover.deleteFile in deleteImageFromMedia.
     */
    public int sdkVersion, apiLevel;

    public ImageView timerButton;
    public ImageView effectsIcon;
    public ImageView timerTextButton;
    public ImageView torchButton;


    public InterstitialAd interstitialAd;
    public SharedPreferences preferences;
    /**
     * Set by saveCapturedBitmap. On Android Q and later, imageUri is the MediaStore entry that
     * onBackPressed deletes, and imagePath is its string form.
     */
    public String imagePath = null;
    public Uri imageUri;
    public boolean adsEnabled;
    /**
     * On versions below Q, onBackPressed deletes an entry with this name directly under the
     * external storage root, recursing if it is a folder.
     */
    public final String tempFileName = "imagetemp";
    public NativeAd nativeAd;
    /**
     * 0 means square mode (no strips), 1 means rectangle mode (strips shown). It is sent to
     * ImageOrientation as the "flag" extra.
     */
    public int cropMode;
    public int pendingAction;
    /**
     * countdownValue is updated to the number on screen at each countdown step. onPause copies it
     * into savedCountdown, so onResume restarts from the remaining seconds rather than the full
     * delay.
     */
    public int countdownValue;
    public int savedCountdown;
    /**
     * Static, so a camera chosen by toggleCamera is reopened by startCamera even in a new
     * instance. On a two-camera device, index 0 maps to camera id 1 and index 1 to id 0, so the
     * default of 0 opens id 1 first.
     */
    public static int cameraIndex;
    public CameraInfoProvider cameraInfoProvider;
    public CameraHolder cameraHolder;

    public GestureDetector gestureDetector;
    public OrientationEventListener orientationListener;
    public ArrayList<Uri> imageUris = null;
    /**
     * True from startCaptureImage until a picture arrives in onPictureTaken. onPause and onResume
     * use it to pause and restart a pending shot.
     */
    public boolean capturing = false;
    /**
     * Only the first entry is checked, in onStart on versions below Q.
     */
    public String[] permissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Delay before the shot, in seconds. cycleTimer steps it through 0, 3, 5, 10, 15 and back to
     * 0; resetAllControls and resetCountdown set it to 0.
     */
    public int countdownSeconds = 0;
    public int lastCount = 0;
    /**
     * Set for one second after each flash button press, so rapid taps cannot reopen the camera
     * repeatedly.
     */
    public boolean flashClickLocked = false;
    public boolean unusedFlag = false;
    /**
     * Timestamp shared by switchCamera and the preview tap handler, so each one blocks the other
     * for 2.5 s.
     */
    public long lastCameraSwitchTime = 0;
    public long lastGalleryOpenTime = 0;
    /**
     * The TextView currently running the fade countdown. It stays null until the first
     * startCountdownAnimation call.
     */
    public TextView countdownLabel = null;
    public boolean timerEnabled = false;
    public Dialog dialog = null;
    /**
     * Posted by startCaptureImage after the countdown and re-posted by onResume. If the camera is
     * already in continuous-picture focus it shoots at once; otherwise it runs autofocus first.
     * When cameraHolder.camera is null nothing happens and capturing stays true.
     */
    public Runnable captureRunnable = new Runnable() {
        @Override
        public void run() {
            if (cameraHolder.camera != null) {
                if (cameraHolder.camera.getParameters().getFocusMode().equals("continuous-picture")) {
                    // A RuntimeException from takePicture is answered with a toast, then
                    // resetCaptureUi (which closes the camera), then finish plus
                    // startActivity(getIntent()) to reopen this screen with the same extras.
                    try {
                        takePicture();
                    } catch (RuntimeException e) {
                        Toast.makeText(getApplicationContext(), "There is some problem in capturing the image, try again", Toast.LENGTH_SHORT).show();
                        resetCaptureUi();
                        finish();
                        startActivity(getIntent());
                    }
                } else {
                    // The shot is taken in the autofocus callback whether focus succeeded or not,
                    // because the success flag is never read.
                    cameraHolder.camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            try {
                                takePicture();
                            } catch (RuntimeException e) {
                                Toast.makeText(getApplicationContext(), "There is some problem in capturing the image, try again", Toast.LENGTH_SHORT).show();
                                resetCaptureUi();
                                finish();
                                startActivity(getIntent());
                            }
                        }
                    });
                }
            }
        }
    };
    public GPUImage gpuImage;
    /**
     * While true, onClick ignores every control. Only the native ad close button in
     * populateNativeAd sets it back to false.
     */
    public boolean popupOpen = false;
    public boolean timerActive = false;
    /**
     * True while the timer icon is in its idle state. The first timer press clears it and disables
     * tap-to-take, and cycleTimer sets it again when the count wraps to 0.
     */
    public boolean timerOn = true;
    /**
     * At most one of flashOn and torchOn is true. The flash button cycles them, and
     * CameraHolder.startPreview reads them to choose the flash mode.
     */
    public boolean flashOn = false;
    public boolean torchOn = false;
    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity reaches STARTED. Results go to onDeleteResult.
     */
    public final ActivityResultLauncher<IntentSenderRequest> activityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> onDeleteResult(result));

    @SuppressLint("WrongViewCast")
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_selfiecamera);
        activityContext = this;
        display = getWindowManager().getDefaultDisplay();
        // Width of the default display in pixels, read through the older Display.getWidth call.
        screenWidth = display.getWidth();
        appContext = this;

        adRevenueTracker = new AdsHelper(this);

        // Reads the extras before anything else uses them, because openImageOrientation and the
        // request-code-100 path forward them.
        readIntentExtras();


        imageUris = new ArrayList<>();
        sdkVersion = Build.VERSION.SDK_INT;
        apiLevel = Build.VERSION.SDK_INT;
        mediaScanHelper = new FileRemover();

        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // The interstitial is loaded only when the "inter_cam_pick" preference is "1", and a
        // missing preference counts as "1". openImageOrientation repeats the same check before
        // showing it.
        if (preferences.getString("inter_cam_pick", "1").equalsIgnoreCase("1")) {
            loadInterstitialAd();
        }

        popupLayout = (LinearLayout) findViewById(R.id.popupButton);

        adContainer = (LinearLayout) findViewById(R.id.layoutContainer);
        activeColor = getResources().getColor(R.color.activeColor);
        deactiveColor = getResources().getColor(R.color.deactiveColor);
        backgroundColor = getResources().getColor(R.color.backgroundcolor);


        timerButton = (ImageView) findViewById(R.id.timer);
        switchCameraView = (ImageView) findViewById(R.id.iv_switch_camera);
        switchCameraLayout = (LinearLayout) findViewById(R.id.img_switch_camera);
        captureButton = (ImageView) findViewById(R.id.button_capture);
        squareButton = (ImageView) findViewById(R.id.square);
        rectangleButton = (ImageView) findViewById(R.id.rectangle);
        galleryButton = (ImageView) findViewById(R.id.gallery);
        tapToTakeHint = (ImageView) findViewById(R.id.taptotakepic);
        gridButton = (ImageView) findViewById(R.id.grid);
        noFlashButton = (ImageView) findViewById(R.id.noflash);
        flashButton = (ImageView) findViewById(R.id.flash);
        timerTextButton = (ImageView) findViewById(R.id.timerTextView);
        torchButton = (ImageView) findViewById(R.id.torch);
        effectsGallery = (LinearLayout) findViewById(R.id.effects_gallery);

        filterLayout = (RelativeLayout) findViewById(R.id.fil_layout);
        hideLayout = (LinearLayout) findViewById(R.id.hideLayout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

        // CameraInfoProvider answers camera count, facing and display orientation. CameraHolder
        // uses it to open and configure the camera.
        cameraInfoProvider = new CameraInfoProvider(appContext);
        cameraHolder = new CameraHolder();


        surfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
        previewLayout = (RelativeLayout) findViewById(R.id.rl);
        countdownText = (TextView) findViewById(R.id.time_set);


        topStrip = findViewById(R.id.strip1);
        bottomStrip = findViewById(R.id.strip2);
        backgroundView = findViewById(R.id.background);
        timerSeekBar = (SeekBar) findViewById(R.id.seekBar);
        bar1Layout = (LinearLayout) findViewById(R.id.bar1);
        bar2Layout = (LinearLayout) findViewById(R.id.bar2);
        bar3Layout = (LinearLayout) findViewById(R.id.bar3);
        line = (ImageView) findViewById(R.id.line);
        // GPUImage is bound to surfaceView below, and CameraHolder.startPreview later hands it
        // each opened camera for rendering.
        gpuImage = new GPUImage(appContext);

        // Keeps deviceOrientation current until onDestroy disables the listener, so the angle sent
        // with a capture is the one at save time.
        orientationListener = new OrientationEventListener(appContext, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                deviceOrientation = orientation;
            }
        };
        orientationListener.enable();
        gpuImage.setGLSurfaceView(surfaceView);

        gridLineView = (GridLineView) findViewById(R.id.gridlineView);

        // 4x4 guide lines in half-transparent white, hidden until the grid button is pressed.
        gridLineView.setLineColor(Color.parseColor("#80FFFFFF"));
        gridLineView.setNumberOfColumns(4);
        gridLineView.setStrokeWidth(1);
        gridLineView.setNumberOfRows(4);

        gridLineView.setVisibility(View.INVISIBLE);

        // The switch control is only useful when both a front and a back camera exist, so it is
        // removed otherwise.
        if (!cameraInfoProvider.hasFrontCamera() || !cameraInfoProvider.hasBackCamera()) {
            switchCameraLayout.setVisibility(View.GONE);
        }


        // The background view covers the preview for the first 1000 ms and is then hidden.
        backgroundView.postDelayed(new Runnable() {
            @Override
            public void run() {
                backgroundView.setVisibility(View.INVISIBLE);
            }
        }, 1000);
        setClickListeners();

        // TapGestureListener returns true only from onSingleTapUp, so gestureDetector.onTouchEvent
        // reports true on a completed tap and not on drags or the initial touch-down.
        gestureDetector = new GestureDetector(this, new TapGestureListener());
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (gestureDetector.onTouchEvent(motionEvent)) {
                    // A tap on the preview shares the 2.5 s debounce with switchCamera, so a tap
                    // also blocks a camera switch for 2.5 s, and a switch blocks taps. The tap
                    // only captures while the tap-to-take hint is enabled.
                    if (SystemClock.elapsedRealtime() - lastCameraSwitchTime < 2500) {
                        return false;
                    }
                    lastCameraSwitchTime = SystemClock.elapsedRealtime();
                    if (!tapToTakeHint.isEnabled()) {
                        return false;
                    }
                    startCaptureImage();
                }
                return true;
            }
        });
    }

    /**
     * Decodes the JPEG at full size (inSampleSize 1) as ARGB_8888, which uses 4 bytes per pixel;
     * for example, a 1280x960 picture needs about 4.9 MB. It then switches the GL view to render
     * only on request and saves the bitmap.
     */
    private void onPictureTaken(byte[] data, Camera camera) {
        capturing = false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveCapturedBitmap(capturedBitmap);
        } else {
            saveCapturedBitmap(capturedBitmap);
        }
    }

    /**
     * On Q and later, the bitmap goes to MediaStore under AppPaths.appFolderName with a
     * millisecond-stamped name, so each shot gets its own entry. Below Q, BitmapSaver writes it as
     * "imagetemp" at quality 100 and the result is wrapped as a file Uri. Either way, the path
     * string is handed to openImageOrientation.
     */
    public final void saveCapturedBitmap(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String fileName = "imageselfi" + System.currentTimeMillis();
            imageUri = BitmapSaver.saveToMediaStore(AppPaths.appFolderName, bitmap, fileName, appContext);
            imagePath = String.valueOf(imageUri);
            Log.e("check", "uri:" + imageUri.toString() + " path:" + imagePath + " Selfiemain");
            openImageOrientation(imagePath);
        } else {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            String path = BitmapSaver.saveToFile("imagetemp", 100, bitmap, this);
            imageUri = Uri.fromFile(new File(path));
            openImageOrientation(path);
        }
    }

    /**
     * Called with the result of a delete-confirmation IntentSender started through
     * activityResultLauncher. Only RESULT_OK shows the toast.
     */
    private void onDeleteResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK) {
            Toast.makeText(this, "deleted", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the loaded ad in interstitialAd. Each paid event is passed to AdsHelper twice, once
     * to log the impression and once to track revenue. After the ad is dismissed or fails to show,
     * interstitialAd is set to null, so each loaded instance is shown at most once.
     */
    public final void loadInterstitialAd() {
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialAd = ad;
                interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        adRevenueTracker.logPaidImpression(adValue, "ca-app-pub-0000000000000000/0000000000");
                        adRevenueTracker.trackAdRevenue(adValue);

                    }
                });
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;
                        PassportMakerApplication.adShowAllowed = true;
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                        PassportMakerApplication.adShowAllowed = true;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // adShowAllowed is false only while this ad is on screen. Dismissal and any
                        // failure set it back to true.
                        PassportMakerApplication.adShowAllowed = false;
                    }
                });
            }

            // On a failed load, interstitialAd stays null, so openImageOrientation skips showing
            // an ad, and the shared show flag is set back to true.
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("TAG", loadAdError.getMessage());
                PassportMakerApplication.adShowAllowed = true;
                interstitialAd = null;
            }
        });
    }

    /**
     * Routes every camera control to onClick, which dispatches on the view id.
     */
    public final void setClickListeners() {
        timerButton.setOnClickListener(this);
        squareButton.setOnClickListener(this);
        rectangleButton.setOnClickListener(this);
        switchCameraLayout.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        hideLayout.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        gridButton.setOnClickListener(this);
        noFlashButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        timerTextButton.setOnClickListener(this);
        torchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // While the ad popup is open, no control does anything.
        if (!this.popupOpen) {
            switch (view.getId()) {
                case R.id.button_capture:
                    startCaptureImage();
                    return;
                case R.id.flash:
                case R.id.noflash:
                case R.id.torch:
                    if (flashClickLocked) {
                        return;
                    }
                    // The lock is taken before the camera restart below and released one second
                    // later by a posted runnable.
                    flashClickLocked = true;
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            flashClickLocked = false;
                        }
                    }, 1000);
                    galleryButton.setColorFilter(deactiveColor);
                    // Cycles the modes: off goes to flash, flash goes to torch, torch goes to off.
                    // For example, starting with both flags false, three presses give flashOn,
                    // then torchOn, then neither.
                    if (flashOn) {
                        flashOn = false;
                        torchOn = true;
                        showTorchIcon();
                    } else if (torchOn) {
                        flashOn = false;
                        torchOn = false;
                        showNoFlashIcon();
                    } else {
                        flashOn = true;
                        torchOn = false;
                        showFlashIcon();
                    }
                    // The camera is closed and reopened so startPreview applies the new flash mode
                    // through Camera.Parameters.
                    cameraHolder.pauseCamera();
                    cameraHolder.startCamera();
                    return;
                case R.id.gallery:
                    openGallery(view);
                    return;
                case R.id.grid:
                    galleryButton.setColorFilter(deactiveColor);
                    // Toggles the 4x4 grid overlay and tints the grid button to match.
                    if (gridLineView.getVisibility() == View.INVISIBLE) {
                        gridLineView.setVisibility(View.VISIBLE);
                        gridLineView.invalidate();
                        gridButton.setColorFilter(activeColor);
                        return;
                    }
                    gridLineView.setVisibility(View.INVISIBLE);
                    gridButton.setColorFilter(deactiveColor);
                    return;
                case R.id.img_switch_camera:
                    switchCamera();
                    return;
                case R.id.popupButton:
                    galleryButton.setColorFilter(deactiveColor);
                    popupLayout.setVisibility(View.GONE);
                    popupLayout.setEnabled(false);
                    adContainer.setVisibility(View.VISIBLE);
                    popupOpen = true;
                    // adContainer was made visible just above, so the native ad is inflated only
                    // when adsEnabled is true.
                    if (adContainer.getVisibility() != View.VISIBLE || !adsEnabled) {
                        timerActive = false;
                    } else {
                        NativeAdView nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                        populateNativeAd(nativeAd, nativeAdView);
                        adContainer.removeAllViews();
                        adContainer.addView(nativeAdView);
                        timerActive = false;
                    }
                    // Tap-to-take is turned off while the popup is open.
                    tapToTakeHint.setColorFilter(deactiveColor);
                    tapToTakeHint.setEnabled(false);
                    return;
                case R.id.rectangle:
                    applyRectangleMode();
                    switchCameraView.setColorFilter(activeColor);
                    return;
                case R.id.square:
                    applySquareMode();
                    switchCameraView.setColorFilter(backgroundColor);
                    return;
                case R.id.timer:
                case R.id.timerTextView:
                    // The first press from the idle state (timer icon visible and timerOn)
                    // disables tap-to-take before cycleTimer picks 3 s. Later presses only cycle
                    // the value.
                    if (findViewById(R.id.timer).getVisibility() == View.VISIBLE && timerOn) {
                        timerOn = false;
                        timerActive = false;
                        tapToTakeHint.setColorFilter(deactiveColor);
                        tapToTakeHint.setEnabled(false);
                    }
                    cycleTimer();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Shows top and bottom strips, each (previewHeight - previewWidth) / 2 tall, so a
     * width-by-width square remains visible between them. For example, a 1080x1920 preview gives
     * two 420-pixel strips. It relies on previewLayout already being laid out.
     */
    public final void applyRectangleMode() {
        tintRectangleControls();
        cropMode = 1;
        int width = previewLayout.getWidth();
        int height = (previewLayout.getHeight() - width) / 2;
        ViewGroup.LayoutParams layoutParams = topStrip.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        topStrip.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams layoutParams2 = bottomStrip.getLayoutParams();
        layoutParams2.height = height;
        layoutParams2.width = width;
        bottomStrip.setLayoutParams(layoutParams2);
        squareButton.setVisibility(View.VISIBLE);
        rectangleButton.setVisibility(View.INVISIBLE);
        topStrip.setVisibility(View.VISIBLE);
        bottomStrip.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the strips and records square mode for the "flag" extra.
     */
    public final void applySquareMode() {
        tintSquareControls();
        cropMode = 0;
        squareButton.setVisibility(View.INVISIBLE);
        rectangleButton.setVisibility(View.VISIBLE);
        topStrip.setVisibility(View.INVISIBLE);
        bottomStrip.setVisibility(View.INVISIBLE);
    }

    /**
     * Advances countdownSeconds through 0, 3, 5, 10, 15 and back to 0, showing the matching
     * numbered icon. Only the wrap back to 0 restores the plain timer icon and re-enables
     * tap-to-take.
     */
    public final void cycleTimer() {
        tintTimerControls();
        if (countdownSeconds == 0) {
            countdownSeconds = 3;
            showTimerOption(3, R.drawable.ic_text_icon1);
        } else if (countdownSeconds == 3) {
            countdownSeconds = 5;
            showTimerOption(5, R.drawable.ic_text_icon2);
        } else if (countdownSeconds == 5) {
            countdownSeconds = 10;
            showTimerOption(10, R.drawable.ic_text_icon3);
        } else if (countdownSeconds == 10) {
            countdownSeconds = 15;
            showTimerOption(15, R.drawable.ic_text_icon4);
        } else if (countdownSeconds == 15) {
            countdownSeconds = 0;
            timerButton.setVisibility(View.VISIBLE);
            timerTextButton.setVisibility(View.INVISIBLE);
            countdownText.setText("");
            timerOn = true;
            timerButton.setColorFilter(deactiveColor);
            tapToTakeHint.setEnabled(true);
        }
    }

    /**
     * seconds is the number shown as text, and drawableId is the drawable for the timer button.
     */
    public final void showTimerOption(int seconds, int drawableId) {
        // The plain timer icon is swapped for the numbered icon, and the seconds appear in
        // countdownText until the next cycle or a reset.
        timerButton.setVisibility(View.INVISIBLE);
        timerTextButton.setVisibility(View.VISIBLE);
        timerTextButton.setImageDrawable(getResources().getDrawable(drawableId, getApplicationContext().getTheme()));
        timerTextButton.setColorFilter(activeColor);
        countdownText.setText("" + seconds);
        countdownText.requestLayout();
    }

    @SuppressLint("ResourceType")
    public void showRationaleDialog(final Activity activity, final PermissionToken permissionToken) {
        new AlertDialog.Builder(activity).setMessage(R.string.MSG_ASK_PERMISSION).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                permissionToken.cancelPermissionRequest();
                Toast.makeText(getApplicationContext(), "Please allow Camera Permission..", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                permissionToken.continuePermissionRequest();
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                permissionToken.cancelPermissionRequest();
            }
        }).show();
    }

    /**
     * Shown when camera permission is refused for good. It either opens this app's settings page
     * or finishes the activity.
     */
    public void showPermissionSettingsDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permissions to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                Toast.makeText(getApplicationContext(), "Allow Camera Permission.", Toast.LENGTH_SHORT).show();
                openAppSettings(activity);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                Toast.makeText(getApplicationContext(), "Please allow Camera Permission", Toast.LENGTH_SHORT).show();

                activity.finish();
            }
        });
        builder.show();
    }

    /**
     * Marks a capture pending, locks the controls, starts the visible countdown and posts
     * captureRunnable on a new main-thread Handler after countdownSeconds * 1000 ms. For example,
     * 5 gives 5000 ms and 0 gives an immediate post. onPause and resetCaptureUi cancel through
     * this same handler.
     */
    public final void startCaptureImage() {
        capturing = true;
        resetIconColors();
        Log.i("TAG", "startCaptureImage: ------");
        disableControls();
        bar1Layout.setVisibility(View.GONE);
        galleryButton.setEnabled(false);
        startCountdownAnimation(countdownText, countdownSeconds);
        handler = new Handler();
        handler.postDelayed(captureRunnable, countdownSeconds * 1000);
    }

    /**
     * Ignores calls within 2500 ms of the last switch or preview tap. Otherwise it records the
     * time and moves to the next camera.
     */
    public final void switchCamera() {
        if (SystemClock.elapsedRealtime() - lastCameraSwitchTime >= 2500) {
            lastCameraSwitchTime = SystemClock.elapsedRealtime();
            cameraHolder.toggleCamera();
        }
    }

    /**
     * Requests only the JPEG callback; the shutter and raw callbacks are null. Camera.takePicture
     * throws a RuntimeException when it cannot capture, and captureRunnable catches it.
     */
    public final void takePicture() {
        cameraHolder.camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public final void onPictureTaken(byte[] data, Camera camera) {
                SelfieMainActivity.this.onPictureTaken(data, camera);
            }
        });
    }

    /**
     * Dims the gallery, crop and timer icons when a capture starts.
     */
    public final void resetIconColors() {
        galleryButton.setColorFilter(deactiveColor);
        rectangleButton.setColorFilter(deactiveColor);
        squareButton.setColorFilter(deactiveColor);
        timerButton.setColorFilter(deactiveColor);
    }

    /**
     * Returns the timer to 0 and its idle icon, shows the tap hint and highlights the gallery
     * icon. openGallery calls it before leaving.
     */
    public final void resetAllControls() {
        // The effects icon is not bound to any view in this layout
        if (effectsIcon != null) {
            effectsIcon.setColorFilter(deactiveColor);
        }
        galleryButton.setColorFilter(activeColor);
        rectangleButton.setColorFilter(deactiveColor);
        squareButton.setColorFilter(deactiveColor);
        timerButton.setColorFilter(deactiveColor);
        timerTextButton.setColorFilter(deactiveColor);
        countdownSeconds = 0;
        timerButton.setVisibility(View.VISIBLE);
        timerTextButton.setVisibility(View.INVISIBLE);
        countdownText.setText("");
        tapToTakeHint.setColorFilter(deactiveColor);
        tapToTakeHint.setVisibility(View.VISIBLE);
        timerOn = true;
        timerActive = false;
    }

    /**
     * Exactly one of the three flash icons is visible at a time. Here only the no-flash icon shows
     * and is highlighted.
     */
    public final void showNoFlashIcon() {
        flashButton.setColorFilter(deactiveColor);
        flashButton.setVisibility(View.INVISIBLE);
        noFlashButton.setColorFilter(activeColor);
        noFlashButton.setVisibility(View.VISIBLE);
        torchButton.setColorFilter(deactiveColor);
        torchButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Highlights the square and rectangle toggles and dims the gallery and timer icons.
     */
    public final void tintRectangleControls() {
        galleryButton.setColorFilter(deactiveColor);
        rectangleButton.setColorFilter(activeColor);
        squareButton.setColorFilter(activeColor);
        timerButton.setColorFilter(deactiveColor);
    }

    public final void tintSquareControls() {
        galleryButton.setColorFilter(deactiveColor);
        rectangleButton.setColorFilter(activeColor);
        squareButton.setColorFilter(activeColor);
        timerButton.setColorFilter(deactiveColor);
    }

    /**
     * Highlights only the timer icon while the countdown value is being chosen.
     */
    public final void tintTimerControls() {
        galleryButton.setColorFilter(deactiveColor);
        rectangleButton.setColorFilter(deactiveColor);
        squareButton.setColorFilter(deactiveColor);
        timerButton.setColorFilter(activeColor);
    }

    /**
     * Only the torch icon is visible and highlighted.
     */
    public final void showTorchIcon() {
        flashButton.setColorFilter(deactiveColor);
        flashButton.setVisibility(View.INVISIBLE);
        noFlashButton.setColorFilter(deactiveColor);
        noFlashButton.setVisibility(View.INVISIBLE);
        torchButton.setColorFilter(activeColor);
        torchButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only the flash icon is visible and highlighted.
     */
    public final void showFlashIcon() {
        flashButton.setColorFilter(activeColor);
        flashButton.setVisibility(View.VISIBLE);
        noFlashButton.setColorFilter(deactiveColor);
        noFlashButton.setVisibility(View.INVISIBLE);
        torchButton.setColorFilter(deactiveColor);
        torchButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing for null or already recycled bitmaps, so it is safe to call more than once on
     * the same bitmap.
     */
    public final void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Clears the countdown value, seek bar and label, and hides the first bar.
     */
    public final void resetCountdown() {
        countdownSeconds = 0;
        timerSeekBar.setProgress(0);
        countdownText.setText("");
        bar1Layout.setVisibility(View.GONE);
    }

    /**
     * Shows the number, fades it from opaque to clear over 1000 ms, and when the fade ends calls
     * itself with one less. At 0 it clears the text and stops. For example, 3 shows 3, 2 and 1 for
     * one second each and clears at 3 s, the moment captureRunnable was posted for. countdownValue
     * tracks the current step for onPause.
     */
    public final void startCountdownAnimation(final TextView textView, final int seconds) {
        this.countdownLabel = textView;
        if (seconds == 0) {
            timerSeekBar.setProgress(seconds);
            countdownLabel.setText("");
            return;
        }
        textView.setText(String.valueOf(seconds));
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(1000);
        countdownValue = seconds;
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                startCountdownAnimation(countdownLabel, seconds - 1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        };
        animation.setAnimationListener(animationListener);
        countdownLabel.startAnimation(animation);
    }


    /**
     * Looks up the MediaStore image row whose _data column equals the path and deletes the first
     * match by id. If there is no row, it deletes the file directly and again through FileRemover.
     */
    public final void deleteImageFromMedia(String path) {
        String[] projection = {"_id"};
        String[] selectionArgs = {path};
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(uri, projection, "_data = ?", selectionArgs, null);
        if (cursor.moveToFirst()) {
            contentResolver.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(cursor.getColumnIndexOrThrow("_id"))), null, null);
        } else {
            new File(path).delete();
            new FileRemover().deleteFile(appContext, path, sdkVersion);
        }
        cursor.close();
    }

    /**
     * Chooses the capture size from the camera's supported picture sizes, with 1280 as the width
     * cap.
     */
    public final Camera.Size findPictureSizeFor(Camera.Parameters parameters) {
        return findPictureSize(parameters.getSupportedPictureSizes(), 1280);
    }

    /**
     * Keeps the widest candidate that is roughly 4:3 by integer division and at most 1280 wide.
     * For example, 1280x960 passes (320 == 320), 1280x720 fails (320 vs 240) and 1600x1200 exceeds
     * the width cap. If no candidate matches, the first listed size is used.
     */
    public Camera.Size findPictureSize(List<Camera.Size> list, int maxWidth) {
        Camera.Size size = null;
        for (Camera.Size candidate : list) {
            int width = candidate.width;
            boolean isFourByThree = width / 4 == candidate.height / 3;
            boolean isLarger = size == null || width > size.width;
            boolean withinLimit = width <= 1280;
            if (isFourByThree && withinLimit && isLarger) {
                size = candidate;
            }
        }
        return size == null ? list.get(0) : size;
    }

    /**
     * Locks every control during a countdown or before leaving for the gallery.
     */
    public void disableControls() {
        switchCameraLayout.setEnabled(false);
        captureButton.setEnabled(false);
        timerButton.setEnabled(false);
        rectangleButton.setEnabled(false);
        squareButton.setEnabled(false);
        galleryButton.setEnabled(false);
        tapToTakeHint.setEnabled(false);
        noFlashButton.setEnabled(false);
        flashButton.setEnabled(false);
        torchButton.setEnabled(false);
        gridButton.setEnabled(false);
        timerTextButton.setEnabled(false);
    }

    public void enableControls() {
        switchCameraLayout.setEnabled(true);
        captureButton.setEnabled(true);
        timerButton.setEnabled(true);
        rectangleButton.setEnabled(true);
        squareButton.setEnabled(true);
        galleryButton.setEnabled(true);
        noFlashButton.setEnabled(true);
        flashButton.setEnabled(true);
        torchButton.setEnabled(true);
        gridButton.setEnabled(true);
        timerTextButton.setEnabled(true);
        // Tap-to-take is re-enabled only when the plain timer icon is showing, that is, when no
        // countdown value is chosen.
        if (findViewById(R.id.timer).getVisibility() == View.VISIBLE) {
            tapToTakeHint.setEnabled(true);
        }
    }

    /**
     * Width and height default to 20 and both ratios to 1. type is null when the extra is absent.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        requiredWidth = intent.getIntExtra("width", 20);
        requiredHeight = intent.getIntExtra("height", 20);
        ratioX = intent.getIntExtra("ratio1", 1);
        ratioY = intent.getIntExtra("ratio2", 1);
        imageType = intent.getStringExtra("type");
    }

    /**
     * Removes the saved capture first: the MediaStore Uri on Q and later, or the "imagetemp" entry
     * below Q. It then restores the default icons, cancels any countdown, closes the camera and
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deleteUri(imageUri);
        } else {
            File file = new File(Environment.getExternalStorageDirectory().toString() + File.separator + tempFileName);
            if (file.exists()) {
                deleteRecursively(file);
            }
        }
        squareButton.setImageResource(R.drawable.square);
        rectangleButton.setImageResource(R.drawable.portrait);
        galleryButton.setImageResource(R.drawable.gallery);
        timerButton.setImageResource(R.drawable.time);
        resetCaptureUi();
        finish();
    }

    /**
     * Stops orientation updates and releases the camera. Any exception from the release is ignored
     * so destruction completes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        orientationListener.disable();
        try {
            cameraHolder.closeCamera();
        } catch (Exception e) {
        }

    }

    @Override
    public void onPause() {
        // capturing is set in startCaptureImage and cleared once the picture arrives. Until then,
        // every pause cancels the pending shot and the fade and keeps the remaining count.
        if (capturing) {
            // handler is non-null here because capturing is only set by startCaptureImage, which
            // creates it.
            handler.removeCallbacks(captureRunnable);
            handler.removeMessages(0);
            countdownLabel.clearAnimation();
            savedCountdown = countdownValue;
        }
        super.onPause();
    }

    /**
     * Request code 100, when granted, drops the capture and opens ImageOrientation with only the
     * size, ratio and type extras. Code 110 finishes with a settings prompt on denial, or saves
     * capturedBitmap on grant. Code 111, the onStart request used below Q, starts the camera on
     * grant or shows the settings prompt on denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 100) {
            if (requestCode != 110) {
                if (requestCode == 111) {
                    if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        showPermissionSettingsDialog(this);
                        resetCaptureUi();

                    } else {
                        cameraHolder.startCamera();
                    }
                }
            } else if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionSettingsDialog(this);
                resetCaptureUi();

                finish();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveCapturedBitmap(capturedBitmap);
            } else {
                saveCapturedBitmap(capturedBitmap);
            }
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recycleBitmap(capturedBitmap);
            resetCountdown();
            Intent intent = new Intent(this, ImageOrientation.class);
            intent.putExtra("width", requiredWidth);
            intent.putExtra("height", requiredHeight);
            intent.putExtra("ratio1", ratioX);
            intent.putExtra("ratio2", ratioY);
            intent.putExtra("type", imageType);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A capture that was pending at pause restarts from the saved remaining seconds. For
        // example, a 10 s timer paused showing 6 resumes with a 6 s countdown and a 6000 ms delay
        // on the same handler. Otherwise the controls are unlocked.
        if (countdownSeconds > 0) {
            if (capturing) {
                Log.i("TAG", "onResume: ------");
                disableControls();
                countdownText.setText(String.valueOf(savedCountdown));
                startCountdownAnimation(countdownText, savedCountdown);
                handler.postDelayed(captureRunnable, savedCountdown * 1000);
                return;
            }
            Log.i("TAG", "onResume: +++++++");
            enableControls();
            return;
        }

        Log.i("TAG", "onResume: !!!!!!!!");
        enableControls();

    }

    /**
     * Opens the camera on every start, since onStop always closes it. On Q and later the check
     * goes through Dexter; below Q it uses a direct check and falls back to request code 111.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestCameraPermission(this, "android.permission.CAMERA");
        } else if (hasPermission(this.permissions[0])) {
            cameraHolder.startCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 111);
        }
    }

    /**
     * Releasing the camera on stop frees it for other apps. onStart reopens it.
     */
    @Override
    public void onStop() {
        super.onStop();
        cameraHolder.pauseCamera();
        Log.d("calling  ", " : OnStop()");
    }

    /**
     * Picks a preview size for a width x height target. It is called with 640x480, which gives a target
     * ratio of 1.333.
     */
    public final Camera.Size findPreviewSize(List<Camera.Size> list, int width, int height) {
        double targetWidth = width;
        double targetHeight = height;
        double targetRatio = targetWidth / targetHeight;
        double minFallbackDiff = Double.MAX_VALUE;
        Camera.Size size = null;

        // A null size list yields null; startPreview then fails on .width, and its catch leaves
        // the preview unset.
        if (list == null) {
            return null;
        }
        double minHeightDiff = Double.MAX_VALUE;
        for (Camera.Size candidate : list) {
            double candidateWidth = candidate.width;
            double candidateHeight = candidate.height;
            // First pass: keep sizes whose aspect is within 0.1 of the target and whose height is
            // closest to it. Against 640x480, 1280x720 (ratio 1.778) is rejected, 800x600 passes
            // with a height difference of 120, and 640x480 itself wins with 0.
            if (Math.abs((candidateWidth / candidateHeight) - targetRatio) <= 0.1d && Math.abs(candidate.height - targetHeight) < minHeightDiff) {
                size = candidate;
                minHeightDiff = Math.abs(candidate.height - height);
            }
        }
        // When no size is near the target aspect, the closest height is taken regardless of shape.
        if (size == null) {
            for (Camera.Size candidate : list) {
                if (Math.abs(candidate.height - height) < minFallbackDiff) {
                    minFallbackDiff = Math.abs(candidate.height - height);
                    size = candidate;
                }
            }
        }
        return size;
    }

    public final boolean hasPermission(String permission) {
        // Below Marshmallow (API 22 and lower), permissions are granted at install, so this
        // returns true without checking.
        return !needsRuntimePermission() || ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public final boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * 2 s debounce. The controls are reset and the current capture dropped before this screen
     * closes with RESULT_OK, so SelectActivity beneath it opens its own gallery pick.
     */
    public final void openGallery(View v) {
        if (SystemClock.elapsedRealtime() - lastGalleryOpenTime >= 2000) {
            lastGalleryOpenTime = SystemClock.elapsedRealtime();
            resetAllControls();
            Log.i("TAG", "openGallery: ------");
            disableControls();
            recycleBitmap(capturedBitmap);
            resetCountdown();
            setResult(RESULT_OK);
            finish();
        }
    }

    public final void openAppSettings(Activity activity) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Removes children before their folder, deleting each path from disk and from MediaStore, then
     * asks the media scanner to rescan the top path so gallery apps drop it.
     */
    public final void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File file2 : file.listFiles()) {
                deleteRecursively(file2);
                deleteImageFromMedia(file2.getPath());
            }
        }
        file.delete();
        deleteImageFromMedia(file.getPath());
        MediaScannerConnection.scanFile(this, new String[]{file.getPath().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String str, Uri uri) {
            }
        });
    }

    /**
     * On grant it starts the camera. A permanent denial shows the settings prompt, any other
     * denial finishes the activity, and a rationale request shows showRationaleDialog with the
     * token.
     */
    public boolean requestCameraPermission(final Activity activity, String permission) {
        final boolean[] granted = {false};
        Dexter.withActivity(activity).withPermission(permission).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                granted[0] = true;
                cameraHolder.startCamera();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                if (permissionDeniedResponse.isPermanentlyDenied()) {
                    showPermissionSettingsDialog(activity);
                } else {
                    activity.finish();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                showRationaleDialog(activity, permissionToken);
            }
        }).check();
        return granted[0];
    }


    /**
     * Passes every capture detail to ImageOrientation, with the same path under both "ImagePath"
     * and "ImagePath1". A loaded interstitial is then shown over the newly started screen when the
     * preference allows it.
     */
    public final void openImageOrientation(String path) {
        Intent intent = new Intent(this, ImageOrientation.class);
        intent.putExtra("width", requiredWidth);
        intent.putExtra("height", requiredHeight);
        intent.putExtra("ratio1", ratioX);
        intent.putExtra("ratio2", ratioY);
        intent.putExtra("type", imageType);
        intent.putExtra("flag", cropMode);
        intent.putExtra("cameraId", cameraHolder.cameraId);
        intent.putExtra("rotation", deviceOrientation);
        intent.putExtra("ImagePath", path);
        intent.putExtra("ImagePath1", path);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        if (preferences.getString("inter_cam_pick", "1").equalsIgnoreCase("1") && interstitialAd != null) {
            interstitialAd.show(this);
        }
    }

    /**
     * Sizes the media view to one third of the screen height (for example, 640 pixels on a
     * 1920-pixel screen) and fills the headline, body, button and icon views. setNativeAd is
     * called last, after the asset views are assigned. The close button hides the container and
     * clears popupOpen, so the controls respond again.
     */
    public void populateNativeAd(NativeAd nativeAd, NativeAdView unifiedNativeAdView) {
        nativeAd.getMediaContent().getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        int screenHeight = appContext.getResources().getDisplayMetrics().heightPixels;
        MediaView mediaView = (MediaView) unifiedNativeAdView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        layoutParams.height = (int) (screenHeight / 3.0f);
        mediaView.setLayoutParams(layoutParams);
        unifiedNativeAdView.setMediaView(mediaView);
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.popup_appinstall_headline));
        unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.popup_appinstall_body));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.popup_appinstall_call_to_action));
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.popup_appinstall_app_icon));
        unifiedNativeAdView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
                popupOpen = false;
            }
        });
        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) unifiedNativeAdView.getBodyView()).setText(nativeAd.getBody());
        ((Button) unifiedNativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // Ads without an icon hide the icon view instead of leaving it blank.
        if (nativeAd.getIcon() == null) {
            unifiedNativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        unifiedNativeAdView.setNativeAd(nativeAd);
    }

    /**
     * Any Throwable, including one from a null Uri, is printed and turned into false.
     */
    public boolean deleteUri(Uri uri) {
        try {
            getContentResolver().delete(uri, null, null);
            return true;
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    /**
     * Cancels a pending shot and the fade, clears the countdown text and closes the camera. When
     * no capture has started, handler is null, so the first call throws and the catch skips every
     * later step, the camera close included.
     */
    public final void resetCaptureUi() {
        try {
            handler.removeCallbacks(captureRunnable);
            handler.removeMessages(0);
            countdownLabel.setAnimation(null);
            countdownLabel.setText("");
            countdownText.setText("");
            timerSeekBar.setProgress(0);
            countdownText.setText(String.valueOf(0));
            startCountdownAnimation(countdownText, 0);
            cameraHolder.closeCamera();
        } catch (Exception e) {
        }
    }


    /**
     * Only onSingleTapUp returns true, so the detector in onCreate reports single taps and nothing
     * else.
     */
    public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        public TapGestureListener() {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return true;
        }
    }


    /**
     * Owns the single open Camera and its id. Switching always closes the current camera first,
     * and startPreview opens one only when none is held.
     */
    public class CameraHolder {

        public Camera camera;
        public int cameraId;

        public CameraHolder() {
        }

        public void toggleCamera() {
            closeCamera();
            // Steps through camera ids modulo the camera count; with two cameras the id goes 0, 1,
            // 0. cameraIndex is then set so that startCamera reopens the same camera later.
            int nextId = (cameraId + 1) % cameraInfoProvider.getNumberOfCameras();
            cameraId = nextId;
            if (nextId == 1) {
                cameraIndex = 0;
            } else {
                cameraIndex = 1;
            }

            startPreview(cameraId);
        }

        public void pauseCamera() {
            closeCamera();
        }

        /**
         * On a two-camera device, cameraIndex 0 selects id 1 and any other value selects id 0.
         * Devices with a different count always use id 0.
         */
        public void startCamera() {
            if (cameraInfoProvider.getNumberOfCameras() == 2) {
                if (cameraIndex == 0) {
                    cameraId = 1;
                } else {
                    cameraId = 0;
                }
            } else {
                cameraId = 0;
            }
            startPreview(cameraId);
        }

        /**
         * Returns null when opening fails. startPreview then throws on getParameters and its catch
         * leaves the preview unset.
         */
        public final Camera openCamera(int id) {
            try {
                return cameraInfoProvider.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Clears the preview callback, stops the preview, releases the camera and nulls the field,
         * so the next startPreview opens it fresh.
         */
        public final void closeCamera() {
            try {
                if (camera != null) {
                    cameraHolder.camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            } catch (NullPointerException e) {
            }
        }

        /**
         * Returns false with no open camera, no current flash mode, no supported flash modes, or
         * "off" as the only mode.
         */
        public final boolean hasFlash() {
            if (camera == null) {
                return false;
            }
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getFlashMode() == null) {
                return false;
            }
            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            if (supportedFlashModes == null || supportedFlashModes.isEmpty()) {
                return false;
            }
            if (supportedFlashModes.size() == 1) {
                String onlyMode = supportedFlashModes.get(0);
                if (onlyMode.equals("off")) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Configures the held camera, opening it if needed. It sets a preview near 640x480, a
         * picture size of at most 1280 wide, continuous focus when supported and the flash mode
         * from the flags, then hands the camera to GPUImage. Any exception is printed and leaves
         * the preview unset.
         */
        public final void startPreview(int id) {
            try {
                if (camera == null) {
                    camera = openCamera(id);
                }
                Camera.Parameters parameters = camera.getParameters();

                List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();

                Camera.Size findPreviewSize = findPreviewSize(supportedPreviewSizes, 640, 480);
                Camera.Size findPictureSizeFor = findPictureSizeFor(parameters);
                parameters.setPreviewSize(findPreviewSize.width, findPreviewSize.height);
                parameters.setPictureSize(findPictureSizeFor.width, findPictureSizeFor.height);
                // Continuous-picture focus lets captureRunnable shoot without an autofocus pass.
                if (parameters.getSupportedFocusModes().contains("continuous-picture")) {
                    parameters.setFocusMode("continuous-picture");
                }

                // Flash settings are applied only when the camera reports a usable flash mode.
                // Otherwise the flags are ignored for this camera.
                if (hasFlash()) {
                    if (flashOn) {
                        parameters.setFlashMode("on");
                    } else if (torchOn) {
                        parameters.setFlashMode("torch");
                    } else {
                        parameters.setFlashMode("off");
                    }
                }
                camera.setParameters(parameters);

                CameraInfoProvider.CameraInfo cameraInfo = new CameraInfoProvider.CameraInfo();

                cameraInfoProvider.getCameraInfo(cameraId, cameraInfo);
                // A front-facing camera is mirrored horizontally, and the rotation comes from the
                // display orientation for this camera id.
                boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                if (camera != null) {
                    gpuImage.setUpCamera(camera, cameraInfoProvider.getCameraDisplayOrientation(SelfieMainActivity.this, cameraId), flipHorizontal, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
