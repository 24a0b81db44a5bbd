/*
 * Stand-in for the Didomi consent SDK's consent-changed event.
 */
package io.didomi.sdk.events;

public class ConsentChangedEvent {
}
