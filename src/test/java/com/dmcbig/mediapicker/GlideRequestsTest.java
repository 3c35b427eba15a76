/*
 * Writes an 8x6 PNG into a web screen's cache directory and loads it through the GlideRequests
 * that Glide.with hands out. It then pumps the main looper until the target receives a bitmap or
 * 20 seconds pass.
 */
package com.dmcbig.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorveren.gangxiao2.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideRequestsTest {

    @Test
    public void glideHandsOutTypedRequestsThatLoadAnImage() throws Exception {
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        File image = new File(web.getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8x6 image has the same 4:3 shape as the 4x3 target, so centerCrop scales it down
            // without cutting anything off.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        RequestManager manager = Glide.with(web);
        // This holds only if the module's factory built this request manager.
        assertTrue(manager instanceof GlideRequests);
        GlideRequests requests = (GlideRequests) manager;
        // A one-slot array lets the anonymous target pass the bitmap out of its callback.
        final Bitmap[] loaded = new Bitmap[1];
        requests.asBitmap().load(image).centerCrop().into(new CustomTarget<Bitmap>(4, 3) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                loaded[0] = resource;
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });

        long deadline = System.currentTimeMillis() + 20000;
        while (loaded[0] == null && System.currentTimeMillis() < deadline) {
            // Glide delivers its result through main-looper messages, so idling the looper
            // repeatedly is what lets onResourceReady run.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(loaded[0]);
        // A width of 4 shows that the target's size was applied, not the file's width of 8.
        assertEquals(4, loaded[0].getWidth());
    }
}
