package app.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.test.core.app.ApplicationProvider;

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
        NativeAdManager.failedAdState = null;

        manager.loadAdWithFallback(3, "original");
        assertEquals(1, container.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("onadfailed", NativeAdManager.failedAdState);
        assertEquals(0, container.getChildCount());
    }
}
