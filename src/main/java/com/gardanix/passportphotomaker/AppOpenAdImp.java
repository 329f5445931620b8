/*
 * Shows an app open ad when the app comes back to the foreground after a home key press, and keeps
 * one ad preloaded for that moment. The constructor registers for every activity's lifecycle
 * callbacks and for process start and stop events. The activity callbacks track which activity an
 * ad is shown over. Process start calls showAdIfAvailable only when the application's static
 * homePressed flag is set, then clears the flag; with no fresh ad, that call just starts a load.
 * After an ad is dismissed or fails to show, it is dropped and another is loaded, so the cycle
 * repeats.
 */
package com.gardanix.passportphotomaker;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.gardanix.passportphotomaker.utils.PassportMakerApplication;

import java.util.Date;

public class AppOpenAdImp implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Holds the loaded ad until it is shown or replaced; null means nothing is ready to show.
     */
    public AppOpenAd appOpenAd = null;
    public PassportMakerApplication application;
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * The activity the ad and its loading dialog are shown over; set on start and resume, and
     * cleared when any activity is destroyed.
     */
    public Activity currentActivity;
    /**
     * Static, so it is shared across instances; it is set only once the ad is on screen and
     * cleared on dismissal.
     */
    public static boolean isShowingAd = false;
    /**
     * Wall-clock time in milliseconds when the last ad finished loading; it only matters while
     * appOpenAd is non-null.
     */
    public long loadTime = 0;
    public int activityStartCount = 0;
    public Dialog loadingDialog;

    public AppOpenAdImp(PassportMakerApplication application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // At construction no ad has loaded yet, so this takes the else branch and only starts the
        // first load.
        showAdIfAvailable();
    }

    public void loadAd() {
        // Skips a new request while a fresh ad is held, so repeated calls do not stack loads.
        if (isAdAvailable()) {
            return;
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                Log.d("AppOpenManager", "onAdLoaded");
                // Stores the ad and stamps its load time, which isAdAvailable later checks against
                // the four-hour limit.
                AppOpenAdImp.this.appOpenAd = ad;
                AppOpenAdImp.this.loadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load leaves appOpenAd as it was; the next showAdIfAvailable call
                // requests again.
                Log.d("AppOpenManager", "onAdFailedToLoad");
            }
        };
        Log.d("AppOpenManager", "ad request load");
        AdRequest request = createAdRequest();
        AppOpenAd.load(
                application, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public final AdRequest createAdRequest() {
        return new AdRequest.Builder()
                .build();
    }

    // A loaded ad is treated as expired after four hours.
    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadedWithinHours(4);
    }

    public void showAdIfAvailable() {
        Log.d("AppOpenManager", "showAdIfAvailable");
        if (!isShowingAd && isAdAvailable()) {
            // The loading dialog goes up first as a full-screen cover under the ad; each callback
            // below dismisses it if it is still showing.
            showLoadingDialog();
            Log.d("AppOpenManager", "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    // The ad must be cleared before loadAd, because while the old ad is still held
                    // and fresh, isAdAvailable is true and loadAd returns at once.
                    appOpenAd = null;
                    isShowingAd = false;
                    loadAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    // An ad that failed to show is dropped, as after a dismissal, and a new one
                    // is requested.
                    appOpenAd = null;
                    loadAd();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // isShowingAd becomes true only here, so it blocks further show attempts only
                    // once the ad is actually displayed.
                    isShowingAd = true;
                }
            };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd();
        }
    }

    public void showLoadingDialog() {
        Log.d("AppOpenManager", "showLoadingAdDialog");
        // Needs a non-null currentActivity; the dialog uses the app theme, gets a transparent
        // background and is stretched to fill the window.
        loadingDialog = new Dialog(currentActivity, R.style.AppTheme);
        try {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingDialog.setContentView(R.layout.loading_ad);
        loadingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Cancelable, so the user can close the cover with back; the ad callbacks check isShowing
        // before dismissing it.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    public final boolean wasLoadedWithinHours(long numHours) {
        // Example: with numHours 4 the limit is 3,600,000 × 4 = 14,400,000 ms, so an ad loaded at
        // time t is available until t + 14,399,999 and expired from t + 14,400,000.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Log.d("AppOpenManager", "onActivityCreated");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("AppOpenManager", "onActivityDestroyed");
        currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d("AppOpenManager", "onActivityPaused");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("AppOpenManager", "onActivityResumed");
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Log.d("AppOpenManager", "onActivitySaveInstanceState");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment logs the count before this start, so the first start logs 0.
        Log.d("AppOpenManager", "onActivityStarted " + activityStartCount++);
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d("AppOpenManager", "onActivityStopped");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // An ad is attempted on process start only after a home press, so a cold launch shows
        // none; the flag is reset, so each press gives at most one attempt.
        if (PassportMakerApplication.homePressed) {
            showAdIfAvailable();
            PassportMakerApplication.homePressed = false;
        }
        Log.d("AppOpenManager", "onStart");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // Leaving the app removes a loading cover that is still up, so it is not waiting there on
        // return.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }
}
