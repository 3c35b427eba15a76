/*
 * Drives the ImageSaver plugin through Cordova's execute with a data URL or an HTTP URL plus an
 * album name, and waits on a Callback for its single answer. It checks that the saved JPEG lands
 * in the named album folder, or in GangXiao2 for a blank or empty name, and that the file reaches
 * the media scanner. Other tests cover the storage-permission round trip through the web screen,
 * two saves queued on one worker, the message for each failure, and saveBitmap's choice of folder
 * by device brand.
 */
package com.melbezo.ImageSaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.dorveren.gangxiao2.WebActivity;
import com.dorveren.gangxiao2.WebActivityTest;
import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSaverTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** Records the one result that the plugin sends, as the page's callback would receive it. */
    private static class Callback extends CallbackContext {
        /**
         * The first result releases this latch; await blocks on it, so a plugin that never answers
         * fails after 20 seconds.
         */
        final CountDownLatch done = new CountDownLatch(1);
        PluginResult result;

        Callback() {
            // The web view argument is null; sendPluginResult is overridden, so results are never
            // sent to a page.
            super("ImageSaver1", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            result = pluginResult;
            done.countDown();
        }

        String await(PluginResult.Status status) throws InterruptedException {
            assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
            // getStatus returns the status as an int, so it is compared with the enum's ordinal.
            assertEquals(status.ordinal(), result.getStatus());
            return result.getStrMessage();
        }
    }

    /**
     * Set by plugin() and read by answerPermissionRequest, so a save must come first.
     */
    private WebActivity web;

    /** A fresh web screen with the plugin that Cordova created from config.xml. */
    private ImageSaver plugin() throws Exception {
        // Each call builds a new activity, and with it a plugin of its own.
        web = Robolectric.buildActivity(WebActivity.class).setup().get();
        return (ImageSaver) WebActivityTest.appView(web).getPluginManager().getPlugin("ImageSaver");
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
    }

    private static byte[] png() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The image is 4x3, so assertSaved can recognise the source image by its width of 4.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    private static String base64Png() {
        return "data:image/png;base64," + Base64.encodeToString(png(), Base64.NO_WRAP);
    }

    private Callback save(String source, String album) throws Exception {
        Callback callback = new Callback();
        // execute returns true for an action the plugin handles, even before the result arrives.
        assertTrue(plugin().execute("saveImageToLibrary", new JSONArray().put(source).put(album), callback));
        return callback;
    }

    /** The saved file is a JPEG of the source image in the album folder, handed to the media scanner. */
    private static void assertSaved(String path, String album) {
        File file = new File(path);
        assertEquals(new File(Environment.getExternalStorageDirectory(), album), file.getParentFile());
        assertTrue(file.getName().matches("\\d+\\.jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so the MIME type and size are filled in without decoding the
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(4, options.outWidth);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }

    @Test
    public void savesBase64AndDownloadedImagesIntoAlbum() throws Exception {
        grant();
        assertSaved(save(base64Png(), "MyAlbum").await(PluginResult.Status.OK), "MyAlbum");

        // Port 0 lets the system pick a free loopback port, which is read back below to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            byte[] body = png();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
            // A blank album name falls back to GangXiao2.
            assertSaved(save(url, " ").await(PluginResult.Status.OK), "GangXiao2");
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void secondSaveBeforeTheFirstFinishesAnswersEachIntoItsOwnAlbum() throws Exception {
        grant();
        ImageSaver saver = plugin();
        // One worker, held busy until both requests are queued behind it.
        CountDownLatch busy = new CountDownLatch(1);
        ExecutorService worker = Executors.newSingleThreadExecutor();
        worker.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        // Cordova's pool is replaced, so the plugin's background work runs on this worker.
        ReflectionHelpers.setField(saver.cordova, "threadPool", worker);
        Callback first = new Callback();
        Callback second = new Callback();
        saver.execute("saveImageToLibrary", new JSONArray().put(base64Png()).put("First"), first);
        // The second execute runs while the first save is still queued, so any per-request state
        // kept in the plugin between the two calls would send a save to the wrong album.
        saver.execute("saveImageToLibrary", new JSONArray().put(base64Png()).put("Second"), second);
        // Releasing the worker runs both saves in the order they were queued.
        busy.countDown();
        assertSaved(first.await(PluginResult.Status.OK), "First");
        assertSaved(second.await(PluginResult.Status.OK), "Second");
        worker.shutdown();
    }

    @Test
    public void asksForStoragePermissionThenSavesOrRefuses() throws Exception {
        Callback granted = save(base64Png(), "");
        // Without the permission, the plugin asks for it and holds back its answer.
        assertNull(granted.result);
        // The permission is granted before the answer is delivered, so a permission check made
        // after the dialog also passes.
        grant();
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        assertSaved(granted.await(PluginResult.Status.OK), "GangXiao2");

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE);
        Callback refused = save(base64Png(), "");
        answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        // A denied answer ends in this error instead of a save.
        assertEquals("The image could not be saved", refused.await(PluginResult.Status.ERROR));
    }

    /** Delivers the permission dialog's answer to the web screen, as Android does. */
    private void answerPermissionRequest(int grantResult) {
        // Robolectric records the permission request as an activity started for a result, with
        // this action.
        Intent request = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {WRITE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {grantResult});
        // The answer goes back through the activity's result path with the same request intent, so
        // it reaches the plugin that asked.
        shadowOf(web).receiveResult(request, Activity.RESULT_OK, answer);
    }

    @Test
    public void answersEachFailureWithItsOwnError() throws Exception {
        grant();
        // Each case fails at its own step, each with its own message: an empty source, a download
        // from loopback port 1, and an album name containing "..".
        assertEquals("保存图片地址不能为空", save("", "").await(PluginResult.Status.ERROR));
        assertEquals("下载文件发生异常", save("http://127.0.0.1:1/a.png", "").await(PluginResult.Status.ERROR));
        assertEquals("创建相册发生异常", save(base64Png(), "../x").await(PluginResult.Status.ERROR));
        // An action the plugin does not handle makes execute return false.
        assertFalse(plugin().execute("other", new JSONArray(), new Callback()));
    }

    @Test
    public void saveBitmapWritesIntoTheBrandsAlbumAndMediaStore() throws Exception {
        // saveBitmap is called directly here, with a plain Activity instead of the web screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        File external = Environment.getExternalStorageDirectory();

        String path = new ImageSaver().saveBitmap(activity, bitmap, "a.jpg");
        assertEquals(new File(external, "GangXiao2/a.jpg").getAbsolutePath(), path);
        assertEquals(4, BitmapFactory.decodeFile(path).getWidth());
        // The first insert went into the external images table, and the first broadcast asked the
        // media scanner to scan the file.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // With the brand set to xiaomi, the same call writes into DCIM/Camera instead.
        ShadowBuild.setBrand("xiaomi");
        path = new ImageSaver().saveBitmap(activity, bitmap, "b.jpg");
        assertEquals(new File(external, "DCIM/Camera/b.jpg").getAbsolutePath(), path);
        assertTrue(new File(path).exists());
    }
}
