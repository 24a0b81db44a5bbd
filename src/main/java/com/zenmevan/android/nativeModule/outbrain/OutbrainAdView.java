/*
 * Shows Outbrain recommendations in a full-width frame by fetching them when the view is attached
 * and passing each successful response to JS through its OutbrainEventEmitter. The manager sets
 * the widget ID, article URL and index on the view. The fetch reads these values only at attach
 * time. React's setId call passes the view tag to the emitter, so each event is addressed to this
 * view.
 */
package com.zenmevan.android.nativeModule.outbrain;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;
import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;
import com.outbrain.OBSDK.FetchRecommendations.OBRequest;
import com.outbrain.OBSDK.FetchRecommendations.RecommendationsListener;
import com.outbrain.OBSDK.Outbrain;

public class OutbrainAdView extends FrameLayout {

    private Context mContext;
    private String widgetID;
    private Integer indexId;
    private String articleUrl;
    private OutbrainEventEmitter mEventEmitter;

    public OutbrainAdView(Context context) {
        super(context);
        init(context);
    }

    public OutbrainAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OutbrainAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){

        this.mContext = context;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        this.setLayoutParams(layoutParams);
        this.setPadding(0, 0, 0, 0);

        // The cast requires a ReactContext; OutbrainManager passes a ThemedReactContext.
        this.mEventEmitter = new OutbrainEventEmitter((ReactContext) context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The fetch runs only when both the article URL and the widget ID are non-empty, and only
        // on attach, so a prop changed after attachment takes effect only when the view is
        // attached again.
        if (articleUrl != null && !"".equals(articleUrl) && widgetID != null && !"".equals(widgetID)) loadOutbrainRecommendation();
    }

    public void setWidgetID(String widgetID){
        this.widgetID = widgetID;
    }

    public void setArticleUrl(String articleUrl){
        this.articleUrl = articleUrl;
    }

    public void setIndexId(Integer indexId){
        this.indexId = indexId;
    }

    private void loadOutbrainRecommendation(){

        final OBRequest request = new OBRequest(articleUrl, widgetID);
        request.setWidgetIndex(indexId);

        Outbrain.fetchRecommendations(request, new RecommendationsListener() {
            @Override
            public void onOutbrainRecommendationsSuccess(OBRecommendationsResponse response) {
                mEventEmitter.onRecommendationResponse(response);
            }

            // A failed fetch is dropped, and JS receives no event.
            @Override
            public void onOutbrainRecommendationsFailure(Exception e) {
                // Do nothing here
            }
        });
    }

    /**
     * React assigns the view tag through setId; until then the emitter holds View.NO_ID.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.mEventEmitter.setViewId(id);
    }
}
