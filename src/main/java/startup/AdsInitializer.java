/*
 * Starts the Mobile Ads SDK with no completion listener, so the call returns before setup is done.
 */
package startup;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

/**
 * Starts the ads SDK for the given activity before any ad is requested.
 */
public class AdsInitializer {
    public static void initialize(Activity activity) {
        MobileAds.initialize(activity);
    }
}
