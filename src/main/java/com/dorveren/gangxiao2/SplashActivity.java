/*
 * Shows a splash screen with a countdown ring and a web-loaded ad, makes sure AppUpdate has copied
 * the bundled www, and then opens WebActivity. onCreate first runs the copy synchronously, which
 * sets isCopyWWWFinished, and then builds the full-screen layout, background, ad view and a
 * countdown of waitSeconds. gotoHome is reached from the end of the copy, from the countdown
 * listener at 100 percent, from a tap on the ring and from an ad load error. It proceeds only once
 * isCopyWWWFinished is true. The activity finishes itself on pause and after starting WebActivity.
 */
package com.dorveren.gangxiao2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SplashActivity extends Activity {

    /**
     * Defaults to true, so setIsImmediatelyJumpHome returns at once and the copy step calls
     * gotoHome; when the flag is false, the once-a-day check decides instead.
     */
    private boolean isImmediatelyJumpHome = true; //是否直接跳过开屏广告，每天只显示第一次
    private boolean isCopyWWWFinished = false; //是否完成www的复制工作
    /**
     * Sets both the ring duration (5 s gives 5000 ms) and the seconds label in progressListener.
     */
    private int waitSeconds = 5; //开屏等待时长（秒）
    private Context curContext = null;
    private CircleProgressbar mCircleProgressbar;
    private static final String TAG = "SplashActivity";


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // A splash started on top of an existing task closes at once; super.onCreate is still
        // called because Activity requires every onCreate to call through to super.
        if (!isTaskRoot()) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        this.curContext = this;
        this.setIsImmediatelyJumpHome();
        // Runs before the layout exists, and the copy is synchronous, so the splash UI appears
        // only after it returns.
        this.moveWWWFile(); //移动www到可写目录
        super.onCreate(savedInstanceState);

        //3.0之后的版本启用全屏显示
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            try {
                View decorView = getWindow().getDecorView();
                int option =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN //hideen状态栏 和actionbar
                                | View.SYSTEM_UI_FLAG_IMMERSIVE;
                decorView.setSystemUiVisibility(option);
            } catch (Exception e){
                Log.e(TAG, "ecorView.setSystemUiVisibilit", e);
            }
        }

        setContentView(R.layout.splash_layout);

        this.setUIBGColor();

        this.setADImg();

        //设置圆形等待条
        mCircleProgressbar = findViewById(R.id.circleprogressbar);
        mCircleProgressbar.setOutLineColor(Color.TRANSPARENT);
        mCircleProgressbar.setInCircleColor(Color.parseColor("#505559"));
        mCircleProgressbar.setProgressColor(Color.parseColor("#1BB079"));
        mCircleProgressbar.setProgressLineWidth(5);
        mCircleProgressbar.setProgressType(CircleProgressbar.ProgressType.COUNT);
        mCircleProgressbar.setTimeMillis(waitSeconds*1000);
        mCircleProgressbar.reStart();
        // The id 1 given here is the what value that progressListener checks.
        mCircleProgressbar.setCountdownProgressListener(1, progressListener);
        mCircleProgressbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHome();
            }
        });
    }

    /**
     * When the flag starts false, compares the stored last-shown day with today: a match jumps
     * home immediately, otherwise today is stored so the ad is shown the first time each day.
     */
    private void setIsImmediatelyJumpHome(){

        if(this.isImmediatelyJumpHome){
            return;
        }

        Object lastShowTime = SPUtils.get(this, "lastshowsplashtime", "none");
        String today = getToday();
        boolean showedTime = lastShowTime!="none" && today.equals(lastShowTime.toString());

        if(showedTime){
            this.isImmediatelyJumpHome = true;
        }else{
            this.isImmediatelyJumpHome = false;
            SPUtils.put(this, "lastshowsplashtime", today);
        }

    }

    /**
     * Formats the current time as an eight-digit yyyyMMdd day string, used both as the stored
     * show-day value and as the t query value on the ad URL.
     */
    private String getToday(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
        long curTime = System.currentTimeMillis();
        return formatter.format(new Date(curTime));
    }

    private void setADImg(){
        WebView webView = findViewById(R.id.splash_webview);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)webView.getLayoutParams();
        layoutParams.bottomMargin = 0;
        webView.setLayoutParams(layoutParams);
        String url = "https://ad-host.example/gangxiao2ad/ad.html?t="+this.getToday();

        // 设置与Js交互的权限
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A failed ad load sends the user straight on; gotoHome still does nothing unless
                // the copy has finished.
                isImmediatelyJumpHome = true;
                gotoHome();
            }

        });

        webView.loadUrl(url);
    }

    private void moveWWWFile(){

        final Activity activity = this;

        // Calling run() on an anonymous Runnable executes it on the current thread, not in the
        // background, so copyWWWToFiles completes before onCreate continues.
        new Runnable() {
            @Override
            public void run() {
                try{
                    AppUpdate.copyWWWToFiles(activity);
                    isCopyWWWFinished = true;
                    if(isImmediatelyJumpHome){
                        // With the default flag this happens inside onCreate, before the countdown
                        // ring is set up.
                        gotoHome();
                    }
                }catch (Exception e){
                    Log.e(TAG, "moveWWWFile异常", e);
                }
            }
        }.run();
    }

    private CircleProgressbar.OnCountdownProgressListener progressListener = new CircleProgressbar.OnCountdownProgressListener() {

        @Override
        public void onProgress(int what, int progress) {
            // what is the id 1 that was passed to setCountdownProgressListener.
            if (what == 1) {
                if (progress == 100) {
                    mCircleProgressbar.setText("跳过");

                    //结束等待转跳转到首页
                    gotoHome();

                } else {
                    // Once the copy is done, the label offers skipping instead of showing the
                    // countdown.
                    if(isCopyWWWFinished){
                        mCircleProgressbar.setText("跳过");
                    } else if (progress > 0 && progress < 100) {
                        // Integer arithmetic on percent progress: with 5 s, progress 40 gives 5 -
                        // 200/100 = 3, and 99 gives 5 - 495/100 = 1.
                        int seconds = waitSeconds - waitSeconds*progress/100;
                        mCircleProgressbar.setText(""+seconds);
                    }
                }
            }
        }

    };

    private void setUIBGColor(){
        if(getDarkModeStatus(this)){
            findViewById(R.id.splash_mainlayout).setBackgroundColor(Color.parseColor("#000000"));
        }else{
            findViewById(R.id.splash_mainlayout).setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * 跳到首页，需要保证isCopyWWWFinished==true
     */
    private void gotoHome(){
        // The other triggers fire whether or not the copy is done, so this check keeps WebActivity
        // from opening before www is in place.
        if (isCopyWWWFinished) {
            Intent intent = new Intent(this, WebActivity.class);
            startActivity(intent);
            SplashActivity.this.finish();
        }
    }

    /**
     * Leaving the splash for any reason, including the start of WebActivity, finishes it, so Back
     * does not return to it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SplashActivity.this.finish();
    }

    Handler postMessageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 1, which runnable sends after finishing the activity, removes any pending
            // posts of that runnable from this handler.
            if(msg.what==1){
                postMessageHandler.removeCallbacks(runnable);
            }
            super.handleMessage(msg);
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            SplashActivity.this.finish();
            postMessageHandler.sendEmptyMessage(1);
        }
    };

    private boolean getDarkModeStatus(Context context) {
        // Masks the night bits of uiMode; only UI_MODE_NIGHT_YES counts as dark, so an undefined
        // mode is treated as light.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
