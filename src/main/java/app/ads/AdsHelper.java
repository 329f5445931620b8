/*
 * Collects the helpers the ad code relies on: turning AdMob paid events into analytics events,
 * checking connectivity before a load, writing single preference values and switching the app's
 * locale. Revenue comes in through two paths. logPaidImpression reports each impression as it
 * arrives. trackAdRevenue adds the amount to a float cached under "TroasCache" in the
 * application's shared preferences and sends one combined event once the running sum reaches 0.01.
 * Both paths end in logEvent, which passes the bundle to the application-wide analytics object.
 * isNetworkConnected and setLocale use the context held from construction, while the save methods
 * use the context passed to each call.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdValue;
import com.gardanix.passportphotomaker.utils.PassportMakerApplication;

import java.util.Locale;

public class AdsHelper {
    private Context context;

    public AdsHelper(Context context) {
        this.context = context;
    }

    public void trackAdRevenue(AdValue adValue) {
        SharedPreferences.Editor editor = PassportMakerApplication.sharedPreferences.edit();
        // Micros are millionths of the currency unit, so 2500 micros becomes 0.0025.
        double adRevenueValue = adValue.getValueMicros() / 1000000.0d;
        // Adds the new amount to the cached sum, which reads as 0 when nothing is stored, then
        // narrows it to float because that is the type the preference holds. For example, a cached
        // 0.008 plus 0.0025 gives about 0.0105, which reaches the threshold below.
        float currentRevenue = (float) (PassportMakerApplication.sharedPreferences.getFloat("TroasCache", 0f) + adRevenueValue);

        if (currentRevenue >= 0.01) { // Log every 0.01 revenue
            sendDailyRevenue(currentRevenue);
            editor.putFloat("TroasCache", 0f); // Reset cache after sending revenue
        } else {
            editor.putFloat("TroasCache", currentRevenue); // Store revenue if not enough to send
        }
        // commit writes the store synchronously on the calling thread, unlike the apply used by
        // the save methods below.
        editor.commit();
    }

    private void sendDailyRevenue(float revenue) {
        Bundle params = new Bundle();
        params.putDouble("value", revenue); // Daily ads revenue
        // The amount is labelled with a fixed currency string rather than the currency code from
        // the AdValue.
        params.putString("currency", "USD");
        logEvent("Daily_Ads_Revenue", params);
    }

    public void logPaidImpression(AdValue adValue, String adUnitId) {
        double adRevenueValue = adValue.getValueMicros() / 1000000.0d;
        String currencyCode = adValue.getCurrencyCode();
        String precisionType = String.valueOf(adValue.getPrecisionType());

        Bundle params = new Bundle();
        params.putDouble("value", adRevenueValue);
        params.putString("currency", currencyCode);
        params.putString("precision", precisionType);
        params.putString("adunitid", adUnitId);
        params.putString("network", "Admob");
        logEvent("paid_ad_impression", params);
    }

    private void logEvent(String event, Bundle params) {
        PassportMakerApplication.analytics.logEvent(event, params);
    }

    public boolean isNetworkConnected() {
        // Returns true as soon as any reported network is in the CONNECTED state. A missing
        // service, a null list or any exception all give false.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
                if (networkInfos != null) {
                    for (NetworkInfo networkInfo : networkInfos) {
                        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    public void saveBoolean(String key, boolean value, Context context) {
        // Each save writes one key to the default preferences of the given context. apply updates
        // memory at once and writes to disk in the background.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void saveInt(String key, int value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void saveString(String key, String value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void setLocale(String lang){
        // lang is used as a language code. The configuration is changed in place and pushed with
        // updateConfiguration, so resources looked up through this context afterwards use the new
        // locale, while views already inflated keep their text.
        Locale myLocale = new Locale(lang);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }
}
