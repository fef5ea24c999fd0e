// Stand-in for VK ID SDK's com.vk.id.auth.VKIDAuthParams (not served by any registry here); only defaults are used.
package com.vk.id.auth;

public class VKIDAuthParams {
    private VKIDAuthParams() {
    }

    public static class Builder {
        public VKIDAuthParams build() {
            return new VKIDAuthParams();
        }
    }
}
