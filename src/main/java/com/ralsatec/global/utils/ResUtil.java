/*
 * Resolves resources by their name at run time in the app's own package through
 * Resources.getIdentifier, with each typed getter passing its resource type. 0 stands for not
 * found, and getString turns a 0 into an empty string, applying format arguments only when some
 * are given.
 */
package com.ralsatec.global.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package; 0 means not found.
 */
public class ResUtil {

    private static int getIdentifier(Context context, String name, String type) {
        // A null context or name gives 0, the same as an unknown name, so callers need only one
        // check.
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    /**
     * Returns "" when the string does not exist; format arguments are applied when given.
     */
    public static String getString(Context context, String name, Object... formatArgs) {
        int id = getStringId(context, name);
        if (id == 0) {
            return "";
        }
        // Called with no extra arguments, the varargs array is empty rather than null, so the
        // unformatted getString is used and a literal '%' in the text is left as it is.
        if (formatArgs == null || formatArgs.length == 0) {
            return context.getString(id);
        }
        return context.getString(id, formatArgs);
    }
}
