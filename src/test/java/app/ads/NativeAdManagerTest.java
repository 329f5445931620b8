/*
 * Tests NativeAdManager's fallback loading against a plain LinearLayout container. One test lets
 * the original load fail and expects the static failedAdState flag to be set and the slot emptied.
 * The other fills backupAd with a stub ad, lets a backup load fail, and expects that stored ad to
 * be shown with its headline in the container.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.gardanix.passportphotomaker.R;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdManagerTest {

    @Test
    public void noFillOfTheOriginalNativeAdLetsBackupsShowAndEmptiesTheSlot() {
        Context app = ApplicationProvider.getApplicationContext();
        LinearLayout container = new LinearLayout(app);
        NativeAdManager manager = new NativeAdManager(app, container, "unit");
        // failedAdState is static and outlives any one manager, so it is cleared to keep earlier
        // tests from deciding the outcome.
        NativeAdManager.failedAdState = null;

        manager.loadAdWithFallback(3, "original");
        // Before the load settles the container already holds one view.
        assertEquals(1, container.getChildCount());
        // Lets the load's failure callback run; the test expects no ad to fill here.
        shadowOf(Looper.getMainLooper()).idle();

        // The failed original load records "onadfailed" in the shared flag and removes the view
        // from the slot.
        assertEquals("onadfailed", NativeAdManager.failedAdState);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void failedBackupLoadKeepsTheStoredBackupAdOnShow() {
        Context app = ApplicationProvider.getApplicationContext();
        LinearLayout container = new LinearLayout(app);
        NativeAdManager manager = new NativeAdManager(app, container, "unit");
        // The ad an earlier backup load stored.
        manager.backupAd = new NativeAd() {
            @Override public String getHeadline() { return "Stored backup"; }
            @Override public String getBody() { return "Body"; }
            @Override public String getCallToAction() { return "Install"; }
            @Override public Image getIcon() { return null; }
            // The media content is a lambda that gives a new VideoController on each call.
            @Override public MediaContent getMediaContent() { return VideoController::new; }
            @Override public void setOnPaidEventListener(OnPaidEventListener listener) {}
            @Override public void destroy() {}
        };

        manager.loadAdWithFallback(3, "backup");
        shadowOf(Looper.getMainLooper()).idle();

        // Even though the backup load fails, the stored ad is inflated into the container under
        // the headline view id.
        assertEquals(1, container.getChildCount());
        TextView headline = container.findViewById(R.id.popup_appinstall_headline);
        assertEquals("Stored backup", headline.getText().toString());
    }
}
