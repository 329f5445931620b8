/*
 * Fetches remote ad settings and copies each one into local storage. The constructor calls
 * AdsInitializer.initialize and obtains the RemoteConfig instance and an AdsHelper.
 * fetchRemoteConfig then sets a zero minimum fetch interval and XML defaults, calls
 * fetchAndActivate, and in an activity-bound completion listener reads nineteen named strings and
 * passes each to AdsHelper.saveString with the activity. The reads and saves run whether the fetch
 * succeeded or failed; the outcome only changes one log line. The static accessors are how the
 * anonymous listener reaches this instance's fields.
 */
package app.config;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.gardanix.passportphotomaker.R;

import remoteconfig.RemoteConfig;
import remoteconfig.RemoteConfigSettings;

import app.ads.AdsHelper;

import startup.AdsInitializer;

public class RemoteConfigHelper {
    public RemoteConfig remoteConfig;
    public Activity activity;
    public AdsHelper adManager;
    /**
     * Log tag for the fetch outcome only; the per-value logs in the listener use the literal tag
     * TAG instead.
     */
    public String adsTag = "ADS_CH";
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;


    /**
     * The same activity feeds ads setup, default preferences and the AdsHelper, and later the
     * listener registration and every saveString call.
     */
    public RemoteConfigHelper(Activity activity) {
        this.activity = activity;
        AdsInitializer.initialize(this.activity);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
        this.prefsEditor = this.prefs.edit();
        // Fetched once per helper; the listener reads every setting from this field through
        // getRemoteConfig.
        this.remoteConfig = RemoteConfig.getInstance();
        this.adManager = new AdsHelper(this.activity);
    }


