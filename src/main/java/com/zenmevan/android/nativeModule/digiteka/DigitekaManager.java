/*
 * A view manager, registered as RNDigiteka, that creates DigitekaView instances and passes JS
 * props on to them. Null values, and non-positive sizes, are ignored, so the view keeps its
 * earlier value. The setters only store values: the player is built when the view is attached to a
 * window, so props set after that have no effect on an existing player. The event names from
 * DigitekaEventEmitter are exported as direct events.
 */
package com.zenmevan.android.nativeModule.digiteka;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class DigitekaManager extends ViewGroupManager<DigitekaView> {
    private DigitekaView mDigitekaView;

    public static final String REACT_CLASS = "RNDigiteka";
    private static final String PROP_MDTK = "mdtk";
    private static final String PROP_ZONE = "zone";
    private static final String PROP_WIDTH = "width";
    private static final String PROP_HEIGHT = "height";
    private static final String URL_FACEBOOK = "urlFacebook";

    @Override
    public DigitekaView createViewInstance(ThemedReactContext context) {
        DigitekaView view = new DigitekaView(context);
        mDigitekaView = view;
        return view;
    }

    @ReactProp(name = PROP_MDTK)
    public void setMDTK(DigitekaView view, String mdtk) {
        if(mdtk != null) {
            view.setMDTK(mdtk);
        }
    }

    @ReactProp(name = PROP_ZONE)
    public void setZone(DigitekaView view, String zone) {
        if(zone != null) {
            view.setZone(zone);
        }
    }

    @ReactProp(name = PROP_WIDTH)
    public void setWidth(DigitekaView view, Integer width) {
        // Width and height are in density-independent units. DigitekaView multiplies them by the
        // screen density when it adds the player.
        if(width != null && width > 0) {
            view.setWidth(width);
        }
    }

    @ReactProp(name = PROP_HEIGHT)
    public void setHeight(DigitekaView view, Integer height) {
        if(height != null && height > 0) {
            view.setHeight(height);
        }
    }

    @ReactProp(name = URL_FACEBOOK)
    public void setUrlFacebook(DigitekaView view, String urlFacebook) {
        if(urlFacebook != null) {
            view.setUrlFacebook(urlFacebook);
        }
    }

    /**
     * The registration names match the event names that DigitekaEventEmitter passes to
     * receiveEvent.
     */
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        for (String event : DigitekaEventEmitter.Events) {
            builder.put(event, MapBuilder.of("registrationName", event));
        }
        return builder.build();
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

}
