/*
 * Stand-in for the Smart display SDK's VAST media file: from a MediaFile element, its URL, type,
 * bitrate (-1 when absent) and size; ordered by bitrate; supported when Android plays its type.
 */
package com.smartadserver.android.library.coresdkdisplay.vast;

import org.w3c.dom.Node;

import java.util.Set;

public class SCSVastMediaFile implements Comparable<SCSVastMediaFile> {
    private static final Set<String> PLAYABLE_TYPES = Set.of("video/mp4", "video/3gpp", "video/webm",
            "application/x-mpegurl", "application/vnd.apple.mpegurl");

    private final String url;
    private final String type;
    private final int bitrate;
    private final int width;
    private final int height;

    public SCSVastMediaFile(Node mediaFileNode) {
        url = mediaFileNode.getTextContent().trim();
        type = SCSXmlUtils.getStringAttribute(mediaFileNode, "type");
        bitrate = intAttribute(mediaFileNode, "bitrate", -1);
        width = intAttribute(mediaFileNode, "width", 0);
        height = intAttribute(mediaFileNode, "height", 0);
    }

    private static int intAttribute(Node node, String name, int fallback) {
        try {
            return Integer.parseInt(SCSXmlUtils.getStringAttribute(node, name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public String getUrl() {
        return url;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isSupported() {
        return type != null && PLAYABLE_TYPES.contains(type.toLowerCase());
    }

    @Override
    public int compareTo(SCSVastMediaFile other) {
        return Integer.compare(bitrate, other.bitrate);
    }
}
