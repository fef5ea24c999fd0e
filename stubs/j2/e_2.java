// Stand-in for fastjson's JSONObject (com.alibaba.fastjson.JSONObject) under a renamed, obfuscated package (j2.e_2),
// which no registry serves: an ordered String-to-value map; r = fluentPut, c = toJSONString (null values left out).
package j2;

import java.util.LinkedHashMap;

public class e_2 extends LinkedHashMap<String, Object> {

    public e_2 r(String key, Object value) {
        put(key, value);
        return this;
    }

    public String c() {
        return a_2.p(this);
    }
}
