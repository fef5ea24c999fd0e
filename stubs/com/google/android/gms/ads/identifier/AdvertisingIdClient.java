// Stand-in for the Android Advertising ID client (play-services-ads-identifier,
// com.google.android.gms.ads.identifier), which no registry here serves. The id is a random UUID the
// stand-in makes once per process.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String ID = UUID.randomUUID().toString();

    private AdvertisingIdClient() {
    }

    /**
     * Answers on the main thread too, where the real call throws.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        return new Info(ID);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
