/*
 * Callback with no arguments, notified when a region change occurs.
 */
package com.sk.sms.interfaces;

public interface OnRegionChangedListener
{
    void onRegionChanged();
}
