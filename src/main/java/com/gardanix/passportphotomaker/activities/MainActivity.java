/*
 * Runs the launch screen: it gathers ad consent, then takes the user through a first-run terms
 * dialog, a splash interstitial with a time limit and a language picker, and its start button
 * opens MainListActivity. onCreate starts the consent update, and whichever consent callback fires
 * ends in initMobileAds or startAdFlow; an AtomicBoolean lets initMobileAds run its body only
 * once. In splash mode "1", loadInter1Ad, loadInter2Ad and startLoadingTimer run side by side and
 * share adLoaded, timedOut, inter2State and inter2Pending, while interListener passes the first
 * ad's load failure on to the second ad. The timer and the ad callbacks that end a wait hand off
 * to showLanguageIfNeeded. A promo dialog opens when the launching or a new intent carries both a
 * package name and a banner URL, and any key press clears the app's working folders before the
 * back key opens an exit dialog.
 */
package com.gardanix.passportphotomaker.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.gardanix.passportphotomaker.R;
import com.gardanix.passportphotomaker.fcm.AppInstalledReciever;
import com.gardanix.passportphotomaker.utils.PassportMakerApplication;

import app.ads.AdsHelper;
import app.ads.NativeAdManager;
import app.config.AppConstants;
import app.config.AppPaths;
import app.config.FileRemover;
import app.config.RemoteConfigHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import adapters.LanguageAdapter;
import adapters.MenuAdapter;

