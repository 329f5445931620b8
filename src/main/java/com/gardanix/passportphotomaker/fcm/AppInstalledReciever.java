/*
 * Compares the package named in the broadcast's data Uri with the package saved under
 * "appPackageNameFromFCM". On a match it logs an analytics event that carries the package as the
 * item id.
 */
package com.gardanix.passportphotomaker.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.config.AppConstants;

/**
 * Watches package installs. When the installed package is the one the last pushed promo named
 * ("appPackageNameFromFCM" in AppConstants.prefsName), the install is logged to analytics.
 */
public class AppInstalledReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry the package in the data Uri; without one there is nothing to
        // compare.
        if (intent == null || intent.getData() == null) return;
        // For a Uri of the form package:name, the scheme-specific part is the bare package name.
        String installed = intent.getData().getSchemeSpecificPart();
        String promoted = context.getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE)
                .getString("appPackageNameFromFCM", null);
        Log.d("AppInstalledReciever", "installed: " + installed + " promoted: " + promoted);
        // equals is called on the installed name, so a missing saved package (null) never matches.
        if (installed != null && installed.equals(promoted)) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, installed);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "installed");
            FirebaseAnalytics.getInstance(context).logEvent("fcm_app_installed", bundle);
        }
    }
}
