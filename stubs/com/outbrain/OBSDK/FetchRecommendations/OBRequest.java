/*
 * Stand-in for the Outbrain SDK's request: the article URL, the widget id and its index on the page.
 */
package com.outbrain.OBSDK.FetchRecommendations;

public class OBRequest {
    private final String url;
    private final String widgetId;
    private int widgetIndex;

    public OBRequest(String url, String widgetId) {
        this.url = url;
        this.widgetId = widgetId;
    }

    public void setWidgetIndex(int widgetIndex) {
        this.widgetIndex = widgetIndex;
    }

    public String getWidgetId() {
        return widgetId;
    }
}
