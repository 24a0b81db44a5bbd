/*
 * Exposes a native image-sequence view to React Native as RCTImageSequence and hands the frame
 * rate, loop flag and image list props straight to the view, first turning the image list from an
 * array of maps into a list of URI strings.
 */
package com.zenmevan.android.nativeModule.ImageSequence;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;

public class RCTImageSequenceManager extends SimpleViewManager<RCTImageSequenceView> {

    @Override
    public String getName() {
        return "RCTImageSequence";
    }

    @Override
    protected RCTImageSequenceView createViewInstance(ThemedReactContext context) {
        return new RCTImageSequenceView(context);
    }

    @ReactProp(name="framesPerSecond")
    public void setFramesPerSecond(RCTImageSequenceView view, Integer framesPerSecond) {
        view.setFramesPerSecond(framesPerSecond);
    }

    @ReactProp(name="images")
    public void setImages(RCTImageSequenceView view, ReadableArray fileArray) {
        ArrayList<String> imageArray = new ArrayList<>();

        // Each array entry must be a map, and only its "uri" string is kept, in array order, so
        // [{uri: a}, {uri: b}] becomes [a, b].
        for (int i = 0; i < fileArray.size(); i++) {
            ReadableMap map = fileArray.getMap(i);
            imageArray.add(map.getString("uri"));
        }

        view.setImages(imageArray);
    }

    @ReactProp(name="loop")
    public void setLoop(RCTImageSequenceView view, Boolean loop) {
        view.setLoop(loop);
    }
}
