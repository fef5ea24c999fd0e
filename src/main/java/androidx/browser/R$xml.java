/*
 * Holds a single static integer identifier for an XML resource.
 */
package androidx.browser;

public final class R$xml {
    public static int image_share_filepaths = 0x7f120006;

    private R$xml() {
    }
}
