/*
 * Loads AdMob native ads through AdLoader, binds them into NativeAdView layouts and places them in
 * a LinearLayout. Three load paths share this state. loadRefreshAd replaces and destroys
 * currentAd, loadAdWithFallback pairs an "original" and a "backup" request through the static
 * failedAdState, and refreshDialogAd keeps an ad in popupAd for showDialogAd to show later. Every
 * loaded ad gets a paid-event listener that sends its value to AdsHelper for per-impression
 * logging and the cumulative revenue cache. The container field must be set before the two
 * container paths run, and showDialogAd needs a dialog ad loaded first.
 */
package app.ads;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardanix.passportphotomaker.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdManager {

    /**
     * Used for inflation, display metrics and AdLoader. The AdsHelper built from it gates every
     * load on connectivity.
     */
    private Context context;
    private AdsHelper revenueHelper; // Logs paid ad events and checks connectivity
    public String adUnitId;
    /**
     * Target of loadRefreshAd, loadAdWithFallback and displayAd. The two-argument constructor
     * leaves it null.
     */
    public LinearLayout container;
    public NativeAd originalAd; // Ad loaded for the "original" request
    public NativeAd backupAd;   // Backup ad in case the original fails
    private NativeAd popupAd;   // Ad specifically for showing in a dialog popup
    private NativeAd currentAd; // Currently displayed ad
    /**
     * Set only by refreshDialogAd's listeners: true when a load succeeds, false when one fails,
     * and false before either happens.
     */
    private boolean dialogAdLoaded;
    /**
     * Static, so the failure mark set by one instance's "original" load is read by every
     * instance's "backup" load.
     */
    public static String failedAdState; // Public and accessible state

    // Constructor to initialize the NativeAdManager with necessary context and ad unit ID
    public NativeAdManager(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.revenueHelper = new AdsHelper(context);
    }

    // Method to destroy the current ad and free up resources
    public void destroyCurrentAd() {
        // Only currentAd, the ad placed by loadRefreshAd, is destroyed here. originalAd, backupAd
        // and popupAd are left alone.
        if (currentAd != null) {
            currentAd.destroy();
            currentAd = null;
        }
    }

    // Method to show an ad in a dialog
    public void showDialogAd(LinearLayout container) {
        container.setVisibility(View.VISIBLE); // Make ad container visible
        // popupAd must be non-null here, so refreshDialogAd must already have completed a
        // successful load. The view is added without clearing what the container already holds.
        NativeAdView popupAdView = (NativeAdView) LayoutInflater.from(context).inflate(R.layout.ad_unified_dialog, null);
        bindDialogAdViews(popupAd, popupAdView);
        container.addView(popupAdView); // Add the ad view to the dialog container
    }

    private void bindHomeAdViews(NativeAd nativeAd, NativeAdView adView) {
        // The video-end callback registered here only runs the base implementation.
        VideoController vc = nativeAd.getMediaContent().getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // The media view takes a quarter of the screen height: 2400 px gives 600, and 2401 gives
        // 600.25, which is truncated to 600.
        int displayHeight = context.getResources().getDisplayMetrics().heightPixels;
        MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        layoutParams.height = (int) (displayHeight / 4.0F);
        mediaView.setLayoutParams(layoutParams);

        // The asset views are registered on adView before they are filled, so the SDK tracks the
        // headline, body, call to action and icon as parts of the ad.
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

        // Hide close ad popup button
        adView.findViewById(R.id.close_ad_popup).setVisibility(View.INVISIBLE);

        // Populate ad views
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // A missing icon is set to GONE rather than INVISIBLE, so it takes no space in the layout.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Link ad to the view
        adView.setNativeAd(nativeAd);
    }

    // Bind views for dialog ads
    private void bindDialogAdViews(NativeAd nativeAd, NativeAdView adView) {
        // Same steps as bindHomeAdViews, but on the dialog layout's _dialog view ids and without
        // touching a close button.
        VideoController vc = nativeAd.getMediaContent().getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        int displayHeight = context.getResources().getDisplayMetrics().heightPixels;
        MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image_dialog);
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        layoutParams.height = (int) (displayHeight / 4.0F);
        mediaView.setLayoutParams(layoutParams);

        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline_dialog));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body_dialog));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action_dialog));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon_dialog));

        // Populate ad views
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Link ad to the view
        adView.setNativeAd(nativeAd);
    }

    /**
     * Variant used by loadAdWithFallback. The media height is the display height divided by
     * heightDivisor, and the call-to-action button is forced visible.
     */
    private void bindSizedAdViews(NativeAd nativeAd, NativeAdView adView, int heightDivisor) {
        VideoController vc = nativeAd.getMediaContent().getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        int displayHeight = context.getResources().getDisplayMetrics().heightPixels;
        MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        // This is integer division: 2400 / 3 gives 800 and 2400 / 7 gives 342, while a divisor of
        // 0 throws ArithmeticException.
        layoutParams.height = displayHeight / heightDivisor; // Adjust height of the media view
        mediaView.setLayoutParams(layoutParams);

        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));

        Button ctaButton = adView.findViewById(R.id.popup_appinstall_call_to_action);
        ctaButton.setVisibility(View.VISIBLE);
        adView.setCallToActionView(ctaButton);

        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

        // Hide close ad popup button
        adView.findViewById(R.id.close_ad_popup).setVisibility(View.INVISIBLE);

        // Populate ad views
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Link ad to the view
        adView.setNativeAd(nativeAd);
    }

    /**
     * Does nothing when offline. On success the new ad replaces whatever the container holds, and
     * the previous currentAd is destroyed first so only one refresh ad stays alive.
     */
    public void loadRefreshAd() {
        if (revenueHelper.isNetworkConnected()) {
            AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                    Log.e("TAG", "rest time refresh ad");
                    NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(R.layout.ad_unified, null);
                    // Destroying before reassigning releases the earlier ad; swapping these two
                    // lines would destroy the new ad instead.
                    destroyCurrentAd();
                    currentAd = nativeAd;
                    bindHomeAdViews(nativeAd, adView);
                    container.setVisibility(View.VISIBLE);
                    container.setBackgroundResource(R.drawable.shape_roundedwhite);
                    // Clearing before adding keeps a single ad view in the container across
                    // refreshes.
                    container.removeAllViews();
                    container.addView(adView);

                    // The listener is attached after display. Paid events go to AdsHelper both as
                    // a per-impression event and into the revenue cache.
                    nativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(AdValue adValue) {
                            revenueHelper.logPaidImpression(adValue, adUnitId);
                            revenueHelper.trackAdRevenue(adValue);
                        }
                    });
                }
            });

            // Video starts muted, and all three load paths build the same options.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions options = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(options);

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // A failure leaves the container and currentAd as they were.
                    super.onAdFailedToLoad(loadAdError);
                }
            }).build().loadAd(new AdRequest.Builder().build());
        }
    }

    // Method to load an original ad or backup ad based on failure
    public void loadAdWithFallback(int adHeightDivisor, final String adType) {
        // Inflated before the network check and shared by both listeners. When online, it is
        // placed in the container empty, before any ad content arrives.
        final NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(R.layout.ad_unified, null);

        if (revenueHelper.isNetworkConnected()) { // Check network connectivity
            container.removeAllViews();
            container.addView(adView);

            AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                    // An adType other than "original" or "backup" matches no case, so the ad is
                    // neither stored nor shown, though its paid listener is still attached.
                    switch (adType) {
                        case "original":
                            originalAd = nativeAd;
                            Log.e("TAG", "onNativeAdLoaded if refreshAd_language ids: " + adUnitId + " " + adType);
                            displayAd(originalAd, adView, adHeightDivisor);
                            break;
                        case "backup":
                            Log.e("TAG", "onNativeAdLoaded if refreshAd_language ids: " + adUnitId + " " + adType);
                            backupAd = nativeAd;
                            // A backup is shown only if some "original" load has failed. Otherwise
                            // it is kept in backupAd, so a later failed backup load can fall back
                            // on it.
                            if (failedAdState != null && failedAdState.equals("onadfailed")) {
                                displayAd(backupAd, adView, adHeightDivisor);
                            }
                            break;
                    }
                    nativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(AdValue adValue) {
                            revenueHelper.logPaidImpression(adValue, adUnitId);
                            revenueHelper.trackAdRevenue(adValue);
                        }
                    });
                }
            });

            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions options = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(options);

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Trace: when the original fails, failedAdState becomes "onadfailed" and the
                    // container is emptied, so a backup load that then succeeds is shown. If the
                    // backup fails instead, a backupAd kept from an earlier success is shown and
                    // the method returns before emptying.
                    switch (adType) {
                        case "original":
                            Log.e("TAG", "onAdFailedToLoad refreshAd_language " + adType);
                            failedAdState = "onadfailed";
                            break;
                        case "backup":
                            Log.e("TAG", "onAdFailedToLoad refreshAd_language " + adType);
                            if (backupAd != null) {
                                Log.e("TAG", "onAdFailedToLoad if refreshAd ids: " + adUnitId);
                                displayAd(backupAd, adView, adHeightDivisor);
                                // Returning here stops the clearing below from removing the backup
                                // just displayed.
                                return;
                            }
                            break;
                    }
                    // Unless a stored backup was just shown, every failure ends by emptying the
                    // container.
                    if (container != null) {
                        container.removeAllViews();
                    }
                }
            }).build().loadAd(new AdRequest.Builder().build());
        }
    }

    // Method to refresh a dialog ad
    public boolean refreshDialogAd() {
        // Starts a load and returns at once. The listeners set dialogAdLoaded later, so the
        // returned value reflects the last load that finished before this call, and is false until
        // one has.
        if (revenueHelper.isNetworkConnected()) {
            AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                    Log.e("TAG1", "refreshAd_dialog onNativeAdLoaded");
                    dialogAdLoaded = true;
                    // A new dialog ad replaces popupAd without the previous one being destroyed.
                    popupAd = nativeAd;
                    popupAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(AdValue adValue) {
                            revenueHelper.logPaidImpression(adValue, adUnitId);
                            revenueHelper.trackAdRevenue(adValue);
                        }
                    });
                }
            });

            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions options = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(options);

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    dialogAdLoaded = false;
                }
            }).build().loadAd(new AdRequest.Builder().build());
        }
        return dialogAdLoaded;
    }

    // Helper method to display the ad in the container
    private void displayAd(NativeAd nativeAd, NativeAdView adView, int adHeightDivisor) {
        // Shared by both fallback cases. It binds the ad using the caller's divisor, then replaces
        // the container's children with adView.
        Log.e("TAG", nativeAd.getHeadline() + " shown ");
        bindSizedAdViews(nativeAd, adView, adHeightDivisor);
        container.setVisibility(View.VISIBLE);
        container.setBackgroundResource(R.drawable.shape_roundedwhite);
        // adView is already in the container from loadAdWithFallback. removeAllViews detaches it
        // first, so addView does not throw for a view that already has a parent.
        container.removeAllViews();
        container.addView(adView);
    }

    /**
     * Sets the target layout along with the ad unit, which the container-based loads need.
     */
    public NativeAdManager(Context context, LinearLayout container, String adUnitId) {
        this.context = context;
        this.container = container;
        this.adUnitId = adUnitId;
        this.revenueHelper = new AdsHelper(context);
    }
}
