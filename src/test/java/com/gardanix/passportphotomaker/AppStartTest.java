/*
 * Starts the app through the launcher path with StartApp and checks that MainActivity comes up and
 * renders a non-empty screenshot. It then checks that the start-up fetch copied the remote config
 * defaults into the default shared preferences. It also checks that the interstitial flags are
 * stored under the same parameter names that RemoteConfig reads.
 */
package com.gardanix.passportphotomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.gardanix.passportphotomaker.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.StartApp;
import remoteconfig.RemoteConfig;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIntentShowsTheStartScreenWithTheRemoteConfigDefaults() throws Exception {
        Activity activity = StartApp.launch();
        assertEquals(MainActivity.class.getName(), StartApp.topActivity(activity));
        File png = File.createTempFile("start-screen", ".png");
        // A screenshot with bytes in it shows the start screen actually drew.
        StartApp.screenshot(activity, png);
        assertTrue(png.length() > 0);

        // The start fetched the remote config: the defaults file's ad settings are in the preferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The ad settings must arrive as strings, so "20000" is compared as text and not as a
        // number.
        assertEquals("1", prefs.getString("inter_splash", null));
        assertEquals("20000", prefs.getString("loadingad", null));
        assertEquals("0", prefs.getString("native_start_back", null));
        // Read and saved under the parameter names the remote config holds.
        assertEquals("1", RemoteConfig.getInstance().getString("inter_cam_pick"));
        assertEquals("1", RemoteConfig.getInstance().getString("inter_save_share"));
        // The keys in the preferences match the remote config parameter names exactly.
        assertEquals("1", prefs.getString("inter_cam_pick", null));
        assertEquals("1", prefs.getString("inter_save_share", null));
    }
}
