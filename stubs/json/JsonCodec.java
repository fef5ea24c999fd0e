// Stand-in for fastjson's JSON facade (package json, renamed; no registry serves it): toJSONString(Object, features)
// and parseObject(String) as a map. The same thing as j2.a_2, which does the work.
package json;

import java.util.Map;

import j2.a_2;
import o2.h1_2;
import serializer.SerializeOption;

public class JsonCodec {

    public static String toJsonString(Object object, SerializeOption... options) {
        h1_2[] features = new h1_2[options == null ? 0 : options.length];
        for (int i = 0; i < features.length; i++) {
            features[i] = h1_2.valueOf(options[i].name());
        }
        return a_2.p(object, features);
    }

    public static Map<String, Object> parseMap(String text) {
        return a_2.f(text);
    }
}
