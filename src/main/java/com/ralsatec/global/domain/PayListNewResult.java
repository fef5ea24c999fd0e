package com.ralsatec.global.domain;

import android.content.Context;

import com.ralsatec.global.third.pay.PayChannel;
import com.ralsatec.global.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pay list of the v2 API: the channels ("payList"), help info and type, and webPayUrl, the web
 * cashier page used instead of the native list when it is not empty.
 */
public class PayListNewResult extends Result {

    public List<PayChannel> mPayChannelList;

    /** Help text or URL the pay-cancel tip shows. */
    public String mHelpInfo;

    public String mHelpType;

    public String mWebPayUrl;

    /**
     * The channels this device can pay with now: a supported type that is valid on the current
     * network, in server order and not grouped into trees.
     */
    public List<PayChannel> genSupportPayList(Context context) {
        List<PayChannel> list = new ArrayList<>();
        // Before any parse this gives an empty list, never null.
        if (mPayChannelList == null) {
            return list;
        }
        // Read once per call, so every channel is checked against the same network type.
        int netType = NetworkUtils.getNetworkType(context);
        for (PayChannel channel : mPayChannelList) {
            if (channel.getType().isSupport() && channel.isValid(netType)) {
                list.add(channel);
            }
        }
        return list;
    }

    /**
     * The list as the web cashier reads it: {"payList":[...], "helpType", "helpInfo", "webPayUrl"}.
     */
    @Override
    public JSONObject buildJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        if (mPayChannelList != null) {
            for (PayChannel channel : mPayChannelList) {
                array.put(channel.buildJson());
            }
        }
        json.put("payList", array);
        // Before any parse these fields are null, and JSONObject.put with a null value drops the
        // key instead of writing it.
        json.put("helpType", mHelpType);
        json.put("helpInfo", mHelpInfo);
        json.put("webPayUrl", mWebPayUrl);
        return json;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        // Copied into an ArrayList because Arrays.asList alone is fixed-size and the list could
        // not grow or shrink later.
        mPayChannelList = new ArrayList<>(Arrays.asList(PayListResult.parseChannels(json.optJSONArray("payList"))));
        mHelpInfo = json.optString("helpInfo", "");
        mHelpType = json.optString("helpType", "");
        mWebPayUrl = json.optString("webPayUrl", "");
    }

    @Override
    public String toString() {
        return "PayListNewResult{code=" + getCode() + ", payList=" + mPayChannelList + ", helpType=" + mHelpType
                + ", webPayUrl=" + mWebPayUrl + '}';
    }
}
