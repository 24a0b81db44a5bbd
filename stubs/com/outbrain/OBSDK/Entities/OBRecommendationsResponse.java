/*
 * Stand-in for the Outbrain SDK's response: the recommendations of one widget.
 */
package com.outbrain.OBSDK.Entities;

import java.util.ArrayList;
import java.util.List;

public class OBRecommendationsResponse {
    private final List<OBRecommendation> all;

    public OBRecommendationsResponse(List<OBRecommendation> all) {
        this.all = new ArrayList<>(all);
    }

    public List<OBRecommendation> getAll() {
        return all;
    }
}
