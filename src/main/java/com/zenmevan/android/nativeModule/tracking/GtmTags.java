package com.zenmevan.android.nativeModule.tracking;

import com.batch.android.Batch;
import com.google.android.gms.tagmanager.CustomTagProvider;

import java.util.Map;

/**
 * Forwards Google Tag Manager custom tag events to Batch.
 */
public class GtmTags implements CustomTagProvider {

  @Override
  public void execute(Map<String, Object> map) {
    // Events without a "batch_event_name" entry are ignored. The entry's value, as a string, is
    // the Batch event name.
    if (map.containsKey("batch_event_name")) {
      Batch.User.trackEvent(map.get("batch_event_name").toString());
    }
  }

}
