/*
 * Stand-in for the Smart display SDK's VAST tracking event: from a Tracking element, its event
 * name and the URL to call.
 */
package com.smartadserver.android.library.coresdkdisplay.vast;

import org.w3c.dom.Node;

public class SCSVastTrackingEvent {
    private final String eventName;
    private final String eventUrl;

    public SCSVastTrackingEvent(Node trackingNode) {
        eventName = SCSXmlUtils.getStringAttribute(trackingNode, "event");
        eventUrl = trackingNode.getTextContent().trim();
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventUrl() {
        return eventUrl;
    }
}
