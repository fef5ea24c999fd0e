package com.pelnemex.sdk.widget.platform;

/**
 * Clicks on the login platform list; the argument is the platform id of the entry.
 */
public interface PlatformClickListener {
    void onPlatformClick(String platform);

    boolean onPlatformLongClick(String platform);
}
