/*
 * Stand-in for the Smart display SDK's XML helpers for VAST documents.
 */
package com.smartadserver.android.library.coresdkdisplay.vast;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

public class SCSXmlUtils {
    /** The attribute's value, or null when the node has no such attribute. */
    public static String getStringAttribute(Node node, String name) {
        Node attribute = node.getAttributes() == null ? null : node.getAttributes().getNamedItem(name);
        return attribute == null ? null : attribute.getNodeValue();
    }

    public static NodeList evaluateXPathExpression(Node node, String expression) throws XPathExpressionException {
        return (NodeList) XPathFactory.newInstance().newXPath().compile(expression).evaluate(node, XPathConstants.NODESET);
    }

    /** The trimmed text of each element of that name under the node, in document order. */
    public static String[] getStringValues(Node node, String elementName) throws XPathExpressionException {
        NodeList elements = evaluateXPathExpression(node, ".//" + elementName);
        String[] values = new String[elements.getLength()];
        for (int i = 0; i < values.length; i++) {
            values[i] = elements.item(i).getTextContent().trim();
        }
        return values;
    }
}
