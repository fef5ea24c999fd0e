/*
 * Holds static integer identifiers for text, such as the fallback menu item labels and a toast
 * message.
 */
package androidx.browser;

public final class R$string {
    public static int copy_toast_msg = 0x7f0f009d;
    public static int fallback_menu_item_copy_link = 0x7f0f00a5;
    public static int fallback_menu_item_open_in_browser = 0x7f0f00a6;
    public static int fallback_menu_item_share_link = 0x7f0f00a7;

    private R$string() {
    }
}
