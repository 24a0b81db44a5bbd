/*
 * Stand-in for the Smart display SDK's banner view: a real view (activity_banner inflates it) that
 * requests its ad from the local inventory (see SASAdElement), shows the loader view meanwhile,
 * takes the served ad's height and reports a click on it as a click on the ad.
 */
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;

public class SASBannerView extends FrameLayout {
    private View loaderView;
    private BannerListener listener;
    private int optimalHeight;

    public SASBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoaderView(View loaderView) {
        this.loaderView = loaderView;
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    public void loadAd(SASAdPlacement placement) {
        if (loaderView != null && loaderView.getParent() == null) {
            addView(loaderView);
        }
        // The listener callbacks below run on the main thread, because SASAdElement.request posts
        // its answer there. Smart's SDK instead calls BannerListener from a background thread.
        SASAdElement.request(placement, SASAdElement.class, new SASAdElement.Answer<SASAdElement>() {
            @Override
            public void onAd(SASAdElement ad) {
                removeView(loaderView);
                optimalHeight = ad.getHeight();
                setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onBannerAdClicked(SASBannerView.this);
                    }
                });
                if (listener != null) {
                    listener.onBannerAdLoaded(SASBannerView.this, ad);
                }
            }

            @Override
            public void onNoAd(Exception e) {
                removeView(loaderView);
                if (listener != null) {
                    listener.onBannerAdFailedToLoad(SASBannerView.this, e);
                }
            }
        });
    }

    public int getOptimalHeight() {
        return optimalHeight;
    }

    public void executeOnUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface BannerListener {
        void onBannerAdLoaded(SASBannerView bannerView, SASAdElement adElement);

        void onBannerAdFailedToLoad(SASBannerView bannerView, Exception e);

        void onBannerAdClicked(SASBannerView bannerView);
    }
}
