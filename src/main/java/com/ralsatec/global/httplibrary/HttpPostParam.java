/*
 * Immutable name/value pair with value semantics: equality, hashing and ordering all use both
 * fields, so it can serve as a key in hash-based and sorted collections.
 */
package com.ralsatec.global.httplibrary;

import java.io.Serializable;

public class HttpPostParam implements Serializable, Comparable {
    private static final long serialVersionUID = -8708108746980739212L;

    private String name;

    private String value;

    public HttpPostParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Orders by name, then by value when names are equal. A non-HttpPostParam argument throws
     * ClassCastException, and a null field throws NullPointerException.
     */
    public int compareTo(Object o) {
        HttpPostParam tmp = (HttpPostParam) o;
        int res = this.name.compareTo(tmp.name);
        return res == 0 ? this.value.compareTo(tmp.value) : res;
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof HttpPostParam) {
            HttpPostParam output = (HttpPostParam) obj;
            return this.name.equals(output.name) && this.value.equals(output.value);
        }
        return false;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Combines the two field hashes as 31*name+value, consistent with equals.
     */
    public int hashCode() {
        int tmp = this.name.hashCode();
        return 31 * tmp + this.value.hashCode();
    }

    public String toString() {
        return "HttpPostParam{name='" + this.name + "', value='" + this.value + "}";
    }
}
