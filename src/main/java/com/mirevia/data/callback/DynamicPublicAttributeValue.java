package com.mirevia.data.callback;

/**
 * Same as DynamicPublicAttribute, for callers that give the attributes as one JSON object string.
 */
public interface DynamicPublicAttributeValue {
    /**
     * Returns one JSON object as a string that holds the current attribute values.
     */
    String getDynamicProperties();
}
