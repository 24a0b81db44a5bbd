package com.zenmevan.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptStandIn;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Plays JavaScript's part in the tests: modules and view managers come from the app's packages. */
public class JavaScript {
    public final JavaScriptStandIn standIn = new JavaScriptStandIn();
    public final ReactApplicationContext context = standIn.createContext(RuntimeEnvironment.getApplication());
    public final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    public final ThemedReactContext themedContext = new ThemedReactContext(context, activity);
    private int lastTag;

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(ReactPackage reactPackage, String name) {
        for (NativeModule module : reactPackage.createNativeModules(context)) {
            if (module.getName().equals(name)) {
                return (T) module;
            }
        }
        throw new AssertionError("No native module " + name);
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewManager> T viewManager(ReactPackage reactPackage, String name) {
        for (ViewManager manager : reactPackage.createViewManagers(context)) {
            if (manager.getName().equals(name)) {
                return (T) manager;
            }
        }
        throw new AssertionError("No view manager " + name);
    }

    /** A view made by its manager, then given these props (name, value, ...) as React Native does. */
    @SuppressWarnings("unchecked")
    public <V extends View> V createView(ViewManager manager, Object... props) {
        V view = (V) manager.createView(++lastTag, themedContext, null, null, null);
        return update(manager, view, props);
    }

    /** Gives the view these props (name, value, ...), as React Native does when they change. */
    public <V extends View> V update(ViewManager manager, V view, Object... props) {
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(props)));
        return view;
    }

    /** Puts the view in the activity's window, as React Native adds it to the screen. */
    public <V extends View> V attach(V view) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        return view;
    }

    /** The payloads of each view event of that name, after the main looper ran. */
    @SuppressWarnings("unchecked")
    public List<ReadableMap> viewEvents(String name) {
        return (List<ReadableMap>) (List<?>) arguments("receiveEvent", 1, name, 2);
    }

    /** The view ids that each view event of that name went to, after the main looper ran. */
    public List<Object> viewEventTargets(String name) {
        return arguments("receiveEvent", 1, name, 0);
    }

    /** The arguments of each device event emitted under that name, after the main looper ran. */
    public List<Object> deviceEvents(String name) {
        return arguments("emit", 0, name, 1);
    }

    /** One argument of each call of that JavaScript method whose other argument is that name. */
    private List<Object> arguments(String method, int nameIndex, String name, int index) {
        idle();
        return standIn.getCalls().stream()
                .filter(call -> call.method.equals(method) && call.args.get(nameIndex).equals(name))
                .map(call -> call.args.get(index))
                .collect(Collectors.toList());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A promise as JavaScript holds it: what it was resolved or rejected with. */
    public static class Answer {
        public final List<Object> resolved = new ArrayList<>();
        public final List<Object> rejected = new ArrayList<>();
        public final Promise promise = new PromiseImpl(args -> resolved.add(args[0]), args -> rejected.add(args[0]));

        /** The one value it was resolved with, after the main looper ran. */
        public Object value() {
            idle();
            if (resolved.size() != 1) {
                throw new AssertionError("Resolved " + resolved.size() + " times, rejected with " + rejected);
            }
            return resolved.get(0);
        }
    }
}
