/*
 * A FrameLayout that hosts a WebView running a Digiteka player. When it is created, it reads the
 * IAB TCF consent string from the default shared preferences and starts a background lookup of the
 * advertising ID. The props set mdtk, zone, size and a Facebook URL. On attach, createDigitekaView
 * builds the WebView, injects those values with a script when the page finishes loading, adds the
 * view scaled to pixels, and reports the size through DigitekaEventEmitter. requestLayout posts a
 * manual measure and layout pass so children added later get real bounds.
 */
package com.zenmevan.android.nativeModule.digiteka;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class DigitekaView extends FrameLayout {

    private Context mContext;
    private String mdtk;
    private String zone;
    /**
     * Both strings start empty and are written into the injected script exactly as stored.
     */
    private String idfa = "";
    private String gdprconsentstring = "";
    private String urlFacebook;
    private Integer width;
    private Integer height;
    private DigitekaEventEmitter mEventEmitter;
    private WebView digitekaWebview;

    public DigitekaView(Context context) {
        super(context);
        init(context);
    }

    public DigitekaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DigitekaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        mContext = context;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPadding(0, 0, 0, 0);
        // The cast needs the context to be a ReactContext, which is true of the ThemedReactContext
        // passed in by DigitekaManager.
        mEventEmitter = new DigitekaEventEmitter((ReactContext) context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // If the key is missing, the empty string is used.
        gdprconsentstring = prefs.getString("IABTCF_TCString", "");

        determineAdvertisingInfo();
    }

    /**
     * The advertising ID lookup blocks, so it runs on AsyncTask's executor. idfa is written from
     * that thread and read when a page finishes. If the page finishes first, or the lookup throws,
     * an empty idfa is injected.
     */
    private void determineAdvertisingInfo () {
        final Runnable determineAdvertisingIDRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                    String tmpIdfa = "";
                    if (adInfo != null) {
                        tmpIdfa = adInfo.getId();
                    }
                    idfa = tmpIdfa;
                } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                }
            }
        };
        AsyncTask.execute(determineAdvertisingIDRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The player is made once, and only when the size is known; a view attached again keeps it.
        if(digitekaWebview == null && !"".equals(mdtk) && !"".equals(zone) && width != null && width > 0 && height != null && height > 0) {
            createDigitekaView();
        }

    }

    public void setMDTK(String mdtk) {
        this.mdtk = mdtk;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setUrlFacebook(String urlFacebook) {
        this.urlFacebook = urlFacebook;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void createDigitekaView() {
        digitekaWebview = new WebView(mContext.getApplicationContext());
        // density converts units to pixels: width 300 at density 2.0 becomes 600 px.
        float scale = mContext.getApplicationContext().getResources().getDisplayMetrics().density;
        // These unscaled params are replaced by the scaled ones passed to addView below.
        digitekaWebview.setLayoutParams(new LayoutParams(width, height));
        digitekaWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        digitekaWebview.getSettings().setJavaScriptEnabled(true);
        digitekaWebview.getSettings().setUseWideViewPort(true);
        digitekaWebview.getSettings().setLoadWithOverviewMode(true);
        digitekaWebview.getSettings().setDomStorageEnabled(true);
        digitekaWebview.loadUrl("http://www.ultimedia.com/deliver/generic/iframe/mdtk/01637594/src/ss5rl5/zone/1/showtitle/1/ ");
        digitekaWebview.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                // Consuming ACTION_MOVE events stops the WebView from scrolling, while taps and
                // other actions still reach it.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }

        });

        digitekaWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The web view has the application context, which starts activities in a new task only.
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(browserIntent);
                return true;
            }
            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                // The values are placed inside single-quoted JS strings to define the ULTIMEDIA_
                // globals. A script element is then appended to head, and it renders into the
                // ultimedia_wrapper div of the HTML loaded below.
                String jsCodeDigiteka = "javascript:var ULTIMEDIA_target = 'ultimedia_wrapper';var ULTIMEDIA_mdtk = '"+mdtk+"';var ULTIMEDIA_zone = '"+zone+"';var ULTIMEDIA_async = 'true';var ULTIMEDIA_gdprconsentstring = '"+gdprconsentstring+"';var ULTIMEDIA_idfa = '"+idfa+"';var ULTIMEDIA_urlfacebook = '"+urlFacebook+"';var scriptURL = 'https://www.ultimedia.com/js/common/smart.js';var script = document.createElement('script');script.type = 'text/javascript';script.src = scriptURL;var head = document.getElementsByTagName('head')[0];head.appendChild(script);";

                digitekaWebview.loadUrl(jsCodeDigiteka);
            }
        });

        // The empty div with the id ultimedia_wrapper is where the injected script draws the
        // player.
        String htmlCode = "<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width, initial-scale=1' id='mvp' /></head><body><div id='ultimedia_wrapper'></div></body></html>";
        digitekaWebview.loadData(htmlCode, "text/html; charset=utf-8", "UTF-8");
        LayoutParams params = new LayoutParams((int)(width * scale), (int)(height * scale));
        addView(digitekaWebview, params);
        // Reports the scaled pixel size: for example, 300x250 at density 2.0 is reported as
        // 600x500.
        mEventEmitter.onDigitekaLayout(params.width, params.height);
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        mEventEmitter.setViewId(id);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // The posted pass runs after the current frame, once the new layout request has been made.
        post(measureAndLayout);
    }

    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            // Measures exactly at the current bounds and lays out in place, so views added after
            // React's layout, such as the WebView, are sized.
            measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };
}
