// Stand-in for the Facebook Android SDK's com.facebook.share.model.ShareVideoContent (not served by any registry here).
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent {
    private final ShareVideo video;

    private ShareVideoContent(Builder builder) {
        video = builder.video;
    }

    public ShareVideo getVideo() {
        return video;
    }

    public static final class Builder {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
