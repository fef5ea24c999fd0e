/*
 * Keeps lazily created GAID and App Set ID templates whose values go to the "devicesyn_local"
 * preference file under separate keys. The results reach the caller through an IBridgeListener. It
 * also reads an install referrer from the Facebook app's provider, or else Instagram's. Every
 * method is synchronized on the class, so each template is created at most once even under
 * concurrent first calls. Any lookup that finds nothing returns an empty string rather than null.
 */
package com.ralsatec.global.utils.cache;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.ralsatec.global.listener.IBridgeListener;

public class GoogleIDLocalUtils {
    private static final String PREFS_NAME = "devicesyn_local";
    private static final String PREFS_GAID_LOCAL = "gaid_local";
    private static final String PREFS_APP_SET_ID_LOCAL = "app_set_id_local";
    /**
     * Created on the first getGAID call and reused after that, so later calls share one instance.
     */
    private static IdTemplate sGAID;

    private static IdTemplate sAppIdSet;
    public synchronized static void getGAID(Context context, IBridgeListener<Void, String[]> callback) {
        if (sGAID == null) {
            sGAID = new GAID();
        }
        sGAID.getLocal(context, callback, PREFS_NAME, PREFS_GAID_LOCAL);
    }

    public synchronized static void getAppSetId(Context context, IBridgeListener<Void, String[]> callback) {

        if (sAppIdSet == null) {
            sAppIdSet = new AppSetID();
        }

        sAppIdSet.getLocal(context, callback, PREFS_NAME, PREFS_APP_SET_ID_LOCAL);
    }

    public synchronized static String getFacebookInstallReferer(Context mContext, String str) {
        Cursor query = null;
        try {
            Uri uri = null;
            // The Facebook provider wins when both apps are installed, and Instagram's is asked
            // only when Facebook's cannot be resolved.
            if (mContext.getPackageManager().resolveContentProvider("com.facebook.katana.provider.InstallReferrerProvider", 0) != null) {
                uri = Uri.parse("content://com.facebook.katana.provider.InstallReferrerProvider/" + str);
            } else if (mContext.getPackageManager().resolveContentProvider("com.instagram.contentprovider.InstallReferrerProvider", 0) != null) {
                uri = Uri.parse("content://com.instagram.contentprovider.InstallReferrerProvider/" + str);
            }
            // Neither provider is installed, so there is nothing to query.
            if (uri == null) {
                Log.i("hgsdk", "fb ir uri is null.");
                return "";
            }
            // Three columns are requested, but only install_referrer is read.
            query = mContext.getContentResolver().query(uri, new String[]{"install_referrer", "is_ct", "actual_timestamp"}, null, null, null);
            // An empty or null cursor falls through to the empty-string return below.
            if (query != null && query.moveToFirst()) {
                String string = query.getString(query.getColumnIndex("install_referrer"));
                Log.i("hgsdk", "fb ir " + string);
                return string;
            }
            Log.i("hgsdk", "fb ir cursor is null.");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }
}
