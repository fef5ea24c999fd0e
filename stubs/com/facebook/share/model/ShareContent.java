// Stand-in for the Facebook Android SDK's com.facebook.share.model.ShareContent (not served by any registry here).
package com.facebook.share.model;

public abstract class ShareContent {
}
