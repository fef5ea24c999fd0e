/*
 * Keeps a list of RoleInfo as one Gson JSON string in a private SharedPreferences file.
 * saveDeepRoleInfo reads the whole list, drops entries with the same role id, appends the new role
 * and writes the list back. getAllDeepRoleInfo decodes the stored string. Both methods are static
 * synchronized, so within one process a save's read-modify-write cannot interleave with another
 * call.
 */
package com.ralsatec.global.deep;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsatec.global.domain.RoleInfo;
import com.ralsatec.global.utils.ErrorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the game roles reported on this device (one entry per role id, latest last), for deep
 * links that need to know the player's roles.
 */
public class DeepSpUtils {

    private static final String SP_NAME = "hg_sdk_deep";
    private static final String KEY_ROLES = "roleInfos";

    private static SharedPreferences sp(Context context) {
        // The application context is used, so the preferences are not opened through a short-lived
        // activity.
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void saveDeepRoleInfo(Context context, RoleInfo roleInfo) {
        if (context == null || roleInfo == null) {
            return;
        }
        List<RoleInfo> roles = getAllDeepRoleInfo(context);
        // Walking backwards keeps the indexes valid while removing; TextUtils.equals also matches
        // two null ids, so a role without an id replaces an earlier one without an id.
        for (int i = roles.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(roles.get(i).getRoleId(), roleInfo.getRoleId())) {
                roles.remove(i);
            }
        }
        // Appending after the removal moves a re-saved role to the end: saving B into [A, B, C]
        // gives [A, C, B].
        roles.add(roleInfo);
        // apply writes to disk later, but the preferences in memory change at once, so a following
        // read already sees the new list.
        sp(context).edit().putString(KEY_ROLES, new Gson().toJson(roles)).apply();
    }

    /**
     * Never null; empty when nothing was saved.
     */
    public static synchronized List<RoleInfo> getAllDeepRoleInfo(Context context) {
        String json = context == null ? null : sp(context).getString(KEY_ROLES, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                List<RoleInfo> roles = new Gson().fromJson(json, new TypeToken<ArrayList<RoleInfo>>() {
                }.getType());
                if (roles != null) {
                    return roles;
                }
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
        }
        // Malformed JSON is logged above and then treated like no saved data.
        return new ArrayList<>();
    }
}
