/*
 * Stand-in for the Smart display SDK's VAST creative: what every creative has, its tracking
 * events, click-through URL and click-tracking URLs, filled by the subclass from its node.
 */
package com.smartadserver.android.library.coresdkdisplay.vast;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class SCSVastCreative {
    protected final List<SCSVastTrackingEvent> trackingEventList = new ArrayList<>();
    protected String clickThroughUrl;
    protected final List<String> clickTrackingUrlList = new ArrayList<>();

    public SCSVastCreative(Node creativeNode) {
    }

    public List<SCSVastTrackingEvent> getTrackingEventList() {
        return trackingEventList;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public List<String> getClickTrackingUrlList() {
        return clickTrackingUrlList;
    }
}
