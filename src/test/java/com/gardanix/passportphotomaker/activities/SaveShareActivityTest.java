/*
 * Tests SaveShareActivity: the Done button writing the chosen pixel size as a 300 dpi JPEG and
 * opening the Photoshare screen, the border dialog's frame, photos that are missing or have no
 * file path, and the cross-promo list fetched over HTTP and cached in the "user" preferences.
 * setUp puts a solid green 600 × 700 PNG into the in-memory media store, and every start passes
 * its Uri with width and height extras. Cross-promo tests serve JSON from a local HttpServer
 * through startServer, count requests in serverHits, and wait with awaitCrossPromoJson. tearDown
 * stops the server and restores api.base.url.
 */
package com.gardanix.passportphotomaker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.gardanix.passportphotomaker.R;
import com.google.gson.Gson;
import com.photo.sharekit.Photoshare;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.MediaStoreProvider;
import host.ShadowImagesMedia;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import app.ads.CrossPromoItem;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagesMedia.class)
public class SaveShareActivityTest {

    /**
     * The only colour in the source photo, so a pixel equal to it is photo and any other colour is
     * frame.
     */
    private static final int PHOTO_COLOR = Color.rgb(0, 160, 0);

    private Context app;
    private Uri photo;
    private HttpServer server;
    private final AtomicInteger serverHits = new AtomicInteger();
    /**
     * Read when the test instance is built, before any test changes the property, so that tearDown
     * can put it back.
     */
    private final String baseUrl = System.getProperty("api.base.url", "http://localhost:8080/");

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.register();
        Bitmap bitmap = Bitmap.createBitmap(600, 700, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO_COLOR);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "photo.png");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        ContentResolver resolver = app.getContentResolver();
        photo = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        System.setProperty("api.base.url", baseUrl);
    }

    private SharedPreferences userPrefs() {
        return app.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private SaveShareActivity start(int width, int height) {
        Intent intent = new Intent(app, SaveShareActivity.class).setData(photo)
                .putExtra("width", width).putExtra("height", height);
        // visible() attaches the window so that views are laid out and have sizes before the
        // looper is idled.
        SaveShareActivity activity = Robolectric.buildActivity(SaveShareActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Serves the cross-promo JSON on this machine and points the app's base URL setting at it. */
    private void startServer(String json) throws Exception {
        // Port 0 picks a free port. Every request bumps serverHits and gets the same JSON with a
        // JSON content type.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            serverHits.incrementAndGet();
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private String awaitCrossPromoJson() throws InterruptedException {
        // Polls up to 400 times at 25 ms, about ten seconds, idling the main looper each time so
        // that the fetch callback can store the list. Returns null if nothing was stored by then.
        for (int i = 0; i < 400 && userPrefs().getString("json_string", null) == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return userPrefs().getString("json_string", null);
    }

    /**
     * Copies the stream in 8 KB chunks until read reports the end, and closes the stream even if
     * reading fails.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void doneSavesChosenSizeAt300DpiAndShareScreenSendsIt() throws Exception {
        userPrefs().edit().putInt("server_version_photo", 1).commit();
        SaveShareActivity activity = start(472, 531);

        activity.findViewById(R.id.done2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent shareScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(Photoshare.class.getName(), shareScreen.getComponent().getClassName());
        // Reads the raw bytes so that header fields can be checked before decoding.
        byte[] jpeg = readAll(app.getContentResolver().openInputStream(shareScreen.getData()));
        // By the JFIF layout, byte 1 is the 0xD8 of the start-of-image marker and bytes 6 to 9
        // spell JFIF. Byte 13 is the density unit, 1 for dots per inch, and bytes 14–15 and 16–17
        // are the big-endian horizontal and vertical densities, both 300 here.
        assertEquals(0xD8, jpeg[1] & 0xff);
        assertEquals("JFIF", new String(jpeg, 6, 4, StandardCharsets.US_ASCII));
        assertEquals(1, jpeg[13]);
        assertEquals(300, ((jpeg[14] & 0xff) << 8) | (jpeg[15] & 0xff));
        assertEquals(300, ((jpeg[16] & 0xff) << 8) | (jpeg[17] & 0xff));
        // The decoded image has exactly the requested size. Its centre pixel (236, 265), half of
        // 472 × 531, must stay green within a tolerance for JPEG loss.
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(472, saved.getWidth());
        assertEquals(531, saved.getHeight());
        int centre = saved.getPixel(236, 265);
        assertTrue(Color.green(centre) > 120 && Color.red(centre) < 60);

        Photoshare share = Robolectric.buildActivity(Photoshare.class, shareScreen).setup().get();
        share.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(shareScreen.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void borderDialogFramesPhotoInChosenWidthAndSwatchColour() {
        userPrefs().edit().putInt("server_version_photo", 1).commit();
        SaveShareActivity activity = start(472, 531);

        activity.findViewById(R.id.applyborderbtn).performClick();
        Dialog dialog = activity.borderDialog;
        SeekBar bar = dialog.findViewById(R.id.pic_seekbar2);
        // Progress 10 with a stop-tracking event, then the swatch tagged "9" and done_new2, frames
        // the photo. The asserts show a 12-pixel red band inside the unchanged 600 × 700 size: x
        // 11 is red and x 12 is photo, and at the far edge 600 − 12 = 588 is red while 587 is
        // photo.
        bar.setProgress(10);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        dialog.getWindow().getDecorView().findViewWithTag("9").performClick();
        dialog.findViewById(R.id.done_new2).performClick();

        ImageView preview = activity.findViewById(R.id.finaliv);
        Bitmap framed = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertEquals(600, framed.getWidth());
        assertEquals(700, framed.getHeight());
        int red = Color.parseColor("#ff0000");
        assertEquals(red, framed.getPixel(0, 0));
        assertEquals(red, framed.getPixel(11, 350));
        assertEquals(PHOTO_COLOR, framed.getPixel(12, 350));
        assertEquals(PHOTO_COLOR, framed.getPixel(587, 687));
        assertEquals(red, framed.getPixel(588, 688));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void borderDialogClosedWithoutDoneLeavesPreviewDrawable() {
        userPrefs().edit().putInt("server_version_photo", 1).commit();
        SaveShareActivity activity = start(472, 531);

        activity.findViewById(R.id.applyborderbtn).performClick();
        SeekBar bar = activity.borderDialog.findViewById(R.id.pic_seekbar2);
        bar.setProgress(10);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Cancelling leaves the preview unframed, with its corner pixel still the photo colour.
        // Drawing the ImageView onto a scratch 600 × 700 canvas must also not throw.
        activity.borderDialog.cancel();

        ImageView preview = activity.findViewById(R.id.finaliv);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        preview.draw(new Canvas(Bitmap.createBitmap(600, 700, Bitmap.Config.ARGB_8888)));
        assertEquals(PHOTO_COLOR, shown.getPixel(0, 0));
    }

    @Test
    public void startedWithoutAPhotoCloses() {
        userPrefs().edit().putInt("server_version_photo", 1).commit();
        SaveShareActivity activity = Robolectric.buildActivity(SaveShareActivity.class,
                new Intent(app, SaveShareActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
    }

    /** Rows without a _data path, as a documents or file provider gives them. */
    public static class NoPathProvider extends MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // When the caller gives no projection, only DISPLAY_NAME is returned, so a caller that
            // asks for all columns gets no _data column.
            return super.query(uri, projection != null ? projection
                    : new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, selection, args, order);
        }
    }

    @Test
    public void photoFromAProviderWithoutAFilePathOpens() throws Exception {
        userPrefs().edit().putInt("server_version_photo", 1).commit();
        // Registers the provider under the authority "photos", copies the PNG bytes into a new row
        // there, and points photo at that row so that start uses it.
        Robolectric.buildContentProvider(NoPathProvider.class).create("photos");
        ContentResolver resolver = app.getContentResolver();
        Uri picked = resolver.insert(Uri.parse("content://photos/images"), new ContentValues());
        try (OutputStream out = resolver.openOutputStream(picked)) {
            out.write(readAll(resolver.openInputStream(photo)));
        }
        photo = picked;
        SaveShareActivity activity = start(472, 531);

        // The activity stays open, and the preview shows the copied photo's colour at (300, 350).
        assertFalse(activity.isFinishing());
        ImageView preview = activity.findViewById(R.id.finaliv);
        assertEquals(PHOTO_COLOR, ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(300, 350));
    }

    @Test
    public void withNoStoredVersionCrossPromoListIsFetchedAndStored() throws Exception {
        // The served JSON has version 3 and two items.
        startServer("{\"version_photo_outdg\":3,\"item_array\":["
                + "{\"title\":\"ID Photo\",\"image_url\":\"http://127.0.0.1/a.png\"},"
                + "{\"title\":\"Visa Photo\",\"image_url\":\"http://127.0.0.1/b.png\"}]}");
        start(472, 531);

        String json = awaitCrossPromoJson();
        assertNotNull(json);
        // json_string holds only item_array, and it parses as CrossPromoItem entries in server
        // order.
        CrossPromoItem[] items = new Gson().fromJson(json, CrossPromoItem[].class);
        assertEquals(2, items.length);
        assertEquals("ID Photo", items[0].getTitle());
        assertEquals("http://127.0.0.1/b.png", items[1].getImageUrl());
        // The server's version 3 is newer than the stored 0, so the list is fetched again next time.
        assertFalse(userPrefs().contains("server_version_photo"));
    }

    @Test
    public void versionStoredByMainActivityMarksListCurrentAndStopsRefetching() throws Exception {
        // A stored fbPhotVersion of 3 equals the server's version_photo_outdg, so after the fetch
        // server_version_photo is stored as 3.
        userPrefs().edit().putInt("fbPhotVersion", 3).commit();
        startServer("{\"version_photo_outdg\":3,\"item_array\":[]}");
        start(472, 531);

        assertEquals("[]", awaitCrossPromoJson());
        assertEquals(3, userPrefs().getInt("server_version_photo", 0));

        // The second start makes no request: 200 ms later serverHits is still 1.
        start(472, 531);
        Thread.sleep(200);
        assertEquals(1, serverHits.get());
    }
}
