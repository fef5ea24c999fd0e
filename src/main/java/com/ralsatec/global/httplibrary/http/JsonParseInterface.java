package com.ralsatec.global.httplibrary.http;

/**
 * The same contract as {@link com.ralsatec.global.oversea.JsonParseInterface} (buildJson,
 * parseJson, getShortName), under the name the http layer and the pay beans import.
 */
public interface JsonParseInterface extends com.ralsatec.global.oversea.JsonParseInterface {
}
