/*
 * Sets up process-wide services when the application starts: analytics, the mobile ads SDK, a
 * shared image loader with memory and disk caches, and default preferences. The app open ad
 * manager is created only when the open_ad preference allows it. A home key watcher sets the
 * static homePressed flag, which the manager reads and clears on the next app start. Static fields
 * let other code reach analytics, the preferences and that flag without a reference to the
 * application.
 */
package com.gardanix.passportphotomaker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.gardanix.passportphotomaker.AppOpenAdImp;
import com.gardanix.passportphotomaker.R;

import java.io.File;

import lib.home.watcher.util.HomeWatcher;
import lib.home.watcher.util.OnHomePressedListener;

public class PassportMakerApplication extends MultiDexApplication {
    public SharedPreferences preferences;
    public ImageLoader imageLoader;
    public static boolean homePressed = false;
    public static SharedPreferences sharedPreferences;
    public static FirebaseAnalytics analytics;
    // The one flag telling whether a full-screen ad may be shown now.
    public static boolean adShowAllowed;
    public AppOpenAdImp appOpenAdManager;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files as soon as the base context is attached, before
        // onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        analytics = FirebaseAnalytics.getInstance(this);
        // The completion listener is empty, so nothing here waits for the SDK to finish
        // initializing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        imageLoader = ImageLoader.getInstance();
        // Defaults for every display call: placeholder images while loading, for an empty URI and
        // on failure, caching in memory and on disk, and 32-bit ARGB bitmaps.
        DisplayImageOptions imageLoaderOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.progress_image)
                .showImageForEmptyUri(R.drawable.place_holder)
                .showImageOnFail(R.drawable.error)
                .cacheInMemory(true).cacheOnDisk(true).delayBeforeLoading(0)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();

        File cacheDir = StorageUtils.getCacheDirectory(this);
        // The LRU capacity 4,194,304 bytes equals the 4 * 1024 * 1024 passed to memoryCacheSize (4
        // MiB); the disk cache size is 100 * 1024 * 1024 = 104,857,600 bytes; cached file names
        // come from the hash code of the image URI.
        ImageLoaderConfiguration loaderConfiguration = new ImageLoaderConfiguration.Builder(this)
                .memoryCache(new LruMemoryCache(4194304))
                .memoryCacheSize(4 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCacheSize(100 * 1024 * 1024)
                .diskCache(new UnlimitedDiskCache(cacheDir)).diskCacheFileCount(100)
                .threadPoolSize(10).defaultDisplayImageOptions(imageLoaderOptions).diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .build();

        // Must run before any ImageLoader display call, because until then the singleton has no
        // configuration.
        imageLoader.init(loaderConfiguration);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The static copy lets other classes read the same preferences instance without the
        // application object.
        sharedPreferences = preferences;

        // A missing key defaults to "1", so the manager is created unless the preference holds
        // another value; without it, this code loads and shows no app open ads.
        if (preferences.getString("open_ad", "1").equalsIgnoreCase("1")) {
            appOpenAdManager = new AppOpenAdImp(this);
        }

        // Remembers a home key press so the next app start can show an app open ad.
        HomeWatcher homeWatcher = new HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {

            @Override
            public void onHomeLongPressed() {
                Log.d("image", "onHomeLongPressed");
            }

            @Override
            public void onHomePressed() {
                Log.d("image", "onHomePressed");
                // Only sets the flag; AppOpenAdImp.onStart reads and clears it on the next process
                // start.
                homePressed = true;
            }
        });
        homeWatcher.startWatch();
    }
}
