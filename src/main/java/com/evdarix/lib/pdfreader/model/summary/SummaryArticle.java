package com.evdarix.lib.pdfreader.model.summary;

import android.net.Uri;

/**
 * One article of the summary: its id (mid), its title and its HTML file.
 */
public class SummaryArticle {
    private final String mid;
    private final String title;
    private final Uri uri;

    public SummaryArticle(String mid, String title, Uri uri) {
        this.mid = mid;
        this.title = title;
        this.uri = uri;
    }

    public String getMid() {
        return mid;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }
}
