/*
 * Reads the Google Services Framework android ID through its content provider and returns it as a
 * hex string, only along the synchronous path. getImpl has an empty body, so an asynchronous
 * request never calls its listener.
 */
package com.ralsatec.global.utils.cache;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ralsatec.global.listener.IResultListener;

public class GfsID extends IdTemplate {
    private String getGsfAndroidId(Context context) {
        Cursor cursor;
        try {
            Uri parse = Uri.parse("content://com.google.android.gsf.gservices");
            String[] strArr = {"android_id"};
            // The key is passed as a selection argument with no selection or projection, and the
            // value is read from the second column.
            cursor = context.getContentResolver().query(parse, null, null, strArr, null);
            // A cursor with no row, or with fewer than two columns, yields null.
            if (cursor != null && (!cursor.moveToFirst() || cursor.getColumnCount() < 2)) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                return null;
            }
            try {
                if (cursor != null) {
                    // The provider gives a decimal string, so "1234" parses to 1234 and comes back
                    // as "4d2".
                    String hexString = Long.toHexString(Long.parseLong(cursor.getString(1)));
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                    return hexString;
                }
            } catch (NumberFormatException e5) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                return null;
            }
        } catch (Throwable e6) {
            // A missing provider, a denied query or any other throwable all give null.
            return null;
        }
        // Reached only when the query returned a null cursor.
        return null;
    }

    @Override
    protected String getSynchronous(Context context) {
        return getGsfAndroidId(context);
    }

    @Override
    public void getImpl(Context context, IResultListener iResultListener) {

    }
}
