package com.ralsatec.global.domain;

import com.ralsatec.global.third.pay.PayChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pay channels offered for one goods ("payList"), with the help info and help type the pay-cancel
 * tip shows.
 */
public class PayListResult extends Result {

    public PayChannel[] mPayChannels;

    /** Help text or URL the pay-cancel tip shows. */
    public String mHelpInfo;

    public String mHelpType;

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        mPayChannels = parseChannels(json.optJSONArray("payList"));
        mHelpInfo = json.optString("helpInfo", "");
        mHelpType = json.optString("helpType", "");
    }

    /**
     * Entries that are not objects are skipped; a missing array gives an empty one.
     */
    static PayChannel[] parseChannels(JSONArray array) {
        if (array == null) {
            // A fresh empty array, never null, so callers can loop without a check.
            return new PayChannel[0];
        }
        List<PayChannel> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Non-object entries are dropped, so positions in the result need not match positions
            // in the array.
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                PayChannel channel = new PayChannel();
                channel.parseJson(item);
                list.add(channel);
            }
        }
        // Server order is kept.
        return list.toArray(new PayChannel[0]);
    }

    @Override
    public String toString() {
        return "PayListResult{code=" + getCode() + ", payList=" + Arrays.toString(mPayChannels)
                + ", helpType=" + mHelpType + '}';
    }
}
