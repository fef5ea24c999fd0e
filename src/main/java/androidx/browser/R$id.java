/*
 * Holds integer identifiers for browser action views as static fields, which are not final, so
 * they can be reassigned.
 */
package androidx.browser;

public final class R$id {
    public static int browser_actions_header_text = 0x7f09012e;
    public static int browser_actions_menu_item_icon = 0x7f09012f;
    public static int browser_actions_menu_item_text = 0x7f090130;
    public static int browser_actions_menu_items = 0x7f090131;
    public static int browser_actions_menu_view = 0x7f090132;

    /**
     * Private, so no instance can be made.
     */
    private R$id() {
    }
}
