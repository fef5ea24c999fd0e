/*
 * Reads the agreements of the current login, kept in Global's LoginResult, and either shows them
 * again in ProtocolNewDialog or hands them to a listener as a JSON string. Both paths build their
 * JSON with toJson, which can filter the items by type. The dialog path parses that filtered array
 * back into a new ProtocolResult before showing it. Without a login, the dialog call returns false
 * and the listener receives onFailed.
 */
package com.ralsatec.global.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.domain.ProtocolResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.listener.IProtocolListener;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.ui.dialog.ProtocolNewDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The agreements of the current login (LoginResult.getProtocolResult) for the game: shown again in
 * the agreement dialog, or handed over as JSON.
 */
public class ProtocolUtil {
    private static final String TAG = "hgsdk." + ProtocolUtil.class.getSimpleName();

    /**
     * Shows the agreement dialog with the current login's agreements of the given type (all of
     * them when type is empty).
     *
     * @return true when there was something to show
     */
    public static boolean ShowProtocolDialogInternal(final Activity activity, String type) {
        LoginResult loginResult = Global.getInstance().getLoginResult();
        if (activity == null || loginResult == null || loginResult.getProtocolResult() == null) {
            Logger.d(TAG, "ShowProtocolDialog: no login or no agreements");
            return false;
        }
        // An empty or null type keeps every item; a type that matches no item gives an empty array
        // and returns false.
        JSONArray items = toJson(loginResult.getProtocolResult(), type);
        if (items.length() == 0) {
            Logger.d(TAG, "ShowProtocolDialog: no agreement of type " + type);
            return false;
        }
        // The dialog gets a ProtocolResult rebuilt from the filtered JSON only. The access token
        // is not in that JSON, so it is copied over from the login's result.
        final ProtocolResult shown = ProtocolResult.parseJson(items);
        shown.setAccessToken(loginResult.getProtocolResult().getAccessToken());
        // The dialog is started on the main thread, so this method may be called from another
        // thread.
        CommonUtils.runOnMainThread(activity, new Runnable() {
            @Override
            public void run() {
                DialogStack.startDialog(activity, ProtocolNewDialog.class, DialogStack.createParams()
                        .putNew("key_overlay", true)
                        .putNew("protocol_items", shown)
                        .putNew("k_callback", new IStatusListener() {
                            // Accepting or refusing only logs here; nothing in this class changes
                            // on the answer.
                            @Override
                            public void onSuccess() {
                                Logger.d(TAG, "agreements accepted");
                            }

                            @Override
                            public void onFailed(String msg) {
                                Logger.d(TAG, "agreements refused: " + msg);
                            }
                        }));
            }
        });
        // True means the dialog was scheduled, not that it was shown or accepted.
        return true;
    }

    /**
     * The current login's agreements as a JSON array of {type, text, agrUrls, enable, require}.
     */
    public static void getProtocolInfoInternal(Context context, IProtocolListener listener) {
        if (listener == null) {
            return;
        }
        LoginResult loginResult = Global.getInstance().getLoginResult();
        if (loginResult == null) {
            listener.onFailed("please login first");
            return;
        }
        ProtocolResult protocolResult = loginResult.getProtocolResult();
        // A login without agreements still succeeds, with the string "[]".
        listener.onSuccess((protocolResult == null ? new JSONArray() : toJson(protocolResult, null)).toString());
    }

    private static JSONArray toJson(ProtocolResult protocolResult, String type) {
        JSONArray array = new JSONArray();
        List<ProtocolResult.ProtocolItem> items = protocolResult.getProtocolItems();
        if (items == null) {
            return array;
        }
        for (ProtocolResult.ProtocolItem item : items) {
            // The match is exact and case-sensitive: type "privacy" skips an item of type
            // "Privacy".
            if (!TextUtils.isEmpty(type) && !type.equals(item.getType())) {
                continue;
            }
            try {
                JSONObject obj = new JSONObject();
                obj.put("type", item.getType());
                obj.put("text", item.getText());
                obj.put("agrUrls", new JSONArray(item.getAgrUrls()));
                obj.put("enable", item.isEnable());
                obj.put("require", item.isRequire());
                array.put(obj);
            } catch (JSONException e) {
                Logger.d(TAG, "toJson: " + e);
            }
        }
        return array;
    }
}
