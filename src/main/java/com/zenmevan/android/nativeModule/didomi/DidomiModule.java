/*
 * A React Native module named DidomiManager with two methods that show Didomi consent screens on
 * the current activity. Each method reads the activity on the calling thread and posts the UI call
 * to the main looper. The cast needs the current activity to be an AppCompatActivity.
 */
package com.zenmevan.android.nativeModule.didomi;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

public class DidomiModule extends ReactContextBaseJavaModule {
  private ReactApplicationContext RNContext;

  public DidomiModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.RNContext = reactContext;
  }

  @ReactMethod
  public void display() {
    final AppCompatActivity appCompat = (AppCompatActivity) RNContext.getCurrentActivity();
    final Didomi didomi = Didomi.getInstance();
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run () {
        didomi.setupUI(appCompat);
      }
    });
  }

  @ReactMethod
  public void forceDisplay() {
    final AppCompatActivity appCompati = (AppCompatActivity) RNContext.getCurrentActivity();
    final Didomi didomi = Didomi.getInstance();
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run () {
        try {
          didomi.showPreferences(appCompati);
        } catch (DidomiNotReadyException e) {
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  public String getName() {
    return "DidomiManager";
  }
}
