/*
 * Stand-in for Google Tag Manager's custom tag interface: Tag Manager calls execute with the tag's
 * parameters when the tag fires.
 */
package com.google.android.gms.tagmanager;

import java.util.Map;

public interface CustomTagProvider {
    void execute(Map<String, Object> map);
}
