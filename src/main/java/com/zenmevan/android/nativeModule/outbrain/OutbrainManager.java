/*
 * Registers OutbrainAdView with React Native under the name RNOutbrain. It maps the widgetID,
 * articleUrl and indexId props onto the view's setters and exports each name in
 * OutbrainEventEmitter.Events as a direct event. Props only store values on the view; the fetch
 * itself happens when the view is attached.
 */
package com.zenmevan.android.nativeModule.outbrain;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

public class OutbrainManager
        extends ViewGroupManager<OutbrainAdView>
{
    public static final String REACT_CLASS = "RNOutbrain";

    /**
     * Holds only the view created most recently.
     */
    private OutbrainAdView mOutbrainAdView;

    private static final String PROP_WIDGET_ID = "widgetID";
    private static final String PROP_ARTICLE_URL = "articleUrl";
    private static final String PROP_WIDGET_INDEX = "indexId";

    @Override
    public OutbrainAdView createViewInstance(ThemedReactContext reactContext)
    {
        this.mOutbrainAdView = new OutbrainAdView(reactContext);
        return this.mOutbrainAdView;
    }

    /**
     * A null value is ignored, so removing the prop in JS leaves the previous widget ID on the
     * view; the same holds for the other two props.
     */
    @ReactProp(name = PROP_WIDGET_ID)
    public void setWidgetID(OutbrainAdView view, @Nullable String widgetId)
    {
        if(widgetId != null){
            view.setWidgetID(widgetId);
        }
    }

    @ReactProp(name = PROP_ARTICLE_URL)
    public void setArticleUrl(OutbrainAdView view, @Nullable String articleUrl){
        if(articleUrl != null){
            view.setArticleUrl(articleUrl);
        }
    }

    @ReactProp(name = PROP_WIDGET_INDEX)
    public void setIndexId(OutbrainAdView view, @Nullable Integer indexId){
        if(indexId != null){
            view.setIndexId(indexId);
        }
    }

    /**
     * Each event name becomes its own registration name, so JS listens through a prop with the
     * same name, such as onRecommendationResponse.
     */
    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        for (String event : OutbrainEventEmitter.Events) {
            builder.put(event, MapBuilder.of("registrationName", event));
        }
        return builder.build();
    }

    @Override
    public String getName()
    {
        return REACT_CLASS;
    }
}