    /**
     * Each call starts a new fetch and registers a new listener, so calling it twice saves every
     * setting twice.
     */
    public void fetchRemoteConfig() {
        // Settings and defaults are applied before fetchAndActivate starts, so they hold for this
        // fetch and for the reads in the listener.
        RemoteConfigSettings configSettings = (new RemoteConfigSettings.RemoteConfigSettingsBuilder()).setMinimumFetchInterval(0L).build();
        this.remoteConfig.setConfigSettings(configSettings);
        this.remoteConfig.setDefaults(R.xml.remote_config_defaults);
        // Binding the listener to the activity lets the Tasks API drop it when the activity stops;
        // if that happens before the fetch completes, nothing below runs and no values are saved.
        this.remoteConfig.fetchAndActivate().addOnCompleteListener(this.activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                // Success only decides what gets logged; both branches fall through to the same
                // reads and saves.
                if (task.isSuccessful()) {
                    // The result is unboxed here and only logged, never used to skip saving.
                    boolean updated = task.getResult().booleanValue();
                    Log.d(getAdsTag(RemoteConfigHelper.this), "oncomplete remote config: " + updated);
                } else {
                    Log.e(getAdsTag(RemoteConfigHelper.this), "failed");
                }


                // Adding a setting needs a read here and a matching saveString call below, plus a
                // log line if it should appear in the log.
                String loadingad = getRemoteConfig(RemoteConfigHelper.this).getString("loadingad");
                String inter_splash = getRemoteConfig(RemoteConfigHelper.this).getString("inter_splash");
                String open_ad = getRemoteConfig(RemoteConfigHelper.this).getString("open_ad");
                String crosspromo_share = getRemoteConfig(RemoteConfigHelper.this).getString("crosspromo_share");
                String native_home = getRemoteConfig(RemoteConfigHelper.this).getString("native_home");
                String native_share = getRemoteConfig(RemoteConfigHelper.this).getString("native_share");
                String native_language = getRemoteConfig(RemoteConfigHelper.this).getString("native_language");


                String inter_orientation = getRemoteConfig(RemoteConfigHelper.this).getString("inter_orientation");
                String inter_bg_change_done = getRemoteConfig(RemoteConfigHelper.this).getString("inter_bg_change_done");
                String rewarded_share = getRemoteConfig(RemoteConfigHelper.this).getString("rewarded_share");
                String rewarded_save = getRemoteConfig(RemoteConfigHelper.this).getString("rewarded_save");
                String native_start_back = getRemoteConfig(RemoteConfigHelper.this).getString("native_start_back");
                String inter_list = getRemoteConfig(RemoteConfigHelper.this).getString("inter_list");
                String inter_gallery_pick = getRemoteConfig(RemoteConfigHelper.this).getString("inter_gallery_pick");
                String inter_cam_pick = getRemoteConfig(RemoteConfigHelper.this).getString("inter_cam_pick");
                String image_pick_backpress = getRemoteConfig(RemoteConfigHelper.this).getString("image_pick_backpress");
                String inter_save_share = getRemoteConfig(RemoteConfigHelper.this).getString("inter_save_share");

                String languageselection = getRemoteConfig(RemoteConfigHelper.this).getString("languageselection");
                String banner_countrylist = getRemoteConfig(RemoteConfigHelper.this).getString("banner_countrylist");



                // Each setting is saved under the same name it was read with.
                getAdsHelper(RemoteConfigHelper.this).saveString("loadingad", loadingad, getActivity(RemoteConfigHelper.this));

                // Saves run in a different order from the reads; each call pairs a key with the
                // variable of the same name, so the order only changes the sequence of saveString
                // calls.
                getAdsHelper(RemoteConfigHelper.this).saveString("open_ad", open_ad, getActivity(RemoteConfigHelper.this));
                getAdsHelper(RemoteConfigHelper.this).saveString("inter_splash", inter_splash, getActivity(RemoteConfigHelper.this));
                getAdsHelper(RemoteConfigHelper.this).saveString("native_start_back", native_start_back, getActivity(RemoteConfigHelper.this));

                getAdsHelper(RemoteConfigHelper.this).saveString("native_home", native_home, getActivity(RemoteConfigHelper.this));
                getAdsHelper(RemoteConfigHelper.this).saveString("native_language", native_language, getActivity(RemoteConfigHelper.this));
                getAdsHelper(RemoteConfigHelper.this).saveString("languageselection", languageselection, getActivity(RemoteConfigHelper.this));


                getAdsHelper(RemoteConfigHelper.this).saveString("crosspromo_share", crosspromo_share, getActivity(RemoteConfigHelper.this));
                getAdsHelper(RemoteConfigHelper.this).saveString("native_share", native_share, getActivity(RemoteConfigHelper.this));
                getAdsHelper(RemoteConfigHelper.this).saveString("inter_list", inter_list, getActivity(RemoteConfigHelper.this));
                getAdsHelper(RemoteConfigHelper.this).saveString("inter_gallery_pick", inter_gallery_pick, getActivity(RemoteConfigHelper.this));
                getAdsHelper(RemoteConfigHelper.this).saveString("inter_cam_pick", inter_cam_pick, getActivity(RemoteConfigHelper.this));
                getAdsHelper(RemoteConfigHelper.this).saveString("image_pick_backpress", image_pick_backpress, getActivity(RemoteConfigHelper.this));
                getAdsHelper(RemoteConfigHelper.this).saveString("inter_orientation", inter_orientation, getActivity(RemoteConfigHelper.this));
                getAdsHelper(RemoteConfigHelper.this).saveString("inter_save_share", inter_save_share, getActivity(RemoteConfigHelper.this));
                getAdsHelper(RemoteConfigHelper.this).saveString("rewarded_share", rewarded_share, getActivity(RemoteConfigHelper.this));
                getAdsHelper(RemoteConfigHelper.this).saveString("rewarded_save", rewarded_save, getActivity(RemoteConfigHelper.this));
                getAdsHelper(RemoteConfigHelper.this).saveString("inter_bg_change_done", inter_bg_change_done, getActivity(RemoteConfigHelper.this));

                getAdsHelper(RemoteConfigHelper.this).saveString("banner_countrylist", banner_countrylist, getActivity(RemoteConfigHelper.this));

                // Sixteen of the nineteen values are logged at error level; inter_bg_change_done,
                // languageselection and banner_countrylist are saved but not logged.
                Log.e("TAG", "rewarded_save: " + rewarded_save);
                Log.e("TAG", "rewarded_share: " + rewarded_share);
                Log.e("TAG", "loadingad: " + loadingad);
                Log.e("TAG", "inter_splash: " + inter_splash);
                Log.e("TAG", "open_ad: " + open_ad);
                Log.e("TAG", "crosspromo_share: " + crosspromo_share);
                Log.e("TAG", "native_home: " + native_home);
                Log.e("TAG", "native_language: " + native_language);
                Log.e("TAG", "native_share: " + native_share);
                Log.e("TAG", "native_start_back: " + native_start_back);
                Log.e("TAG", "inter_list: " + inter_list);
                Log.e("TAG", "inter_gallery_pick: " + inter_gallery_pick);
                Log.e("TAG", "inter_cam_pick: " + inter_cam_pick);
                Log.e("TAG", "image_pick_backpress: " + image_pick_backpress);
                Log.e("TAG", "inter_orientation: " + inter_orientation);
                Log.e("TAG", "inter_save_share: " + inter_save_share);


            }
        });
    }

    /**
     * Static accessors take the helper explicitly; the listener passes RemoteConfigHelper.this to
     * reach the outer instance.
     */
    public static String getAdsTag(RemoteConfigHelper remoteConfigHelper) {
        return remoteConfigHelper.adsTag;
    }

    /**
     * Returns the instance stored in the constructor, used for every getString read in the
     * listener.
     */
    public static RemoteConfig getRemoteConfig(RemoteConfigHelper remoteConfigHelper) {
        return remoteConfigHelper.remoteConfig;
    }

    /**
     * Returns the activity passed to saveString.
     */
    public static Activity getActivity(RemoteConfigHelper remoteConfigHelper) {
        return remoteConfigHelper.activity;
    }

    /**
     * Returns the AdsHelper built in the constructor; every saved setting goes through its
     * saveString.
     */
    public static AdsHelper getAdsHelper(RemoteConfigHelper remoteConfigHelper) {
        return remoteConfigHelper.adManager;
    }
}
