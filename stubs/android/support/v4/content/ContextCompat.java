// Stand-in for the old Android Support Library's ContextCompat (support-compat,
// android.support.v4.content), which no registry here serves. NetworkUtils finds it by name and
// calls checkSelfPermission reflectively, so that method stays public static.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
