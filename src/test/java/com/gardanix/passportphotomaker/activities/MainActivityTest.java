/*
 * Drives MainActivity through Robolectric to check its start-up flow: the one-time terms dialog,
 * the language picker, the notification permission request, the consent and interstitial paths,
 * the version fetch, the menu, the exit dialog and pushed promotions. Each test seeds the default
 * shared preferences first, because flags such as termsncondonce and languageOnce decide which
 * screens appear at start. It then starts the activity with start and reads started intents with
 * lastStarted. The version test serves its reply from a local HttpServer and points the
 * api.base.url system property at it, restoring the property afterwards. Interstitial loads are
 * captured by ShadowInterstitialLoads so that a test can answer them by hand.
 */
package com.gardanix.passportphotomaker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.gardanix.passportphotomaker.R;
import com.gardanix.passportphotomaker.fcm.AppInstalledReciever;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.NoFill;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.FormError;
import com.karumi.dexter.DexterActivity;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.config.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Tests run with POST_NOTIFICATIONS granted unless they deny it themselves, as
        // deniedNotificationPermissionIsNotAskedAgain does.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * setup() runs create, start and resume; idling the main looper then runs whatever those
     * callbacks posted, so the returned activity has finished its start-up work.
     */
    private MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Pops every intent the activity has started so far and returns the newest, or null if there
     * is none. Calling it before an action empties the queue, so the next call sees only what that
     * action started.
     */
    private static Intent lastStarted(MainActivity activity) {
        Intent last = null, next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) last = next;
        return last;
    }

    @Test
    public void firstStartRunsTermsLanguageAndOpensTheList() {
        // The first start with empty preferences shows the terms dialog and has already recorded
        // notification_req.
        MainActivity activity = start(new Intent());
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertTrue(prefs.getBoolean("notification_req", false));

        // Clicking startbutton closes the terms dialog, sets termsncondonce to false and shows the
        // language layout.
        terms.findViewById(R.id.startbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!terms.isShowing());
        assertTrue(!prefs.getBoolean("termsncondonce", true));
        View langLay = activity.findViewById(R.id.langLay);
        assertEquals(View.VISIBLE, langLay.getVisibility());

        RecyclerView languages = activity.findViewById(R.id.recycler_language);
        assertEquals(8, languages.getAdapter().getItemCount());
        // A touch where the Start button lies under the list picks the row there and opens nothing.
        View start = activity.findViewById(R.id.start);
        // The Start button's centre, in window coordinates, is shifted by the list's own window
        // position to find the list row that lies under that point; that row is the one the touch
        // must select.
        int[] at = new int[2], list = new int[2];
        start.getLocationInWindow(at);
        languages.getLocationInWindow(list);
        float x = at[0] + start.getWidth() / 2f, y = at[1] + start.getHeight() / 2f;
        int row = languages.getChildAdapterPosition(languages.findChildViewUnder(x - list[0], y - list[1]));
        // Empties the started-intent queue so the later null check covers only this touch.
        lastStarted(activity);
        // A down and up pair goes through the activity's dispatchTouchEvent. The asserts then
        // require the row's position in language_position, that row's code from languagecodes as
        // the current locale language, and no started activity.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(row, prefs.getInt("language_position", -1));
        assertEquals(activity.getResources().getStringArray(R.array.languagecodes)[row],
                activity.getResources().getConfiguration().locale.getLanguage());
        assertNull(lastStarted(activity));

        // donelang hides the language layout, and the ad loading layout stays gone.
        activity.findViewById(R.id.donelang).performClick();
        assertEquals(View.GONE, langLay.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_loading_layout).getVisibility());

        lastStarted(activity);
        // With the language chosen, Start opens MainListActivity.
        activity.findViewById(R.id.start).performClick();
        assertEquals(MainListActivity.class.getName(), lastStarted(activity).getComponent().getClassName());
    }

    @Test
    public void consentErrorsOnceAdsCanBeRequestedStartTheFlowOnlyOnce() {
        MainActivity activity = start(new Intent());
        // The consent SDK's listeners report a form error and a failed update.
        ClassParameter<FormError> error = ClassParameter.from(FormError.class, new FormError(1, "form"));
        ReflectionHelpers.callInstanceMethod(activity, "onConsentFormResult", error);
        ReflectionHelpers.callInstanceMethod(activity, "onConsentUpdateFailed", error);
        shadowOf(Looper.getMainLooper()).idle();
        int terms = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.startbutton) != null) terms++;
        }
        assertEquals(1, terms);
    }

    /** Keeps the app's interstitial load callbacks, so that a test answers them itself. */
    @Implements(InterstitialAd.class)
    public static class ShadowInterstitialLoads {
        /**
         * Keyed by the text after the last slash of the ad unit, so a unit ending in
         * "/INTERSTITIAL_1" is stored under INTERSTITIAL_1. A later load for the same key replaces
         * the earlier callback, so each loop iteration reaches the activity it has just started.
         */
        static final Map<String, InterstitialAdLoadCallback> loads = new HashMap<>();

        @Implementation
        protected static void load(Context context, String unit, AdRequest request, InterstitialAdLoadCallback callback) {
            loads.put(unit.substring(unit.lastIndexOf('/') + 1), callback);
        }
    }

    @Test
    @Config(shadows = ShadowInterstitialLoads.class)
    public void interstitialsLoadedAfterTheWaitAreNotShown() {
        int[] shown = {0};
        // An ad that counts its show calls in shown and ignores the callback setters.
        InterstitialAd ad = new InterstitialAd() {
            @Override public void setFullScreenContentCallback(FullScreenContentCallback callback) {}
            @Override public void setOnPaidEventListener(OnPaidEventListener listener) {}
            @Override public void show(Activity activity) { shown[0]++; }
        };
        // Two cases: either the first unit loads, or the first fails with no fill and the second
        // loads.
        for (boolean firstLoads : new boolean[]{true, false}) {
            // With terms accepted and languageOnce set, the start leads to the language layout
            // that is checked below.
            prefs.edit().putBoolean("termsncondonce", false).putBoolean("languageOnce", true).commit();
            MainActivity activity = start(new Intent());
            // Twenty-one seconds of main-looper time pass before any load is answered, so both
            // answers arrive after the activity's wait.
            ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.langLay).getVisibility());
            Map<String, InterstitialAdLoadCallback> loads = ShadowInterstitialLoads.loads;
            if (firstLoads) {
                loads.get("INTERSTITIAL_1").onAdLoaded(ad);
            } else {
                loads.get("INTERSTITIAL_1").onAdFailedToLoad(NoFill.error());
                loads.get("INTERSTITIAL_2").onAdLoaded(ad);
            }
            // Two more seconds let any posted show run; shown stays zero in both cases.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals(0, shown[0]);
        }
    }

    @Test
    public void versionReplyIsStoredInTheUserPreferences() throws Exception {
        // Port 0 lets the system pick a free port. The reply carries photo_version 3 and
        // health_version 2.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"photo_version\":3,\"health_version\":2}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Kept so that finally can restore the property for other tests.
        String baseUrl = System.getProperty("api.base.url", "http://localhost:8080/");
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            start(new Intent());
            SharedPreferences user = app.getSharedPreferences("user", Context.MODE_PRIVATE);
            // Up to 400 polls of 25 ms, about ten seconds, each idling the main looper so the
            // reply's callback can run. The loop stops once fbhealthwVersion is written.
            for (int i = 0; i < 400 && !user.contains("fbhealthwVersion"); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // photo_version lands in fbPhotVersion and health_version in fbhealthwVersion of the
            // "user" preferences.
            assertEquals(3, user.getInt("fbPhotVersion", 0));
            assertEquals(2, user.getInt("fbhealthwVersion", 0));
        } finally {
            server.stop(0);
            System.setProperty("api.base.url", baseUrl);
        }
    }

    @Test
    public void secondStartSkipsTermsAndBackShowsExitDialog() {
        // With termsncondonce already false, no dialog opens at start.
        prefs.edit().putBoolean("termsncondonce", false).putBoolean("languageOnce", false).commit();
        MainActivity activity = start(new Intent());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_loading_layout).getVisibility());

        // Back shows an exit dialog with Yes and No buttons.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertNotNull(exit.findViewById(R.id.btnYes));
        assertNotNull(exit.findViewById(R.id.btnNo));
    }

    @Test
    public void menuItemOpensItsPage() {
        prefs.edit().putBoolean("termsncondonce", false).commit();
        MainActivity activity = start(new Intent());
        // menubutton shows a popup whose content is a ListView of two entries; the entry at
        // position 1 opens the terms page as an ACTION_VIEW intent.
        activity.findViewById(R.id.menubutton).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        lastStarted(activity);
        list.performItemClick(null, 1, 1);
        Intent page = lastStarted(activity);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://apps.example/p/terms-and-conditions.html", page.getDataString());
    }

    @Test
    public void pushedPromoShowsDialogAndItsInstallIsLogged() {
        // Plain Robolectric runs don't create the manifest's providers; Picasso needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The push extras carry the promoted package and a banner URL. A dialog holding ad_close
        // then opens, and the package is stored as appPackageNameFromFCM.
        Intent push = new Intent()
                .putExtra(AppConstants.packageNameKey, "com.example.promoted")
                .putExtra(AppConstants.bannerUrlKey, "http://localhost:1/banner.png");
        MainActivity activity = start(push);
        Dialog promo = null;
        // Keeps the last shown dialog that has ad_close.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.ad_close) != null) promo = d;
        }
        assertNotNull(promo);
        assertTrue(promo.isShowing());
        assertEquals("com.example.promoted", app.getSharedPreferences(AppConstants.prefsName, 0)
                .getString("appPackageNameFromFCM", null));

        lastStarted(activity);
        // Tapping the image opens the market details page for the package and closes the dialog.
        promo.findViewById(R.id.image).performClick();
        assertEquals("market://details?id=com.example.promoted", lastStarted(activity).getDataString());
        assertTrue(!promo.isShowing());

        // Clears the log so that only the installs below are counted.
        ShadowLog.clear();
        Intent other = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other"));
        // A package other than the stored one, given straight to AppInstalledReciever, logs
        // nothing under FirebaseAnalytics. The promoted package's broadcast, delivered after
        // idling, logs exactly one entry that names it.
        new AppInstalledReciever().onReceive(app, other);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.promoted")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("com.example.promoted"));
    }

    @Test
    public void deniedNotificationPermissionIsNotAskedAgain() {
        // With the permission denied, start launches DexterActivity. Feeding that activity a
        // denied result leaves notification_req true, so the request stays recorded as made.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = start(new Intent());
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), request.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        dexter.onRequestPermissionsResult(42, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("notification_req", false));
    }
}
