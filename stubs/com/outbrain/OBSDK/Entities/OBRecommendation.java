/*
 * Stand-in for the Outbrain SDK's recommendation: source, content, URL, thumbnail and, for paid
 * ones, the disclosure icon and its click URL.
 */
package com.outbrain.OBSDK.Entities;

public class OBRecommendation {
    private final String sourceName;
    private final String content;
    private final String url;
    private final Image thumbnail;
    private final Disclosure disclosure;

    /** A disclosure is displayed when its icon URL is given. */
    public OBRecommendation(String sourceName, String content, String url, String thumbnailUrl,
                            String disclosureIconUrl, String disclosureClickUrl) {
        this.sourceName = sourceName;
        this.content = content;
        this.url = url;
        this.thumbnail = new Image(thumbnailUrl);
        this.disclosure = disclosureIconUrl == null ? null : new Disclosure(disclosureIconUrl, disclosureClickUrl);
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public Image getThumbnail() {
        return thumbnail;
    }

    public boolean shouldDisplayDisclosureIcon() {
        return disclosure != null;
    }

    public Disclosure getDisclosure() {
        return disclosure;
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Disclosure {
        private final String iconUrl;
        private final String clickUrl;

        Disclosure(String iconUrl, String clickUrl) {
            this.iconUrl = iconUrl;
            this.clickUrl = clickUrl;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getClickUrl() {
            return clickUrl;
        }
    }
}
