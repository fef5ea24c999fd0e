/*
 * Callback receiving a tracked event's name and its data as text.
 */
package com.syvinor.market.third.interfaces;

public interface OnTrackEventListener {

    void onTrackEvent(String eventName, String data);
}
