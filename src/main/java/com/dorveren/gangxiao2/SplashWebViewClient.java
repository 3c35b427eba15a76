/*
 * Declares a WebViewClient subclass that adds nothing to the base behaviour.
 */
package com.dorveren.gangxiao2;

import android.webkit.WebViewClient;

public class SplashWebViewClient extends  WebViewClient{
}
