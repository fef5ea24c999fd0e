// Stand-in for core-library desugaring's j$.util.Objects (com.android.tools:desugar_jdk_libs, served only by Google):
// forwards to java.util.Objects.
package j$.util;

public final class Objects {
    private Objects() {
    }

    public static <T> T requireNonNull(T obj) {
        return java.util.Objects.requireNonNull(obj);
    }

    public static boolean equals(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }
}
