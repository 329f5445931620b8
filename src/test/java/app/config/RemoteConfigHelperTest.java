package app.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.gardanix.passportphotomaker.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigHelperTest {

    @Test
    public void defaultsFileLandsInDefaultPreferences() {
        // A new user's first start: the start screen fetches the remote config. The granted
        // notification permission leaves no Dexter request open for the next tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("1", prefs.getString("inter_splash", null));
        assertEquals("20000", prefs.getString("loadingad", null));
        assertEquals("0", prefs.getString("native_start_back", null));
        // Read under " inter_cam_pick" (leading space), saved under "inter_cam_pick".
        assertEquals("1", prefs.getString("inter_cam_pick", null));
        assertEquals("1", prefs.getString("inter_save_share", null));
    }
}
