/*
 * Hosts a Smart banner inside a LinearLayout inflated from activity_banner and reports its outcome
 * to JavaScript with event names taken from RNGenericAdBannerViewManager.Events. Callers must set
 * additionalParameters and have init run before loadBannerView, which needs the SmartHelper and
 * the inflated banner view. The two-argument constructor calls init, while the one-argument
 * constructor only resolves the event emitter from the React context. When an ad loads, the banner
 * is resized to its optimal height and laid out again at once.
 */
package com.zenmevan.android.nativeModule.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.ui.SASBannerView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;
import com.zenmevan.android.R;

public class SmartAdBannerView extends LinearLayout {

    private Context context;
    private SmartHelper smartHelper;
    private SASBannerView mBannerView;
    private RCTEventEmitter mEventEmitter;
    private SASBannerView.BannerListener bannerListener;
    
    /**
     * Must be set before loadBannerView, which dereferences it for "position", "gso_pagetype" and
     * keyword targeting.
     */
    private ReadableMap additionalParameters;

    public void setAdditionalParameters(ReadableMap additionalParameters) {
        this.additionalParameters = additionalParameters;
    }

    public SmartAdBannerView(Context context) {
        super(context);
        this.context = context;
        // Casts the context to ThemedReactContext, so this constructor works only with a React
        // context, and it leaves init to the caller.
        this.mEventEmitter = ((ThemedReactContext)this.context).getJSModule(RCTEventEmitter.class);
    }

    public SmartAdBannerView(Context context, RCTEventEmitter eventEmitter) {
        super(context);
        this.context = context;
        this.mEventEmitter = eventEmitter;
        // init creates SmartHelper and inflates the layout, preparing the view for loadBannerView.
        this.init();
    }

    public void init() {
        this.smartHelper = new SmartHelper(this.context);
        // Inflating with this view as the root adds the layout's children here, which makes
        // R.id.banner findable below.
        inflate(this.context, R.layout.activity_banner, this);
    }

    public void loadBannerView() {

        final int siteId = this.smartHelper.getSiteId();
        final String position = additionalParameters.getString("position");
        final String gso_pagetype = additionalParameters.getString("gso_pagetype");
        // The "position" value chooses the format and the page type chooses the page, each then
        // mapped by SmartHelper to its numeric id.
        SmartHelper.AdFormat format = smartHelper.getFormatFromDFP(position);
        SmartHelper.AdPosition pos = smartHelper.getPositionFromPageType(gso_pagetype);

        final int pageId = smartHelper.getPageId(pos);
        final int formatId = smartHelper.getFormatId(format);
        final String keywords = smartHelper.geKeywordTargeting(additionalParameters);

        SASAdPlacement mAdPlacement = new SASAdPlacement(siteId, pageId, formatId, keywords);

        this.mBannerView = this.findViewById(R.id.banner);
        SASRotatingImageLoader loaderView = new SASRotatingImageLoader(context);

        // The rotating loader with a black background fills the banner while the request is
        // pending.
        loaderView.setBackgroundColor(Color.BLACK);
        mBannerView.setLoaderView(loaderView);
        mBannerView.loadAd(mAdPlacement);

        bannerListener = new SASBannerView.BannerListener() {
            public void onBannerAdLoaded(SASBannerView sasBannerView, SASAdElement sasAdElement) {
                WritableMap event = Arguments.createMap();
                // Sent with an empty map to this view's id so the matching JavaScript handler
                // fires.
                mEventEmitter.receiveEvent(SmartAdBannerView.this.getId(), RNGenericAdBannerViewManager.Events.EVENT_RECEIVE_AD.toString(), event);
                mBannerView.executeOnUIThread(new Runnable() {
                    public void run() {
                        // The banner's height is set to its optimal height and then measured and
                        // laid out explicitly at its current width, so the new size takes effect
                        // immediately without waiting for a later layout pass.
                        mBannerView.getLayoutParams().height = mBannerView.getOptimalHeight();
                        mBannerView.setLayoutParams(mBannerView.getLayoutParams());
                        mBannerView.measure(MeasureSpec.makeMeasureSpec(mBannerView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mBannerView.getOptimalHeight(), MeasureSpec.EXACTLY));
                        mBannerView.layout(mBannerView.getLeft(), mBannerView.getTop(), mBannerView.getRight(), mBannerView.getTop() + mBannerView.getOptimalHeight());
                    }
                });
            }

            public void onBannerAdFailedToLoad(SASBannerView sasBannerView, Exception e) {
                WritableMap event = Arguments.createMap();
                // "error_code" carries the exception's localized message text, not a numeric code.
                event.putString("error_code", e.getLocalizedMessage());
                mEventEmitter.receiveEvent(SmartAdBannerView.this.getId(), RNGenericAdBannerViewManager.Events.EVENT_ERROR.toString(), event);
            }

            public void onBannerAdClicked(SASBannerView sasBannerView) {
                // A click is reported as EVENT_WILL_PRESENT with no payload.
                mEventEmitter.receiveEvent(SmartAdBannerView.this.getId(), RNGenericAdBannerViewManager.Events.EVENT_WILL_PRESENT.toString(), null);
            }

            // Close, expand, resize, collapse and video callbacks send no event to JavaScript.
            public void onBannerAdClosed(SASBannerView sasBannerView) {
            }

            public void onBannerAdExpanded(SASBannerView sasBannerView) {
            }

            public void onBannerAdResized(SASBannerView sasBannerView) {
            }

            public void onBannerAdCollapsed(SASBannerView sasBannerView) {
            }

            public void onBannerAdVideoEvent(SASBannerView sasBannerView, int i) {
            }
        };

        mBannerView.setBannerListener(bannerListener);
    }
}
