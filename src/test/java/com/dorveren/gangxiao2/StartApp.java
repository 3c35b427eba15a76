/*
 * Builds each activity that the current intent names, runs it through setup, and takes the intent
 * it started next, stopping when an activity starts nothing. The last activity's view tree is then
 * searched for a web view, and that view's last loaded URL is printed.
 */
package com.dorveren.gangxiao2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher does, follows each activity it opens, and prints the screen that
 * ends up shown with the URL its web view loaded. A start, not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        // The loop ends when an activity started nothing, leaving activity as the screen that
        // stayed.
        while (intent != null) {
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("started " + screen.getSimpleName() + (activity.isFinishing() ? ", which finished" : ""));
            // Taking the next started intent also removes it, so each intent is followed once.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        WebView webView = findWebView(activity.getWindow().getDecorView());
        System.out.println("shown: " + activity.getClass().getSimpleName()
                + ", web view loaded: " + (webView == null ? null : shadowOf(webView).getLastLoadedUrl()));
    }

    /**
     * Searches depth-first, children in index order, and returns the first WebView it meets. It
     * returns null when the tree has none, in which case null is printed as the URL.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
