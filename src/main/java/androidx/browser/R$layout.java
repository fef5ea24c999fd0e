/*
 * Holds static integer identifiers for two browser action layouts.
 */
package androidx.browser;

public final class R$layout {
    public static int browser_actions_context_menu_page = 0x7f0c0071;
    public static int browser_actions_context_menu_row = 0x7f0c0072;

    private R$layout() {
    }
}
