package event.debug;

import com.mirevia.data.config.BDCConfig;

/**
 * Values of the running BDC ads SDK that its records read: the SDK version and the last OAID
 * given through AdSdkManager.updateOaid.
 */
public class SdkEnvironment {
    private static volatile SdkEnvironment instance;

    /**
     * Read once, when the singleton is made.
     */
    public String sdkVersion = BDCConfig.SDK_VERSION;
    /**
     * Null until updateOaid is called.
     */
    public String oaid;

    public static synchronized SdkEnvironment getInstance() {
        if (instance == null) {
            instance = new SdkEnvironment();
        }
        return instance;
    }
}
