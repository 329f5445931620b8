// Stand-in for Firebase Remote Config (not served here): no server; values come from the defaults XML (<entry><key/><value/></entry>).
package remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfig {
    private static RemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();
    private RemoteConfigSettings settings;

    private RemoteConfig() {
    }

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        // The settings are kept but never read, since nothing is fetched. Firebase Remote Config
        // uses the minimum fetch interval to throttle fetches.
        this.settings = settings;
    }

    /** Reads the key/value entries of the given XML resource through the default app's context. */
    public void setDefaults(int xmlResId) {
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext()
                .getResources().getXml(xmlResId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlResourceParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlResourceParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        read.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read remote config defaults " + xmlResId, e);
        }
        defaults.clear();
        defaults.putAll(read);
    }

    /** Nothing can be fetched, so no new values are activated: a finished task with false. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /** The default for the key, or "" when there is none (as Remote Config answers). */
    public String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }
}
