/*
 * Builds a companion creative from one VAST companion XML element. It passes the element's parent
 * node to the shared creative base, then fills the companion-specific fields. Attributes id and
 * adSlotID are read as strings, and the four size attributes are parsed into ints that stay -1
 * when absent or unparseable. Descendant elements supply tracking events, click URLs, ad
 * parameters and at most one URL each for the static, HTML and iframe resources. All parsing
 * happens once in the constructor, and the getters only return what it stored.
 */
package com.smartadserver.android.library.coresdkdisplay.vast;

import java.util.Arrays;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents a creative for interactive and non interactive companions.
 */
public class SCSVastCompanionAdCreative extends SCSVastCreative {
    // instance variables
    private String staticResourceUrl;
    /**
     * Value of the creativeType attribute on the first StaticResource; it stays null when there is
     * no StaticResource.
     */
    private String staticCreativeType;
    private String HTMLResourceUrl;
    private String iframeResourceUrl;
    private String id;
    private String adSlotId;
    private String adParameters;
    /**
     * -1 means the attribute was missing or not a valid int, and the same convention holds for
     * height and both asset sizes.
     */
    private int width = -1;
    private int height = -1;
    private int assetWidth = -1;
    private int assetHeight = -1;

    /**
     * Default Constructor.
     * @param node the xml node containing the whole companion for this creative
     * @throws XPathExpressionException exception thrown when the XPath expression in the class is incorrect.
     */
    public SCSVastCompanionAdCreative(Node node) throws XPathExpressionException {
        // The base receives the parent of the companion node, not the node itself, while the
        // tracking, click-through and click-tracking collections filled below are the inherited
        // ones.
        super(node.getParentNode());

        id = SCSXmlUtils.getStringAttribute(node, "id");
        adSlotId = SCSXmlUtils.getStringAttribute(node, "adSlotID");

        // The .// path matches Tracking elements at any depth under this companion, and each match
        // becomes its own tracking event in document order.
        NodeList trackingEvents = SCSXmlUtils.evaluateXPathExpression(node, ".//Tracking");
        for (int i = 0; i < trackingEvents.getLength(); i++) {
            trackingEventList.add(new SCSVastTrackingEvent(trackingEvents.item(i)));
        }

        try {
            String widthStr = SCSXmlUtils.getStringAttribute(node, "width");
            if (widthStr != null) {
                // For width="300" this stores 300; width="auto" throws NumberFormatException,
                // which the empty catch swallows, so width keeps -1 and parsing goes on with the
                // next attribute.
                width = Integer.parseInt(widthStr);
            }
        } catch (Exception ignored) {
        }

        try {
            String heightStr = SCSXmlUtils.getStringAttribute(node, "height");
            if (heightStr != null) {
                height = Integer.parseInt(heightStr);
            }
        } catch (Exception ignored) {
        }

        try {
            String assetWidthStr = SCSXmlUtils.getStringAttribute(node, "assetWidth");
            if (assetWidthStr != null) {
                assetWidth = Integer.parseInt(assetWidthStr);
            }
        } catch (Exception ignored) {
        }

        try {
            String assetHeightStr = SCSXmlUtils.getStringAttribute(node, "assetHeight");
            if (assetHeightStr != null) {
                assetHeight = Integer.parseInt(assetHeightStr);
            }
        } catch (Exception ignored) {
        }

        // get the clickThrough, clickTracking URL and Adparameters, common to all companion types
        String[] clickthrough = SCSXmlUtils.getStringValues(node, "CompanionClickThrough");
        // Only the first CompanionClickThrough is kept even if several are present, whereas every
        // CompanionClickTracking value is appended below.
        if (clickthrough.length > 0) {
            clickThroughUrl = clickthrough[0];
        }

        String[] clicktracking = SCSXmlUtils.getStringValues(node, "CompanionClickTracking");
        clickTrackingUrlList.addAll(Arrays.asList(clicktracking));

        String[] adparam = SCSXmlUtils.getStringValues(node, "AdParameters");
        if (adparam.length > 0) {
            adParameters = adparam[0];
        }

        // get the various companion creative resource url and type
        XPath xPath = XPathFactory.newInstance().newXPath();

        // Each resource search is depth-insensitive and uses only its first match, with
        // surrounding whitespace trimmed from the text.
        NodeList staticResourceNode = (NodeList) xPath.compile(".//StaticResource").evaluate(node, XPathConstants.NODESET);
        if (staticResourceNode.getLength() > 0) {
            staticResourceUrl = staticResourceNode.item(0).getTextContent().trim();
            // The attribute is read from the same first StaticResource element whose text became
            // the URL, so the URL and type describe one element.
            staticCreativeType = SCSXmlUtils.getStringAttribute(staticResourceNode.item(0), "creativeType");
        }

        NodeList htmlResourceNode = (NodeList) xPath.compile(".//HTMLResource").evaluate(node, XPathConstants.NODESET);
        if (htmlResourceNode.getLength() > 0) {
            HTMLResourceUrl = htmlResourceNode.item(0).getTextContent().trim();
        }

        NodeList iframeResourceNode = (NodeList) xPath.compile(".//IFrameResource").evaluate(node, XPathConstants.NODESET);
        if (iframeResourceNode.getLength() > 0) {
            iframeResourceUrl = iframeResourceNode.item(0).getTextContent().trim();
        }
    }

    /**
     * Getters
     */
    public String getStaticResourceUrl() {
        return staticResourceUrl;
    }

    public String getStaticCreativeType() {
        return staticCreativeType;
    }

    public String getHTMLResourceUrl() {
        return HTMLResourceUrl;
    }

    public String getIframeResourceUrl() {
        return iframeResourceUrl;
    }

    public String getId() {
        return id;
    }

    public String getAdSlotId() {
        return adSlotId;
    }

    public String getAdParameters() {
        return adParameters;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getAssetWidth() {
        return assetWidth;
    }

    public int getAssetHeight() {
        return assetHeight;
    }
}
