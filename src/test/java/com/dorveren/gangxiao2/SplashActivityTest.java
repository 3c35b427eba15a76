/*
 * Each test starts the splash through a launcher intent and then reads the queue of started
 * activities; getNextStartedActivity removes each intent it returns. startSplash consumes the
 * WebActivity start that setup produces, so later checks only see starts caused by the countdown,
 * a tap or a page error.
 */
package com.dorveren.gangxiao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    /** Starts the splash as the launcher does and reads the WebActivity that its first start opens. */
    private SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, LAUNCH).setup().get();
        // Consuming this first start here is what lets later asserts expect null when nothing new
        // has started.
        assertGoneHome(splash);
        return splash;
    }

    private void assertGoneHome(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void countdownRunsForTheWaitThenGoesHome() {
        SplashActivity splash = startSplash();
        CircleProgressbar circle = splash.findViewById(R.id.circleprogressbar);

        // The countdown must end between 4900 and 5100 ms: nothing has started at 4900 ms, and a
        // start appears 200 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // By then the circle shows this label instead of a number of seconds.
        assertEquals("跳过", circle.getText().toString());
        assertGoneHome(splash);
    }

    @Test
    public void tapOnCircleGoesHome() {
        SplashActivity splash = startSplash();
        splash.findViewById(R.id.circleprogressbar).performClick();
        assertGoneHome(splash);
    }

    @Test
    public void adPageOfTodayThatFailsToLoadGoesHome() {
        SplashActivity splash = startSplash();
        WebView webView = splash.findViewById(R.id.splash_webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The ad page's URL must end with today's date in yyyyMMdd form.
        assertTrue(url, url.endsWith(new SimpleDateFormat("yyyyMMdd", Locale.CHINESE).format(new Date())));

        // Reports a load error for that same URL straight to the activity's WebViewClient.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host not found", url);
        assertGoneHome(splash);
    }

    @Test
    public void launchThatIsNotTaskRootClosesSplash() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, LAUNCH);
        // This is set before create, so the splash's onCreate already sees a screen that is not
        // the task root.
        shadowOf(controller.get()).setIsTaskRoot(false);
        SplashActivity splash = controller.create().get();
        // The flag that Android checks after onCreate, throwing SuperNotCalledException when unset.
        assertTrue((Boolean) ReflectionHelpers.getField(splash, "mCalled"));
        // Only create has run, so the finish and the absence of any start both come from onCreate
        // itself.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
