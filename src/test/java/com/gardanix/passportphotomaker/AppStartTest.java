package com.gardanix.passportphotomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.gardanix.passportphotomaker.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.StartApp;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIntentShowsTheStartScreen() throws Exception {
        Activity activity = StartApp.launch();
        assertEquals(MainActivity.class.getName(), StartApp.topActivity(activity));
        File png = new File("target/test-start-screen.png");
        StartApp.screenshot(activity, png);
        assertTrue(png.length() > 0);
    }
}
