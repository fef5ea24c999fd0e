package com.ralsatec.global.oversea;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonParseInterface {
    /**
     *  用于生成局部json，再将多个JSONObject
     *  拼接成一个较大Json，如
     *  JSONObject root = new JSONOject();
     *  root.put(child.getShortName(),child.buildJson());
     * @return object
     * @throws JSONException e
     */
    JSONObject buildJson() throws JSONException;
    /**
     * 从JSONObject中读取属性
     */
    void parseJson(JSONObject pack);



    /**
     * Key under which buildJson's output is placed in the parent object, as in the example above.
     */
    String getShortName();


}
