/*
 * Checks how AdsHelper adds up ad revenue. Each paid event is passed to logPaidImpression and then
 * trackAdRevenue, the same order the ad listeners use. The running total is kept under
 * "TroasCache" in the app's shared preferences, and the revenue event is read back from
 * Robolectric's captured FirebaseAnalytics log lines.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.gardanix.passportphotomaker.utils.PassportMakerApplication;
import com.google.android.gms.ads.AdValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdsHelperTest {

    /**
     * Keeps only the Daily_Ads_Revenue events from the log lines Robolectric captured under the
     * FirebaseAnalytics tag.
     */
    private static List<String> revenueEvents() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .map(item -> item.msg)
                .filter(msg -> msg.startsWith("event Daily_Ads_Revenue"))
                .collect(Collectors.toList());
    }

    /** A paid event reaches AdsHelper as the ad managers' OnPaidEventListener hands it on. */
    private static void paid(AdsHelper helper, long micros) {
        // Values are in micros, so 4500 is 0.0045 USD.
        AdValue value = new AdValue(3, "USD", micros);
        helper.logPaidImpression(value, "unit");
        helper.trackAdRevenue(value);
    }

    @Test
    public void paidEventsSendOneDailyRevenueEventAndResetTheCache() {
        Context app = ApplicationProvider.getApplicationContext();
        AdsHelper helper = new AdsHelper(app);

        paid(helper, 4500);
        // After the first event the 0.0045 waits in the cache and no revenue event has been sent.
        assertEquals(0.0045f, PassportMakerApplication.sharedPreferences.getFloat("TroasCache", -1f), 1e-6);
        assertTrue(revenueEvents().isEmpty());

        // 0.0045 + 0.0070 = 0.0115, so exactly one event carries 0.0115 USD and the cache goes
        // back to zero.
        paid(helper, 7000);
        assertEquals(0f, PassportMakerApplication.sharedPreferences.getFloat("TroasCache", -1f), 0f);
        List<String> sent = revenueEvents();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("currency=USD"));
        assertTrue(sent.get(0), sent.get(0).contains("value=0.0115"));
    }
}
