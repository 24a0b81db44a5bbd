/*
 * Stand-in for the JavaScript side of React Native, which cannot run on the JVM: a CatalystInstance
 * (a dynamic proxy) whose JavaScript modules keep every call that native code makes on them
 * (RCTEventEmitter.receiveEvent, RCTDeviceEventEmitter.emit, ...), for whoever plays JavaScript
 * (the example, the tests) to read. Its message queues run their work on the main looper.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

public class JavaScriptStandIn {

  /** One call that native code made on a JavaScript module. */
  public static final class Call {
    public final String module;
    public final String method;
    public final List<Object> args;

    Call(String module, String method, Object[] args) {
      this.module = module;
      this.method = method;
      this.args = args == null ? List.of() : Arrays.asList(args);
    }

    @Override
    public String toString() {
      return module + "." + method + args;
    }
  }

  private final List<Call> mCalls = new CopyOnWriteArrayList<>();
  private final CatalystInstance mInstance = proxy(CatalystInstance.class, this::onInstanceCall);

  /** A ReactApplicationContext initialised with this stand-in, as React does for a running app. */
  public ReactApplicationContext createContext(Context context) {
    ReactApplicationContext reactContext = new ReactApplicationContext(context);
    reactContext.initializeWithInstance(mInstance);
    return reactContext;
  }

  /** The JavaScript-module calls received so far, oldest first. */
  public List<Call> getCalls() {
    return mCalls;
  }

  private Object onInstanceCall(Object self, Method method, Object[] args) {
    switch (method.getName()) {
      case "getReactQueueConfiguration":
        MessageQueueThread queue = proxy(MessageQueueThread.class, JavaScriptStandIn::onQueueCall);
        return proxy(ReactQueueConfiguration.class,
            (p, m, a) -> m.getName().startsWith("get") ? queue : null);
      case "getJSModule":
        Class<?> module = (Class<?>) args[0];
        return proxy(module, (p, m, a) -> {
          if (m.getDeclaringClass() == Object.class) {
            return m.getName().equals("toString") ? module.getSimpleName() : m.invoke(this, a);
          }
          mCalls.add(new Call(module.getSimpleName(), m.getName(), a));
          return null;
        });
      case "toString":
        return "JavaScriptStandIn";
      default:
        return method.getDeclaringClass() == Object.class
            ? method.getName().equals("equals") ? self == args[0] : System.identityHashCode(self)
            : defaultValue(method.getReturnType());
    }
  }

  /** Runs the work on the main looper: at once when already there, else posted to it. */
  private static Object onQueueCall(Object self, Method method, Object[] args) {
    switch (method.getName()) {
      case "runOnQueue":
      case "callOnQueue":
        FutureTask<Object> task = args[0] instanceof Runnable
            ? new FutureTask<>((Runnable) args[0], null)
            : new FutureTask<>((java.util.concurrent.Callable<Object>) args[0]);
        if (Looper.myLooper() == Looper.getMainLooper()) {
          task.run();
        } else {
          new Handler(Looper.getMainLooper()).post(task);
        }
        return method.getName().equals("runOnQueue") ? (Object) true : task;
      case "isOnThread":
        return true;
      default:
        return method.getDeclaringClass() == Object.class && method.getName().equals("equals")
            ? self == args[0] : defaultValue(method.getReturnType());
    }
  }

  @SuppressWarnings("unchecked")
  private static <T> T proxy(Class<T> type, InvocationHandler handler) {
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
  }

  private static Object defaultValue(Class<?> type) {
    if (!type.isPrimitive() || type == void.class) {
      return null;
    }
    return type == boolean.class ? false : Array.get(Array.newInstance(type, 1), 0);
  }
}
