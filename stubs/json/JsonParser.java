// Stand-in for fastjson's JSON.parse(String) (package json, renamed; no registry serves it): JSON text to a map, list,
// string, number or boolean; null for null or blank text, a runtime exception for bad JSON. Works through j2.a_2.
package json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import j2.a_2;

public class JsonParser {
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    public static Object parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        if (text.trim().startsWith("{")) {
            return a_2.f(text);
        }
        return GSON.fromJson(text, Object.class);
    }
}
