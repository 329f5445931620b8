/*
 * Checks that the app-open ad manager acts only on a return after Home. The app is launched as by
 * the system. Then the close-system-dialogs broadcast is sent, first with reason "recentapps" and
 * then "homekey", each followed by a trip to the background and back. The lines logged under the
 * AppOpenManager tag show what happened: after recent apps, no ad is tried. After Home, an ad is
 * requested and fails to load, and homePressed is cleared again.
 */
package com.gardanix.passportphotomaker.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import host.StartApp;

@RunWith(RobolectricTestRunner.class)
public class PassportMakerApplicationTest {

    @Test
    public void returnAfterAHomePressRequestsAnAppOpenAd() throws Exception {
        Activity activity = StartApp.launch();
        List<String> recentApps = returnAfter(activity, "recentapps");
        assertTrue(recentApps.contains("onStart"));
        assertFalse(recentApps.contains("showAdIfAvailable"));
        assertTrue(returnAfter(activity, "homekey").containsAll(List.of("showAdIfAvailable", "ad request load", "onAdFailedToLoad")));
        assertFalse(PassportMakerApplication.homePressed);
    }

    /**
     * The close-system-dialogs broadcast with the reason, then the app to the background and back;
     * returns what the app-open ad manager logged meanwhile.
     */
    private static List<String> returnAfter(Activity activity, String reason) {
        ShadowLog.clear();
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        // launch returns no controller, so it is read from the shadow's field to drive the
        // lifecycle.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause().stop();
        // ProcessLifecycleOwner reports the app stopped only after a short delay. Idling one
        // second lets the app count as backgrounded before it returns.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        return ShadowLog.getLogsForTag("AppOpenManager").stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