import network.VersionInfo;
import network.VersionService;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import common.InterListener;
import common.MenuItem;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Also serves as the click listener for the start button, which is the only view given "this" in
 * the code here.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "TAG";
    ImageView menuButton;
    String nativeLanguage;
    InterListener interListener;
    LinearLayout langAdContainer, langLayout;
    RelativeLayout adLoadingLayout;
    Dialog loadingDialog;
    InterstitialAd inter2Ad;
    /**
     * inter2State stays null until the second interstitial's load reports, then holds
     * "inter2AdLoaded" or "inter2AdFailed"; interListener reads it to decide whether that ad can
     * be shown at once. interSplashMode comes from the "inter_splash" preference and picks the
     * splash branch in showSplashAd.
     */
    String inter1State, inter2State, interSplashMode;
    int sdkVersion;
    /**
     * screenWidth is first taken from the deprecated Display getter and then overwritten with
     * DisplayMetrics.widthPixels in onCreate; the popup menu and the promo banner size themselves
     * from it.
     */
    int screenWidth, screenHeight;
    Display display;
    SharedPreferences prefs, notificationPrefs;
    ImageView doneLangButton;
    /**
     * Carried across recreation under the "picker_path" key by onSaveInstanceState and
     * onRestoreInstanceState.
     */
    String pickerPath;
    boolean languageOnce;
    /**
     * Read once from "LANG_SHOWN" (default true) in onCreate. Only the preference is set to false
     * when the language panel opens in splash mode "0"; this field keeps its value until the next
     * launch.
     */
    boolean langShown;
    /**
     * Set for one second after a tap on the start button, so a second tap in that window is
     * ignored.
     */
    boolean clickLocked;
    Context context;
    CountDownTimer loadingTimer;
    /**
     * adLoaded and timedOut are shared by the loading timer and the ad callbacks. adLoaded stops
     * the timer at its next tick, and timedOut, once the timer has finished, makes later-arriving
     * ads skip showing.
     */
    boolean adLoaded = false;
    boolean timedOut = false;
    InterstitialAd inter1Ad;
    Button startButton;
    /**
     * fcmPackageName and fcmImageUrl hold the promo extras from the launching or a new intent; the
     * dialog opens only when both are non-null.
     */
    String cutPastePackage = "com.example.cutpaste", fcmPackageName = null, fcmImageUrl = null;
    Animation scaleAnim;
    private FirebaseAnalytics analytics;
    private AdsHelper adPrefs;
    private ConsentInformation consentInfo;

    AppInstalledReciever installReceiver = null;
    /**
     * Set when the first interstitial fails before the second has reported. The second ad's
     * onAdLoaded then shows itself at once instead of waiting for interListener.
     */
    boolean inter2Pending = false;
    /**
     * nativeAd is reassigned by each native-ad loader, so after startAdFlow it refers to the last
     * manager created. backNativeAd is created only by loadStartBackAd and stays null otherwise,
     * and onKeyDown checks for that.
     */
    NativeAdManager nativeAd = null, backNativeAd = null;
    /**
     * Lets the first initMobileAds call through and turns back any later one. Both consent
     * callbacks and onCreate can call it.
     */
    private final AtomicBoolean initStarted = new AtomicBoolean(false);
    private RemoteConfigHelper remoteConfigHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remote config is fetched before anything else; the preferences read below, such as
        // "inter_splash" and "loadingad", may be filled from it by the helper.
        remoteConfigHelper = new RemoteConfigHelper(this);
        remoteConfigHelper.fetchRemoteConfig();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        setContentView(R.layout.activity_main);
        // A launch into a task that already has this activity below it closes at once. The early
        // return skips receiver registration, so installReceiver stays null, and onDestroy checks
        // for that before unregistering.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        context = this;
        adPrefs = new AdsHelper(MainActivity.this);
        // notificationPrefs and prefs both point to the default shared preferences, so they read
        // and write the same keys.
        notificationPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        FirebaseApp.initializeApp(this);
        fetchVersionInfo();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The default "1" selects the two-interstitial splash; "0" skips interstitials and goes
        // straight to the language step.
        interSplashMode = prefs.getString("inter_splash", "1");
        adLoadingLayout = findViewById(R.id.ad_loading_layout);
        langShown = prefs.getBoolean("LANG_SHOWN", true);
        startButton = findViewById(R.id.start);
        display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth(); // deprecated
        screenHeight = display.getHeight(); // deprecated
        analytics = FirebaseAnalytics.getInstance(MainActivity.this);
        context = this;
        sdkVersion = Build.VERSION.SDK_INT;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // The promo dialog sizes its banner from screenWidth, so it is read once that is known.
        readFcmIntent();
        // The application-wide flag starts false here. startAdFlow and the interstitial callbacks
        // set it back to true once the splash ad is over or not coming.
        PassportMakerApplication.adShowAllowed = false;

        // Consent is requested with the under-age tag off; the resulting state decides whether
        // initMobileAds may run.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInfo = UserMessagingPlatform.getConsentInformation(this);

        // Both outcomes arrive asynchronously. On success the form is shown only if required. On
        // failure the ad flow starts directly, without initMobileAds, unless ads can already be
        // requested and the call below has started it.
        consentInfo.requestConsentInfoUpdate(
                this,
                params,
                () -> requestConsentForm(),
                formError -> onConsentUpdateFailed(formError));

        // When consent stored from an earlier session already allows ads, initialization starts
        // right away, without waiting for the asynchronous update; the AtomicBoolean stops the
        // later callback from starting it again.
        if(consentInfo.canRequestAds()) {
            Log.e("TAGGDP","error making initializeMobileAdsSdk2");
            initMobileAds();
        }
        // Only "onInter1AdFailed" is handled. If the second ad has loaded, it is shown. If its
        // state says loaded but the ad is null, the flow goes to the language step. If the state
        // is still null, inter2Pending is set so that ad shows itself on load. If the state is
        // "inter2AdFailed", nothing happens here, because that failure path already hid the
        // loading layout and called showLanguageIfNeeded.
        interListener = state -> {
            switch (state) {
                case "onInter1AdFailed":
                    Log.e("TAG", "setResultInterAd onInter1AdFailed" + inter2State);
                    if (inter2State != null) {
                        if (inter2State.equals("inter2AdLoaded")) {
                            if (inter2Ad != null) {
                                Log.e("TAG", "setResultInterAd if: " + inter2State);
                                showLoadedInterAd(inter2Ad);
                            } else {
                                Log.e("TAG", "setResultInterAd else: " + inter2State);
                                adLoaded = true;
                                showLanguageIfNeeded();
                                adLoadingLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        inter2Pending = true;
                        Log.e("TAG", "setResultInterAd else main: " + inter2State);
                    }
                    break;
            }
        };

        startButton.setOnClickListener(this);
        menuButton = findViewById(R.id.menubutton);
        // A popup anchored to the menu button and half the screen wide. Its two rows open the
        // privacy policy (position 0) and the terms page (position 1) in a browser.
        final ListPopupWindow popup = new ListPopupWindow(getApplicationContext());
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_toolabr)));
        popup.setWidth(screenWidth / 2);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        List<MenuItem> items = new ArrayList<>();
        MenuItem privacy = new MenuItem("Privacy Policy", R.drawable.privacy);
        MenuItem termsncond = new MenuItem("Terms & Conditions", R.drawable.termsncond);
        items.add(privacy);
        items.add(termsncond);
        final ListAdapter adapter = new MenuAdapter(this, items);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anchor, adapter and item listener are set again on every tap; the popup and
                // adapter are built once and captured by this listener.
                popup.setAnchorView(v);
                popup.setAdapter(adapter);
                popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        if (popup != null && popup.isShowing()) {
                            popup.dismiss();
                        }
                        switch (position) {
                            case 0:
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://apps.example/p/privacy-policy.html"));
                                startActivity(intent);
                                break;
                            case 1:
                                Intent intent1 = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://apps.example/p/terms-and-conditions.html"));
                                startActivity(intent1);
                                break;

                        }
                    }
                });
                popup.show();
            }
        });


        // The scale animation is set to repeat endlessly. The bitmap gives a square size of four
        // fifths of its width; a 200 px wide image gives 200 - 40 = 160, so the params come out as
        // 160 by 160.
        scaleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.free);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = bmp.getWidth() - (bmp.getWidth() / 5);
        layoutParams.height = bmp.getWidth() - (bmp.getWidth() / 5);
        scaleAnim.setRepeatCount(Animation.INFINITE);

        // The "package" data scheme is required because package-added broadcasts carry a package
        // URI, and without it the filter would match none of them. The receiver is unregistered in
        // onDestroy.
        installReceiver = new AppInstalledReciever();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
    }

    /*<-- Terms & Conditions Part A -->
     Terms & Conditions UI Dialog Code integerated.
     Setup Text in span as required.
     Click on each and open respective pages.
     Show this page for the first time. Then show SplashScreen*/


    private void onConsentFormResult(FormError formError) {
        // A form error still lets the startup flow run: here only when ads can't be requested,
        // since otherwise the canRequestAds check below runs it through initMobileAds, which
        // reaches startAdFlow only on its first call.
        if (formError != null) {

            Log.e("TAGGDP",  "error making");
            Log.e("TAGGDP",  String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
            Log.d("CHECKTAG", "onCreate: LOADS AD CAALED1");
            if (!consentInfo.canRequestAds()) startAdFlow();
        }

        // Checked again after the form closes, since the user's choice may have just made ads
        // allowed. initMobileAds ignores the call if it has already run.
        if (consentInfo.canRequestAds()) {
            Log.e("TAGGDP", "error making initializeMobileAdsSdk1");
            initMobileAds();
        }
    }

    /**
     * Called when the consent update succeeds. The library shows the form only when it is
     * required, and the callback is given a null error when there was nothing to show or the form
     * closed normally.
     */
    private void requestConsentForm() {
        Log.e("TAGGDP", UserMessagingPlatform.getConsentInformation(this) +" infor");
        Log.e("TAGGDP", consentInfo.getConsentStatus() + " consentstatus");
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                this,
                formError -> onConsentFormResult(formError));
    }

    private void onConsentUpdateFailed(FormError formError) {
        Log.e("TAGGDP", "error making updatefailure");
        Log.e("TAGGDP",String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        Log.d("CHECKTAG", "onCreate: LOADS AD CAALED2");
        // When ads can be requested, onCreate has already run the flow through initMobileAds.
        if (!consentInfo.canRequestAds()) startAdFlow();
    }

    /**
     * Opens the URL only when some network reports connected. Any failure to start an activity,
     * for example no app for the URL's scheme, is swallowed. Offline, a toast is shown instead.
     */
    public void openUrl(String url) {
        if (isNetworkConnected()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(this, "Please Check Internet Connection..", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Kept in a field so the start button's listener can dismiss the dialog it belongs to.
     */
    private AlertDialog termsDialog;

    /**
     * Reached only while "termsncondonce" is true, which is the first run. Online in splash mode
     * "1", the loading-ad dialog opens beneath the terms; offline, the language panel opens
     * beneath them if "languageOnce" is still true. The start button then records both flags and
     * calls showSplashAd.
     */
    private void showTermsDialog() {

        if (adPrefs.isNetworkConnected()) {
            if (prefs.getString("inter_splash","1").equals("1")) {
                showLoadingAdDialog();
            }
        } else {
            languageOnce = prefs.getBoolean("languageOnce", true);
            if (languageOnce) {
                showLanguageDialog();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = getLayoutInflater().inflate(R.layout.terms_conditions_layout,null);
        builder.setView(view);
        termsDialog = builder.create();

        // Consume the release of the back key
        termsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the release of the back key is consumed, so the full-screen terms dialog
                // cannot be closed with back; every other key goes on to normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // User pressed the back button, do nothing
                    return true;
                } else {
                    return false;
                }
            }
        });
        builder.setCancelable(false);

// Handle the start button
        RelativeLayout startButton1 = view.findViewById(R.id.startbutton);
        // The terms flag is written with commit, so it is on disk before the splash starts, and
        // the next launch goes straight to showSplashAd.
        startButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logic to proceed with app startup (show splash screen or flow)
                prefs.edit().putBoolean("termsncondonce",false).commit();
                // "privacy_start_clicked" tells the interstitial callbacks that showTermsDialog
                // already opened a loading dialog, so they don't open a second one. Every dismiss
                // and failure callback resets it to false.
                adPrefs.saveBoolean("privacy_start_clicked",true,context);
                showSplashAd();
                if (termsDialog != null && termsDialog.isShowing()) {
                    termsDialog.dismiss();  // Dismiss the dialog when user clicks "Start"
                }
            }
        });

