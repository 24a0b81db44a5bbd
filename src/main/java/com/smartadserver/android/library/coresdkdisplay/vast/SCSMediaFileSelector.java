package com.smartadserver.android.library.coresdkdisplay.vast;

import com.smartadserver.android.library.coresdkdisplay.network.SCSNetworkInfo;
import com.smartadserver.android.library.coresdkdisplay.util.SCSUtil;

import java.util.Collections;
import java.util.List;

/**
 * Picks one media file for a VAST ad, choosing by bitrate first and falling back to pixel area
 * when no file with a known bitrate qualifies.
 */
public class SCSMediaFileSelector {

    private static final int MAX_BITRATE = 1500; // kbps
    private static final int MAX_BITRATE_TV = 5000; // kbps

    private List<SCSVastMediaFile> mediaFileList;

    /**
     * The given list is sorted and then reversed in place, so the caller's own list also ends up
     * in descending order of SCSVastMediaFile's natural ordering.
     */
    public SCSMediaFileSelector(List<SCSVastMediaFile> mediaFileList) {
        // order the list of media files from the lowest to the highest
        this.mediaFileList = mediaFileList;
        Collections.sort(mediaFileList);
        //we want the inverse order
        Collections.reverse(this.mediaFileList);
    }

    /**
     * The returned value is only compared against 0 to 3 below; any other value takes the
     * higher-bandwidth path.
     */
    protected int getNetworkConnectionType() {
        return SCSNetworkInfo.getNetworkType().getValue();
    }

    /**
     * Returns null when the list is empty or holds no supported file.
     */
    public SCSVastMediaFile getMostSuitableMediaFile() {
        int networkConnectionType = getNetworkConnectionType();

        // connection types 0 to 3 are treated as low bandwidth
        boolean isLowBandwidth = (networkConnectionType == 1
                || networkConnectionType == 2
                || networkConnectionType == 3
                || networkConnectionType == 0
        );


        SCSVastMediaFile targetVastMediaFile = null;
        if (isLowBandwidth) {
            //The media file list is ordered from max to min, so we start by the end.
            for (int i = mediaFileList.size() - 1; i >= 0; i--) {
                // Files whose bitrate is -1 never qualify in the bitrate pass.
                if (mediaFileList.get(i).getBitrate() != -1 && mediaFileList.get(i).isSupported()) {
                    targetVastMediaFile = mediaFileList.get(i);
                    break;
                }
            }
        } else {
            // The walk stops at the first usable file at or under the cap. If none is under it,
            // the last usable file visited is kept. With a 1500 cap, usable bitrates 3000, 2000,
            // 800 give 800, and 3000, 2000 alone give 2000. With the TV cap of 5000, 3000 is
            // picked at once.
            int maxBitrate = SCSUtil.isTelevision() ? MAX_BITRATE_TV : MAX_BITRATE;
            //The media file list is ordered from max to min, so we start by the start.
            for (int i = 0; i < mediaFileList.size(); i++) {
                if (mediaFileList.get(i).getBitrate() != -1 && mediaFileList.get(i).isSupported()) {
                    targetVastMediaFile = mediaFileList.get(i);
                    if (targetVastMediaFile.getBitrate() <= maxBitrate) {
                        break;
                    }
                }
            }
        }

        // if no media file was found by bitrate, get one by resolution
        if (targetVastMediaFile == null) {
            // -1 means no candidate yet, so the first supported file always becomes the starting
            // pick. Area is height times width, so 640x360 gives 230400. Ties keep the earlier
            // file because the comparison is strict.
            float resolution = -1;
            if (isLowBandwidth) {
                //Here we list all media files and we want to target the file having the minimum resolution
                for (int i = 0; i < mediaFileList.size(); i++) {
                    if (mediaFileList.get(i).isSupported() && ((mediaFileList.get(i).getHeight() * mediaFileList.get(i).getWidth() < resolution) || resolution == -1)) {
                        resolution = mediaFileList.get(i).getHeight() * mediaFileList.get(i).getWidth();
                        targetVastMediaFile = mediaFileList.get(i);
                    }
                }
            } else {
                //Here we list all media files and we want to target the file having the maximum resolution
                for (int i = 0; i < mediaFileList.size(); i++) {
                    if (mediaFileList.get(i).isSupported() && ((mediaFileList.get(i).getHeight() * mediaFileList.get(i).getWidth() > resolution) || resolution == -1)) {
                        resolution = mediaFileList.get(i).getHeight() * mediaFileList.get(i).getWidth();
                        targetVastMediaFile = mediaFileList.get(i);
                    }
                }
            }
        }

        return targetVastMediaFile;
    }

}
