/*
 * Stand-in for the Smart display SDK's native ad: its texts, click URL and cover image.
 */
package com.smartadserver.android.library.model;

public class SASNativeAdElement extends SASAdElement {
    private final String title;
    private final String subtitle;
    private final String clickUrl;
    private final ImageElement coverImage;

    public SASNativeAdElement(String title, String subtitle, String clickUrl, String coverImageUrl) {
        super(0);
        this.title = title;
        this.subtitle = subtitle;
        this.clickUrl = clickUrl;
        this.coverImage = coverImageUrl == null ? null : new ImageElement(coverImageUrl);
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public ImageElement getCoverImage() {
        return coverImage;
    }

    public static class ImageElement {
        private final String url;

        ImageElement(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
