/*
 * Hosts the main Cordova web view: onCreate sets the layout, lets CordovaActivity initialise,
 * colours the status bar from the dark-mode setting and loads launchUrl. Cordova's init calls back
 * into makeWebView and createViews. These bind the SystemWebView from the layout and set its
 * background from the BackgroundColor preference or from the current night mode. The static
 * isShowedMain flag records that this activity has been created and can be read through a static
 * getter.
 */
package com.dorveren.gangxiao2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class WebActivity extends CordovaActivity {

    /**
     * Static, so once onCreate sets it, it stays true beyond this activity instance for as long as
     * the class is loaded.
     */
    private static boolean isShowedMain = false;
    public static boolean isIsShowedMain() {
        return isShowedMain;
    }
    private void setIsShowedMain(boolean isShowedMain) {
        WebActivity.isShowedMain = isShowedMain;
    }

    private final String TAG = "WebActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.w("NoticeTest", "onCreate");

        super.onCreate(savedInstanceState);
        this.setIsShowedMain(true);

        // The layout must be set before super.init(), because makeWebView looks up
        // R.id.cordovaWebView in it.
        setContentView(R.layout.main_layout);
        super.init();
        // changeBar also recolours mainlayout, which needs the layout set above.
        changeBar();
        // Set by <content src="index.html" /> in config.xml
        //加载首页
        loadUrl(launchUrl);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        Log.w("NoticeTest", "onNewIntent");
        super.onNewIntent(intent);
        processExtraData(intent);
    }

    private void processExtraData(Intent intent){
    }

    /**
     * Overrides Cordova's factory so the engine wraps the SystemWebView declared in the layout
     * instead of a newly created one.
     */
    protected CordovaWebView makeWebView() {
        SystemWebView webView = findViewById(R.id.cordovaWebView);
        return new CordovaWebViewImpl(new SystemWebViewEngine(webView));
    }

    @Override
    protected void createViews() {
        this.setViewBGColor();
        appView.getView().requestFocusFromTouch();


    }

    private void setViewBGColor(){
        try {

            // A configured BackgroundColor wins and leaves the bars untouched; the
            // NumberFormatException catch covers a preference value that cannot be parsed as a
            // number.
            if(preferences.contains("BackgroundColor")){
                int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
                // Background of activity:
                appView.getView().setBackgroundColor(backgroundColor);
            }else{
                if(getDarkModeStatus(this)){
                    appView.getView().setBackgroundColor(Color.BLACK);
                    changeBar("dark", "#000000");
                }else{
                    appView.getView().setBackgroundColor(Color.WHITE);
                    changeBar("light", "#ffffff");
                }
            }



        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private boolean getDarkModeStatus(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    private void changeBar(){
        if(getDarkModeStatus(this)){
            this.changeBar("dark", "#000000");
        }else{
            this.changeBar("light", "#ffffff");
        }
    }

    /**
     * The dark branch sets a black status bar on API 21 and up and clears all system UI flags; the
     * other branch sets white with SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. Both paint mainlayout with
     * color, and Color.parseColor throws IllegalArgumentException on a value it cannot parse.
     */
    public  void  changeBar(String type, String color){

        type = type==null? null:type.trim();
        color = color==null? null:color.trim();

        if(type=="dark"){
            Window window = this.getWindow();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // In dark mode the status bar is set black and light-icon flags are cleared, so its
                // icons show white; the light branch does the reverse.
                window.setStatusBarColor(Color.parseColor("#000000"));
            }

            // Setting the flags to 0 also drops any full-screen or light-bar flags set earlier on
            // this window.
            window.getDecorView().setSystemUiVisibility(0);

            this.findViewById(R.id.mainlayout).setBackgroundColor(Color.parseColor(color));

        }else{
            Window window = this.getWindow();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                window.setStatusBarColor(Color.parseColor("#ffffff"));
            }

            // The light-status-bar flag draws dark icons so they stay visible on the white bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            this.findViewById(R.id.mainlayout).setBackgroundColor(Color.parseColor(color));
        }
    }

}
