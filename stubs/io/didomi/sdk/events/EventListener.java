/*
 * Stand-in for the Didomi consent SDK's event listener: subclasses override the events they want.
 */
package io.didomi.sdk.events;

public class EventListener {
    public void consentChanged(ConsentChangedEvent event) {
    }
}