// Find the TextView and setup the text with spans
        TextView termsText = view.findViewById(R.id.termstext);
        setupTermsText(termsText);

// Show the dialog
        termsDialog.show();
    }

    // Method to set up the terms text with span for clickable areas
    private void setupTermsText(TextView termsText) {
        // The span ranges below are built from these lengths. "By Continuing, you accept our " is
        // 30 characters, "Term of services" is 16, " and acknowledge of our" is 23, and " Privacy
        // Policy" is 15, so the full text is 84 characters.
        String tosText = "By Continuing, you accept our ";
        String privacyText = " and acknowledge of our";

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tosText);

        // Color for "Term of services"
        String termOfServices = "Term of services";
        spannableStringBuilder.append(termOfServices);
        // Black covers 0 to 46. The blue span added after it over 30 to 46 is applied later, so it
        // wins for "Term of services".
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableStringBuilder.length(), 0);
        // Clickable over 46 - 16 = 30 to 46, which is exactly the appended "Term of services".
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Open the terms and conditions URL
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/p/terms-and-conditions.html"));
                startActivity(browserIntent);
            }
        }, spannableStringBuilder.length() - termOfServices.length(), spannableStringBuilder.length(), 0);

        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), tosText.length(), spannableStringBuilder.length(), 0);

        // Append " and acknowledge of our"
        spannableStringBuilder.append(privacyText);

        // Color for "Privacy Policy"
        String privacyPolicyText = " Privacy Policy";
        spannableStringBuilder.append(privacyPolicyText);
        // Black from 30 + 16 = 46 to 84, covering the connecting words and the policy link.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), tosText.length() + termOfServices.length(), spannableStringBuilder.length(), 0);
        // Clickable from 84 - 15 = 69 to 84, which includes the leading space of " Privacy
        // Policy".
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Open the privacy policy URL
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/p/privacy-policy.html"));
                startActivity(browserIntent);
            }
        }, spannableStringBuilder.length() - privacyPolicyText.length(), spannableStringBuilder.length(), 0);

        // Blue starts at 30 + 16 + 23 + 1 = 70, one past the clickable start, so the leading space
        // at 69 is left black.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), tosText.length() + termOfServices.length() + privacyText.length() + 1, spannableStringBuilder.length(), 0);

        // LinkMovementMethod is what passes taps to the ClickableSpans; without it the links would
        // not respond.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Deletes depth-first: each child is removed before its MediaStore row is cleared by path.
     * Each file or folder is renamed to its path with the current time in milliseconds appended
     * and then deleted; a folder's delete succeeds only after its children are gone.
     */
    public void deleteFileTree(File fileOrdirectory) {
        try {
            if (fileOrdirectory.isDirectory()) {
                // If listFiles returns null, the resulting exception goes to the catch, which
                // still tries the rename and delete when the path exists.
                for (File child : fileOrdirectory.listFiles()) {
                    deleteFileTree(child);
                    String path = child.getPath();
                    removeMediaStoreEntry(path);
                }
            }
            File rename = new File(fileOrdirectory.getAbsolutePath() + System.currentTimeMillis());
            fileOrdirectory.renameTo(rename);
            rename.delete();
        } catch (Exception e) {
            if (fileOrdirectory.exists()) {
                File rename = new File(fileOrdirectory.getAbsolutePath() + System.currentTimeMillis());
                fileOrdirectory.renameTo(rename);
                rename.delete();
            }
        }
    }

    // Helper method to remove media store entry
    private void removeMediaStoreEntry(String path) {
        String[] projection = { "_id" };
        String[] selectionArgs = new String[] { path };
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver contentResolver = getContentResolver();
        // The query runs after the recursive delete, so for files already removed on disk, only
        // the MediaStore row remains to clear.
        Cursor cursor = contentResolver.query(uri, projection, "_data = ?", selectionArgs, null);

        if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
        } else {
            File file = new File(path);
            file.delete();
            FileRemover fileRemover = new FileRemover();
            fileRemover.deleteFile(context, path, sdkVersion);
        }
        cursor.close();
    }

    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED. No manager,
     * no list or any exception gives false.
     */
    public boolean isNetworkConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] ni = cm.getAllNetworkInfo();
                if (ni != null) {
                    for (int i = 0; i < ni.length; i++) {
                        if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    //Show Loading Ad Dialog
    public void showLoadingAdDialog() {
        Log.e(TAG, "showLoadingAdDialog");
        loadingDialog = new Dialog(context, R.style.AppTheme);
        try {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingDialog.setContentView(R.layout.loading_ad);
        TextView txt = loadingDialog.findViewById(R.id.textloading);
        txt.setText("Loading ad");
        loadingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    private void startLoadingTimer() {
        // The wait in milliseconds comes from the "loadingad" preference, default 20000. A
        // non-numeric value makes parseInt throw.
        String adLoadingTime = prefs.getString("loadingad", "20000");
        int adTime = Integer.parseInt(adLoadingTime);
        Log.e(TAG, "loadingTime---" + adTime);
        // With 20000 ms and a 1000 ms interval, ticks come about once a second for 20 seconds. A
        // tick that sees adLoaded cancels the timer, and onFinish then never runs, so timedOut
        // stays false.
        loadingTimer = new CountDownTimer(adTime, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.e(TAG, "onTick " + adLoaded);
                if (adLoaded) {
                    Log.e(TAG, "adloaded inside: tick countdowm " + adLoaded);
                    loadingTimer.cancel();
                }
                Log.e(TAG, "inter milisec: " + millisUntilFinished + " sec: " + (millisUntilFinished / 1000));
            }

            public void onFinish() {
                Log.e(TAG, "OnFinish");
                // Once the wait has ended, timedOut stays true for this activity, so any
                // interstitial that loads afterwards returns without showing. adLoaded is cleared
                // after the language step.
                timedOut = true;
                showLanguageIfNeeded();
                adLoaded = false;
            }
        }.start();
    }

    /**
     * Walks the view tree depth-first, detaching each background drawable's callback before
     * emptying every ViewGroup. onDestroy calls it on the root layout.
     */
    void releaseViewTree(View view) {
        if (view.getBackground() != null) {
            Drawable d = view.getBackground();
            d.setCallback(null);
        }
        if (view instanceof ViewGroup) {
            int childCount = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < childCount; i++) {
                releaseViewTree(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }




    public void openMainList() {
        startActivity(new Intent(MainActivity.this, MainListActivity.class));
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }






    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start:
                // The lock is cleared by a post on the tapped view one second later. Two taps 300
                // ms apart open MainListActivity once.
                if (clickLocked) return;
                clickLocked = true;
                view.postDelayed(() -> clickLocked = false, 1000);
                openMainList();
                break;
            case R.id.btnYes:
                openUrl("market://search?q=pub:Sample Studio");
                finish();
                break;
            case R.id.btnNo:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * A launch from a notification with both extras opens the promo dialog and stores the package
     * name under "appPackageNameFromFCM" in the AppConstants.prefsName file. A launch with only
     * one extra, or none, does neither.
     */
    public void readFcmIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            fcmPackageName = intent.getStringExtra(AppConstants.packageNameKey);
            fcmImageUrl = intent.getStringExtra(AppConstants.bannerUrlKey);
            if (fcmPackageName != null && fcmImageUrl != null) {
                showFcmDialog();
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(AppConstants.prefsName, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("appPackageNameFromFCM", fcmPackageName);
                editor.apply();
            }
        }
        Log.d("onCreate", "appPackageUrlFromFCM: " + fcmPackageName);
    }

    /**
     * The second setCancelable(true) replaces the earlier false, so back closes the promo dialog.
     * The close icon is shown only once Picasso reports success or error for the banner.
     */
    public void showFcmDialog() {
        Dialog fcmDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        fcmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fcmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp = fcmDialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.FCMDialogAnimation;

        fcmDialog.setContentView(R.layout.launch_fcm_dialog);
        fcmDialog.setCancelable(false);
        fcmDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        fcmDialog.setCancelable(true);
        ImageView close = fcmDialog.findViewById(R.id.ad_close);
        close.setOnClickListener(v -> {
            fcmDialog.dismiss();
        });
        FrameLayout fl = fcmDialog.findViewById(R.id.layoutContainer_dialog);
        fl.setVisibility(View.VISIBLE);
        ImageView adImage = fl.findViewById(R.id.image);
        // The banner box is nine tenths of the screen width wide and as tall as the screen is
        // wide. On a 1080 px screen that is 1080 - 108 = 972 by 1080, and the Picasso request is
        // resized to the same numbers.
        adImage.getLayoutParams().width = screenWidth - (screenWidth / 10);
        adImage.getLayoutParams().height = screenWidth;

        try {
            if (fcmImageUrl != null) {
                int targetWidth = screenWidth - (screenWidth / 10);
                int targetHeight = screenWidth;

                // Both memory policies skip Picasso's memory cache, so the banner is fetched again
                // each time the dialog opens.
                RequestCreator request = Picasso.get().load(fcmImageUrl);
                request.resize(targetWidth, targetHeight).placeholder(R.drawable.progress_animation)
                        .error(R.drawable.error)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(adImage, new Callback() {
                            @Override
                            public void onError(Exception ex) {
                                close.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onSuccess() {
                                close.setVisibility(View.VISIBLE);
                            }
                        });
            }

            // A tap opens the store page for the promoted package, closes the dialog and logs a
            // select_content analytics event. An analytics failure is only printed.
            adImage.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + fcmPackageName));
                startActivity(intent);
                fcmDialog.dismiss();

                try {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, fcmPackageName);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "clicked");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        fcmDialog.show();
    }

    /**
     * Handles intents delivered to the running activity. A "type" of "test type" shows the
     * "message" extra as a toast, and the promo extras are handled like readFcmIntent, except that
     * the package name is saved before the dialog opens.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle data = intent.getExtras();
        if (data != null) {
            if (data.containsKey("type") && data.getString("type").equals("test type")) {
                Toast.makeText(this, data.getString("message"), Toast.LENGTH_SHORT).show();
            }

            fcmPackageName = intent.getStringExtra(AppConstants.packageNameKey);
            fcmImageUrl = intent.getStringExtra(AppConstants.bannerUrlKey);
            Log.d("onNewIntent", "appPackageNameFromFCM: " + fcmPackageName);
            if (fcmPackageName != null && fcmImageUrl != null) {
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(AppConstants.prefsName, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("appPackageNameFromFCM", fcmPackageName);
                editor.apply();
                showFcmDialog();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before calling super so the value sits in the bundle that is saved.
        outState.putString("picker_path", pickerPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("picker_path")) {
                pickerPath = savedInstanceState.getString("picker_path");
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs inside one try, so a failure in unregistering (for example a receiver that
        // was never registered) skips the view release and GC request that follow.
        super.onDestroy();
        try {
            if (installReceiver != null) {
                unregisterReceiver(installReceiver);
            }
            // RelativeLayout1 is looked up in the layout set in onCreate, which runs before the
            // non-root check, so the view exists even for a launch that finished early.
            View view = findViewById(R.id.RelativeLayout1);
            releaseViewTree(view);
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The cleanup below runs for any key that is pressed, not only back; only the exit dialog
        // at the end checks the key code. Each folder has its own try, so one failure does not
        // skip the rest.
        try {
            File folder = new File(AppPaths.appDir);
            if (folder.exists()) {
                deleteFileTree(folder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            String folderPath = Environment.getExternalStorageDirectory() + "/PassPort Maker/PassPort Maker Pictures/";
            File folder = new File(folderPath); // creates a file of type File with the pathname root_sd
            if (folder.exists()) {
                deleteFolder(folder);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The app temp folder is removed only below Android 10 (API 29).
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
            try {
                File targetFile = new File(AppPaths.tempDir);
                deleteFileTree(targetFile);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // delete CroppedImageStorage

        try {
            String folderPath = Environment.getExternalStorageDirectory() + "/PassPort Maker/CropedImage/";
            File folder = new File(folderPath); // creates a file of type File with the pathname root_sd
            if (folder.exists()) {
                deleteFolder(folder);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            // Same folder name as the one above, but under the app's cache directory instead of
            // external storage.
            String folderPath = context.getCacheDir() + "/PassPort Maker/CropedImage/";
            File folder = new File(folderPath); // creates a file of type File with the pathname root_sd
            if (folder.exists()) {
                deleteFolder(folder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //delete ImageTemp

        try {
            String folderPath = Environment.getExternalStorageDirectory() + "/PassPort Maker/imagetemp/";
            File folder = new File(folderPath); // creates a file of type File with the pathname root_sd
            if (folder.exists()) {
                deleteFolder(folder);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // delete CropPics


        try {
            String folderPath = Environment.getExternalStorageDirectory() + "/PassPort Maker/CropPics/";
            File folder = new File(folderPath); // creates a file of type File with the pathname root_sd
            if (folder.exists()) {
                deleteFolder(folder);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // delete Temp50


        try {
            String folderPath = Environment.getExternalStorageDirectory() + "/PassPort Maker/Temp50/";
            File folder = new File(folderPath); // creates a file of type File with the pathname root_sd
            if (folder.exists()) {
                deleteFolder(folder);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the first press of back, not auto-repeat, opens the exit dialog, and not while the
        // ad-loading layout is visible. The dialog gets an ad only when online and the exit native
        // ad exists and refreshDialogAd reports true.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (adLoadingLayout == null || adLoadingLayout.getVisibility() != View.VISIBLE) {
                boolean nativeAdRefresh = isNetworkConnected()&& backNativeAd != null
                        ? backNativeAd.refreshDialogAd() : false;
                 showExitDialog(nativeAdRefresh);
            }
        }
        // Always returns false after its own work.
        return false;
    }

    /**
     * A plain depth-first delete, with no rename step and no exception handling of its own;
     * callers wrap it in try. MediaStore rows are cleared per child, and sdkVersion is refreshed
     * on each call for FileRemover.
     */
    public void deleteFolder(File fileOrDirectory) {
        sdkVersion = Build.VERSION.SDK_INT;
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteFolder(child);

                String path = child.getPath();
                removeMediaStoreEntry(path);

            }
        }
        fileOrDirectory.delete();
    }


    /**
     * The dialog sits near the top, 80 dp down. At a density of 2.75 that offset is 220 px. Both
     * buttons end the process with System.exit(0), "yes" after starting the store search.
     */
    private void showExitDialog(boolean nativeAdRefresh) {
        Dialog exitDialog = new Dialog(context);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        exitDialog.setContentView(R.layout.exit_confirm_dialog_layout);

        WindowManager.LayoutParams wmlp = exitDialog.getWindow().getAttributes();

        wmlp.gravity = Gravity.TOP;
        wmlp.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                80, getResources().getDisplayMetrics());
        exitDialog.getWindow().setAttributes(wmlp);

        exitDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        exitDialog.setCancelable(true);

        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/roboto_medium.ttf");
        TextView txt = exitDialog.findViewById(R.id.progressDialogHeadingText);
        txt.setTypeface(face);
        TextView yesButton = exitDialog.findViewById(R.id.btnYes);
        TextView noButton = exitDialog.findViewById(R.id.btnNo);
        yesButton.setOnClickListener(v -> {
            openUrl(AppConstants.marketSearchUrl);
            System.exit(0);
        });
        noButton.setOnClickListener(v -> System.exit(0));
        LinearLayout dialogAdContainer = exitDialog.findViewById(R.id.layoutContainer_dialog);
        if (nativeAdRefresh){
            backNativeAd.showDialogAd(dialogAdContainer);
        }
        exitDialog.show();
    }

    private void loadInter1Ad(String adName, String adUnit1) {
        // Loads the first splash interstitial. A late success is dropped by the timedOut check,
        // and a failure sets adShowAllowed and hands off to the second ad through interListener.
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_1", new
                AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // An ad that arrives after the wait has ended is not shown: the user has moved on.
                if (timedOut) return;
                // The terms start button already opened a loading dialog in that flow, so one is
                // added here only when that flag is false.
                if (!(prefs.getBoolean("privacy_start_clicked", false))){
                    showLoadingAdDialog();
                }

                inter1Ad = interstitialAd;
                Log.d("TAG", "onAdLoaded");
                // Setting adLoaded here stops the loading timer at its next tick, before it can
                // time out.
                adLoaded = true;
                // Each paid impression is both logged with this ad unit and reported as revenue
                // through AdsHelper.
                inter1Ad.setOnPaidEventListener(adValue -> {
                    adPrefs.logPaidImpression(adValue, "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_1");
                    adPrefs.trackAdRevenue(adValue);
                });
                inter1Ad.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Once the ad is closed, other ads may show again, the language step runs,
                        // and the terms-start flag is cleared for the next launch.
                        PassportMakerApplication.adShowAllowed = true;
                        showLanguageIfNeeded();
                        inter1Ad = null;
                        adPrefs.saveBoolean("privacy_start_clicked",false,MainActivity.this.context);
                        Log.e("TAG1", "The ad was dismissed.");
                        Log.d("TAG", "onAdDismissedFullScreenContent");

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        adLoadingLayout.setVisibility(View.GONE);
                        adPrefs.saveBoolean("privacy_start_clicked",false,MainActivity.this.context);
                        showLanguageIfNeeded();
                       inter1Ad = null;
                        PassportMakerApplication.adShowAllowed = true;
                        Log.d("TAG", "onAdFailedToShowFullScreenContent");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("TAG", "onAdShowedFullScreenContent");
                        // While the ad is on screen, the application flag blocks other ads. The
                        // loading dialog and layout are hidden 500 ms later, behind the ad, and
                        // the language panel is prepared underneath so it is there when the ad
                        // closes.
                        PassportMakerApplication.adShowAllowed = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                adLoadingLayout.setVisibility(View.GONE);
                                adPrefs.saveBoolean("privacy_start_clicked",false,MainActivity.this.context);
                            }
                        }, 500);
                        showLanguageIfNeeded();
                        Log.d("TAG", "The ad was shown.");
                    }
                });
                // The ad is shown one second after loading, which gives the loading dialog time to
                // appear first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inter1Ad.show(MainActivity.this);
                    }
                }, 1000);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("TAG", loadAdError.getMessage());
                inter1Ad = null;
                PassportMakerApplication.adShowAllowed = true;
                // Both splash names take the same path. The listener falls back to the second ad
                // first. The inter1State check then runs on the value from before this failure,
                // and the field is updated last.
                switch (adName) {
                    case "InterstitialAd":
                    case "Inter1_Fails_ShowInter2":
                        interListener.onResult("onInter1AdFailed");
                        if (inter1State != null) {
                            if (inter1State.equalsIgnoreCase("Inter2Failed")) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                adLoadingLayout.setVisibility(View.GONE);
                                adLoaded = true;
                                showLanguageIfNeeded();
                            }
                        }
                        inter1State = "InterstitiaAdFailed";
                        break;
                }
            }
        }

        );

    }

    private void loadInter2Ad(String adName, String adUnit2) {
        // The second interstitial loads in parallel with the first, using the given ad unit.
        // Success only stores the ad unless inter2Pending says the first one already failed.
        InterstitialAd.load(this, adUnit2, new
                AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                inter2State = "inter2AdLoaded";
                inter2Ad = interstitialAd;
                if (inter2Pending) {
                    Log.e("TAG", "interstitial ads 2 onadloaded: inside" + inter2Pending);
                    showLoadedInterAd(inter2Ad);
                }
                Log.e("TAG", "interstitial ads 2 onadloaded: ");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A failure here ends the wait without regard to the first ad: the loading dialog
                // and layout are hidden, adLoaded stops the timer and the language step runs. If
                // the first ad shows later, its callbacks run the language step again.
                inter2State = "inter2AdFailed";
                inter2Ad = null;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                adLoaded = true;
                PassportMakerApplication.adShowAllowed = true;
                showLanguageIfNeeded();
                adLoadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The parameter shadows the inter2Ad field. The ad is shown after 200 ms, and adLoaded is set
     * just before show, so the timer keeps running until then. Once the wait has ended, nothing
     * is shown.
     */
    private void showLoadedInterAd(InterstitialAd inter2Ad) {
        if (timedOut) return;
        // Same rule as in loadInter1Ad: a second loading dialog opens only when the terms start
        // flow did not already show one.
        if (!(prefs.getBoolean("privacy_start_clicked",false))){
            showLoadingAdDialog();
        }
        inter2Ad.setOnPaidEventListener(adValue -> {
            adPrefs.logPaidImpression(adValue, "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_2");
            adPrefs.trackAdRevenue(adValue);
        });
        inter2Ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                PassportMakerApplication.adShowAllowed = true;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                adLoadingLayout.setVisibility(View.GONE);
                adPrefs.saveBoolean("privacy_start_clicked",false,MainActivity.this.context);
                showLanguageIfNeeded();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                PassportMakerApplication.adShowAllowed = true;
                adPrefs.saveBoolean("privacy_start_clicked",false,MainActivity.this.context);
                adLoadingLayout.setVisibility(View.GONE);
                showLanguageIfNeeded();
                Log.e("TAG", "onAdFailedToShowFullScreenContent");
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adLoaded = true;
                inter2Ad.show(MainActivity.this);
            }
        }, 200);
    }

    // language dialog

    //Show Language Dialog
    public void showLanguageDialog() {
        // The loading dialog is closed here only when no ad has loaded; when one has, the ad
        // callbacks close it themselves.
        if (!adLoaded) {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
        // Records through AdsHelper that the language panel has been seen.
        adPrefs.saveBoolean("languageOnce", false, context);
        doneLangButton = findViewById(R.id.donelang);
        langLayout = findViewById(R.id.langLay);
        langLayout.setVisibility(View.VISIBLE);
        RecyclerView recyclerView = findViewById(R.id.recycler_language);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager managerLang = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        String names[] = getResources().getStringArray(R.array.languagenames);
        TypedArray images = getResources().obtainTypedArray(R.array.languageflags);
        LanguageAdapter adapter = new LanguageAdapter(names, images, context);
        recyclerView.setLayoutManager(managerLang);
        recyclerView.setAdapter(adapter);
        // The extra bottom margin is added only when online.
        if (adPrefs.isNetworkConnected()) {
            Log.e("internet", "internet connected");
            final FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(recyclerView.getLayoutParams());
            listParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.dimen450));
            recyclerView.setLayoutParams(listParams);
        }
        // "Done" only hides the language panel and the loading layout.
        doneLangButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adLoadingLayout.setVisibility(View.GONE);
                langLayout.setVisibility(View.GONE);
            }
        });
    }


    private void initMobileAds() {
        Log.e("TAGGDP", " initializeMobileAdsSdk");
        // getAndSet returns the old value, so the first caller sees false and continues, and every
        // later caller returns here.
        if (initStarted.getAndSet(true))
            {
                Log.e("TAGGDP", " getAndSet");
                Log.d("CHECKTAG", "onCreate: LOADS AD CAALED3");
                return;}
        // The Mobile Ads SDK is initialized before startAdFlow, so the ad loads that follow run
        // after it.
        MobileAds.initialize(this);
                Log.e("TAGGDP", " load Ads");
        Log.d("CHECKTAG", "onCreate: LOADS AD CAALED4");
                startAdFlow();
    }

    private void startAdFlow() {
        // From here on, the application flag allows ads until an interstitial on screen sets it
        // false again.
        PassportMakerApplication.adShowAllowed = true;
        // The permission request applies only above S_V2 (API 32), that is, from Android 13 where
        // POST_NOTIFICATIONS exists, and only until an answer has been recorded.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            Log.e("notification ", "inside notification");
            if (!notificationPrefs.getBoolean("notification_req", false)) {
                Log.e("notification_req", "" + notificationPrefs.getBoolean("notification_req", false));
                requestNotificationPermission();
            }
        }

        // The first run shows the terms, and their start button calls showSplashAd later; every
        // later run goes to showSplashAd at once.
        if (prefs.getBoolean("termsncondonce",true)) {
            showTermsDialog();
        }
        else{
            showSplashAd();
        }

        nativeLanguage = prefs.getString("native_language", "1");
        // The language native ad is loaded only while the language step can still come up and
        // "native_language" is "1". The home ad defaults to on and the exit ad to off.
        if (prefs.getBoolean("languageOnce", true)) {
            if (nativeLanguage.equals("1")) {
                loadLanguageNativeAd();
            }
        }

        String nativeFlagAdHome = prefs.getString("native_home", "1");
        if (nativeFlagAdHome.equals("1")) {
            loadHomeNativeAd();
        }

        String nativeFlag = prefs.getString("native_start_back", "0");

        if (nativeFlag.equalsIgnoreCase("1")) {
            loadStartBackAd();
        }
    }

    private void loadHomeNativeAd() {
        LinearLayout adContainer = findViewById(R.id.nativeAdContainercross);
        nativeAd = new NativeAdManager(context, adContainer, "ca-app-pub-XXXXXXXXXXXXXXXX/NATIVE_HOME");
        nativeAd.loadRefreshAd();
    }

    private void requestNotificationPermission() {
        // Either answer stores "notification_req" as true: a grant through recordGrant, a denial
        // through recordDenial's else branch. After that, startAdFlow does not ask again.
        Dexter.withContext(this)
                .withPermission(Manifest.permission.POST_NOTIFICATIONS)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        recordGrant(new ArrayList<>(), true);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        List<String> deniedList = new ArrayList<>();
                        deniedList.add(response.getPermissionName());
                        recordDenial(deniedList, false);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                        // The rationale step just lets the system dialog continue, without a
                        // custom explanation.
                        token.continuePermissionRequest();
                    }

                    public void recordGrant(@NonNull List<String> deniedList, boolean isAllGranted) {

                        if (!isAllGranted) {
                            return;
                        }
                        SharedPreferences.Editor editor = notificationPrefs.edit();
                        editor.putBoolean("notification_req", true);
                        editor.apply();
                    }

                    public void recordDenial(@NonNull List<String> deniedList, boolean isAllGranted) {
                        SharedPreferences.Editor editor = notificationPrefs.edit();
                        // Save if accepted
                        if (isAllGranted) {
                            editor.putBoolean("notification_req", false);
                            editor.apply();
                        }
                        // Save if not accepted
                        else {
                            editor.putBoolean("notification_req", true);
                            editor.apply();
                        }
                    }
                }).check();
    }

    private void loadLanguageNativeAd() {
        // Two managers, "original" then "backup", are given the same container. The field ends up
        // holding the backup one, and loadHomeNativeAd, which runs after this in startAdFlow,
        // replaces it again.
        langAdContainer = findViewById(R.id.nativeAdContainerlang);
        nativeAd = new NativeAdManager(context,langAdContainer,"ca-app-pub-XXXXXXXXXXXXXXXX/NATIVE_LANGUAGE");
        nativeAd.loadAdWithFallback( 5,
                "original");
        nativeAd = new NativeAdManager(context,langAdContainer,"ca-app-pub-XXXXXXXXXXXXXXXX/NATIVE_LANGUAGE_BACKUP");
        nativeAd.loadAdWithFallback( 5,
                "backup");
    }

    void loadStartBackAd() {
        // Offline, backNativeAd stays null, so the exit dialog has no ad.
        if (isNetworkConnected()) {
            backNativeAd = new NativeAdManager(context, "ca-app-pub-XXXXXXXXXXXXXXXX/NATIVE_EXIT");
            backNativeAd.refreshDialogAd();
        }
    }

    private void showSplashAd() {
        Log.e("TAG", "interSplash: " + interSplashMode);
        // Mode "0" skips interstitials. It shows the language panel once when LANG_SHOWN is set,
        // then calls showLanguageIfNeeded, which can open the panel again. Mode "1" starts both
        // interstitial loads and the timer together. Any other value does nothing, and the loading
        // layout stays as it is.
        switch (interSplashMode) {
            case "0":
                if (langShown) {
                    showLanguageDialog();
                    adPrefs.saveBoolean("LANG_SHOWN", false, context);
                }
                adLoadingLayout.setVisibility(View.GONE);
                showLanguageIfNeeded();
                break;
            case "1":
                // Two Interstitial Ads
                loadInter1Ad("InterstitialAd", "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_1");
                loadInter2Ad("Inter1_Fails_ShowInter2", "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_2");
                startLoadingTimer();
                break;

        }
    }

    /**
     * Opens the language panel only when "languageselection" (default "1") is "1" and
     * "languageOnce" (default true) is still true. Otherwise it hides the loading layout. The
     * timer, the splash branches and the ad callbacks all call it, so it may run more than once in
     * one launch.
     */
    public void showLanguageIfNeeded() {
        Log.e("SPLASH", "showLanguage");
        String languageSelection = prefs.getString("languageselection", "1");
        boolean once = prefs.getBoolean("languageOnce", true);
        if (languageSelection.equals("1") && once) {
            showLanguageDialog();
        } else {
            Log.e("SPLASH", "setLanguageDialog else");
            adLoadingLayout.setVisibility(View.GONE);
        }

    }

    /**
     * onFailure only logs the failure. onResponse stores both version numbers in the "user" preferences with
     * commit; an error reply has no body, and nothing is stored.
     */
    private void fetchVersionInfo() {
        VersionService.getApi().getVersion().enqueue(new retrofit2.Callback<VersionInfo>() {
            @Override
            public void onFailure(Call<VersionInfo> call, Throwable t) {
                Log.w("AppVersion", "Firebase Version Failure");
            }

            @Override
            public void onResponse(Call<VersionInfo> call, Response<VersionInfo> response) {
                if (response.body() == null) return;
                // context is assigned in onCreate before fetchVersionInfo is called, so this
                // callback can use it.
                SharedPreferences.Editor pref = context.getSharedPreferences("user", MODE_PRIVATE).edit();
                pref.putInt("fbPhotVersion", response.body().getPhotoVersion());
                pref.putInt("fbhealthwVersion", response.body().getHealthVersion());
                pref.commit();
                Log.w("AppVersion", "fbPhotVersion: " + response.body().getPhotoVersion()
                        + " fbhealthwVersion: " + response.body().getHealthVersion());
            }
        });
    }
}
