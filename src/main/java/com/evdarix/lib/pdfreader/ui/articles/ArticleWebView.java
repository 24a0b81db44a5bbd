/*
 * Changes the article's text zoom in steps of 10 percentage points, kept between 50 and 200.
 */
package com.evdarix.lib.pdfreader.ui.articles;

import android.content.Context;
import android.webkit.WebView;

/**
 * Shows one article. The font size steps by 10% between 50% and 200%.
 */
public class ArticleWebView extends WebView {
    private static final int STEP = 10;
    private static final int MIN_ZOOM = 50;
    private static final int MAX_ZOOM = 200;

    public ArticleWebView(Context context) {
        super(context);
    }

    public void increaseFontSize() {
        // From 195, adding 10 gives 205, which is capped to 200.
        getSettings().setTextZoom(Math.min(MAX_ZOOM, getSettings().getTextZoom() + STEP));
    }

    public void decreaseFontSize() {
        getSettings().setTextZoom(Math.max(MIN_ZOOM, getSettings().getTextZoom() - STEP));
    }
}
