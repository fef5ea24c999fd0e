/*
 * Lazily creates one template each for the GAID, the GSF ID and the App Set ID, all stored in the
 * "devicesyn" preference file under their own keys. These are separate instances from those in
 * GoogleIDLocalUtils. GAID requests can pass an IEncrypt hook that turns the ID before it is
 * delivered. Every method except getCacheGAID is synchronized on the class, so the lazy creation
 * runs once.
 */
package com.ralsatec.global.utils.cache;

import android.content.Context;

import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.EncryptUtil;

public class GoogleIDUtils {
    private static final String PREFS_NAME = "devicesyn";
    private static final String PREFS_GFS_ID = "gfs_id";
    private static final String PREFS_GAID = "gaid";
    private static final String PREFS_APP_SET_ID = "app_set_id";
    private static IdTemplate sGAID;
    private static IdTemplate sGfsID;

    private static IdTemplate sAppIdSet;

    public synchronized static void getGAID(Context context, IResultListener iResultListener) {
        // Passing a null encryptor asks for the plain ID.
        getGAID(context, iResultListener, null);

    }

    public synchronized static void getEncryptGAID(Context context, IResultListener iResultListener) {
        // Each ID is handed to EncryptUtil.aesEncrypt together with the shared key constant.
        getGAID(context, iResultListener, s -> EncryptUtil.aesEncrypt(s, ConstantUtils.AES_ENC_KEY));

    }

    /**
     * Not synchronized: the field is read once into a local, so it cannot turn null between the
     * check and its use. Before the first getGAID call this returns "".
     */
    public static String getCacheGAID() {
        IdTemplate gaid = sGAID;
        if (gaid == null) {
            return "";
        }
        return gaid.getCacheID();
    }

    public synchronized static String getGfsID(Context context) {
        if (sGfsID == null) {
            sGfsID = new GfsID();
        }
        // Synchronous, unlike the GAID and App Set ID paths, and returns whatever the GfsID
        // template yields.
        return sGfsID.get(context, PREFS_NAME, PREFS_GFS_ID);

    }

    public synchronized static void getGAID(Context context, IResultListener iResultListener, IdTemplate.IEncrypt iEncrypt) {
        if (sGAID == null) {
            sGAID = new GAID();
        }
        sGAID.get(context, iResultListener, PREFS_NAME, PREFS_GAID, iEncrypt);
    }


    public synchronized static void getAppSetId(Context context, IResultListener iResultListener) {

        if (sAppIdSet == null) {
            sAppIdSet = new AppSetID();
        }

        // Uses the overload without an encryptor, so the App Set ID is never encrypted here.
        sAppIdSet.get(context, iResultListener, PREFS_NAME, PREFS_APP_SET_ID);
    }


}
