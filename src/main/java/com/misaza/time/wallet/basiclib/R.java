package com.misaza.time.wallet.basiclib;

/**
 * Resource ids of the time wallet base library (resources in src/main/res/values/pelnemex_*.xml).
 * Values are pinned by the build (aapt2 --stable-ids).
 */
public final class R {
    private R() {}

    public static final class id {
        public static int basicres_toolbar_div_line = 2131298912;
        public static int basicres_toolbar_view = 2131298913;

        private id() {}
    }

    public static final class string {
        public static int basicres_app_name = 2131692144;

        private string() {}
    }
}
