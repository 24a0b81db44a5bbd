package com.zenmevan.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptStandIn;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Plays JavaScript's part in the tests: modules and view managers come from the app's packages. */
public class JavaScript {
    public final JavaScriptStandIn standIn = new JavaScriptStandIn();
    public final ReactApplicationContext context = standIn.createContext(RuntimeEnvironment.getApplication());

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

    /** The arguments of each device event emitted under that name, after the main looper ran. */
    public List<Object> deviceEvents(String name) {
        idle();
        return standIn.getCalls().stream()
                .filter(call -> call.method.equals("emit") && call.args.get(0).equals(name))
                .map(call -> call.args.get(1))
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
