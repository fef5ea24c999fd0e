// Stand-in for VK ID SDK's com.vk.id.VKIDAuthFail (not served by any registry here): a failure with a description;
// Canceled and FailedApiCall are two of its upstream kinds.
package com.vk.id;

public abstract class VKIDAuthFail {
    private final String description;

    protected VKIDAuthFail(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public static final class Canceled extends VKIDAuthFail {
        public Canceled(String description) {
            super(description);
        }
    }

    public static final class FailedApiCall extends VKIDAuthFail {
        private final Throwable throwable;

        public FailedApiCall(String description, Throwable throwable) {
            super(description);
            this.throwable = throwable;
        }

        public Throwable getThrowable() {
            return throwable;
        }
    }
}
