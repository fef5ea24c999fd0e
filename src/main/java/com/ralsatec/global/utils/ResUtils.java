package com.ralsatec.global.utils;

import android.content.Context;

/**
 * The resources are linked by aapt2 with the ids of R kept as they are, so an R value is already
 * the run-time id.
 */
public class ResUtils {

    public static int id(Context context, int rId) {
        // An R value passes through unchanged, e.g. R.id.x gives R.id.x.
        return rId;
    }
}
