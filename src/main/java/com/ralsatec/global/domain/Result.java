package com.ralsatec.global.domain;

import com.ralsatec.global.httplibrary.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every server response: the head fields code (0 = success), msg and bizCode. Subclasses
 * call super.parseJson and then read their own fields from the same object.
 */
public class Result extends JSON {

    /** Code kept when a response carries no "code" at all, so it never reads as success. */
    private static final int CODE_NONE = -1;

    private int code = CODE_NONE;

    private String msg;

    private int bizCode;

    public Result() {
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getBizCode() {
        return bizCode;
    }

    /**
     * A response of the form {"code":0,"msg":"","data":{...}} hands the "data" object to
     * parseJson, then takes the head fields from the outer object; a flat response is parsed as a
     * whole. A "data" array or value is left for the subclass to read from the outer object.
     */
    @Override
    public void parseJson(String string) throws Exception {
        JSONObject root = new JSONObject(string);
        JSONObject data = root.optJSONObject("data");
        if (data == null) {
            // Flat response: head fields and subclass fields come from the same object.
            parseJson(root);
            return;
        }
        // parseJson is virtual, so the subclass reads its fields from data; its super call may
        // read head fields from data first.
        parseJson(data);
        // Runs last, so code, msg and bizCode of the outer object win over same-named keys inside
        // data.
        readHead(root);
    }

    @Override
    public void parseJson(JSONObject json) {
        // A null object changes nothing, so code stays -1 if nothing was read before.
        if (json != null) {
            readHead(json);
        }
    }

    private void readHead(JSONObject json) {
        // The current value is the default, so a key missing here keeps what an earlier read set.
        code = json.optInt("code", code);
        msg = json.optString("msg", msg);
        bizCode = json.optInt("bizCode", bizCode);
    }

    public JSONObject buildJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("msg", msg);
        json.put("bizCode", bizCode);
        return json;
    }

    public String getShortName() {
        return getClass().getSimpleName();
    }

    @Override
    public String toString() {
        return getShortName() + "{code=" + code + ", msg=" + msg + ", bizCode=" + bizCode + '}';
    }
}
