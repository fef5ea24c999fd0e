/*
 * Base for response models: parseJson(String) parses text into a JSONObject and hands it to the
 * subclass's abstract parser.
 */
package com.ralsatec.global.httplibrary;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class JSON implements Serializable, Cloneable {

    public abstract void parseJson(JSONObject jsonObject);

    public void parseJson(String string) throws Exception {
        JSONObject jsonObject = new JSONObject(string);
        this.parseJson(jsonObject);
    }
}
