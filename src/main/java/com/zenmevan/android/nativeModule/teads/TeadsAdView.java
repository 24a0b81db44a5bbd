package com.zenmevan.android.nativeModule.teads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;

import tv.teads.sdk.InReadAdListener;
import tv.teads.sdk.TeadsSDK;

/**
 * Hosts a Teads inRead ad. The placement and page URL are stored by the setters; the ad is
 * requested when the view is attached with a placement id.
 */
public class TeadsAdView extends FrameLayout {
    private String pid;
    private String articleUrl;
    private final TeadsEventEmitter mEventEmitter;

    public TeadsAdView(Context context) {
        super(context);
        mEventEmitter = new TeadsEventEmitter((ReactContext) context);
    }

    public void setPID(String pid) {
        this.pid = pid;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pid == null) {
            return;
        }
        TeadsSDK.requestInReadAd(getContext(), pid, articleUrl, new InReadAdListener() {
            @Override
            public void onAdReceived(View adView, int width, int height) {
                removeAllViews();
                addView(adView);
                mEventEmitter.onTeadsLayout(width, height);
            }

            @Override
            public void onFailToReceiveAd(String reason) {
                mEventEmitter.onTeadsAdFailed(reason);
            }
        });
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        mEventEmitter.setViewId(id);
    }
}
