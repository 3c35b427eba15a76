/*
 * Checks the launch path from splash to web screen, the page and plugin that Cordova sets up
 * there, and the colours the web screen picks in night and day configurations. appView is public
 * and static so that the ImageSaver test can reuse it to reach the plugin manager.
 */
package com.dorveren.gangxiao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;

import com.melbezo.ImageSaver.ImageSaver;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /** Cordova's web view of the activity, which CordovaActivity keeps in a protected field. */
    public static CordovaWebView appView(CordovaActivity activity) throws Exception {
        // The field is looked up on CordovaActivity itself, since getDeclaredField does not search
        // a subclass's superclasses.
        java.lang.reflect.Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    @Test
    public void launcherOpensWebScreenWithLaunchPageAndPlugin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // The splash is already finishing by the time setup returns.
        assertTrue(splash.isFinishing());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        WebView webView = web.findViewById(R.id.cordovaWebView);
        assertEquals("https://localhost/index.html", shadowOf(webView).getLastLoadedUrl());
        // The plugin is found by the name it is registered under.
        assertTrue(appView(web).getPluginManager().getPlugin("ImageSaver") instanceof ImageSaver);
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeColoursWebScreenDark() {
        assertColours(Color.BLACK);
    }

    @Test
    public void dayModeColoursWebScreenLight() {
        assertColours(Color.WHITE);
    }

    private void assertColours(int colour) {
        // Built without an intent, unlike the launch test, so only the configuration decides the
        // colours.
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView webView = web.findViewById(R.id.cordovaWebView);
        assertEquals(colour, shadowOf(webView).getBackgroundColor());
        assertEquals(colour, ((ColorDrawable) web.findViewById(R.id.mainlayout).getBackground()).getColor());
        // The web view, the main layout and the status bar must all carry the same colour.
        assertEquals(colour, web.getWindow().getStatusBarColor());
        // Dark icons on the light bar, light icons on the dark one.
        int uiFlags = web.getWindow().getDecorView().getSystemUiVisibility();
        // The light-status-bar flag must be set exactly when the colour is white.
        assertEquals(colour == Color.WHITE, (uiFlags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }
}
