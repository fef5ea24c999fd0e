/*
 * Parses a result whose "roleList" array becomes a list of FindAccountData, after the base Result
 * fields are parsed.
 */
package com.ralsatec.global.ui.dialog.newui.domain;

import com.ralsatec.global.domain.Result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindAccountResult extends Result {
    private List<FindAccountData> accountList;

    /**
     * Returns null when the array is absent, so getAccountList can return null. An element that
     * fails to parse is printed and skipped, so the list can be shorter than the array.
     */
    private List<FindAccountData> parseArray(JSONArray json) {
        List<FindAccountData> list = null;
        if (json != null) {
            list = new ArrayList<FindAccountData>();
            for (int i = 0; i < json.length(); i++) {
                try {
                    FindAccountData vo = new FindAccountData();
                    vo.parseJson(json.getJSONObject(i));
                    list.add(vo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public List<FindAccountData> getAccountList() {
        return accountList;
    }

    @Override
    public void parseJson(JSONObject jo) {
        super.parseJson(jo);
        try {
            // optJSONArray gives null when "roleList" is missing or is not an array, and
            // accountList then stays null.
            accountList = parseArray(jo.optJSONArray("roleList"));
        } catch (Throwable ignore) {

        }
    }

}
