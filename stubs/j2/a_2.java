// Stand-in for fastjson's JSON facade (com.alibaba.fastjson.JSON) under a renamed, obfuscated package (j2.a_2), which no
// registry serves. Built on gson: g = parseObject(String, Class) (keys matched to fields ignoring case and '_', as
// fastjson's smart match does), f = parseObject(String) as a map, p = toJSONString(Object, SerializerFeature...).
package j2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import o2.h1_2;

public class a_2 {
    private static final Gson GSON = builder().create();
    private static final Gson GSON_NULLS = builder().serializeNulls().create();

    private static GsonBuilder builder() {
        return new GsonBuilder()
                .disableHtmlEscaping()
                .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE);
    }

    /**
     * JSON text to an object of the class; null for null or blank text, a runtime exception for bad JSON.
     */
    public static <T> T g(String text, Class<T> clazz) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        JsonElement tree = com.google.gson.JsonParser.parseString(text);
        if (tree.isJsonObject()) {
            tree = matchFieldNames(tree.getAsJsonObject(), clazz);
        }
        return GSON.fromJson(tree, clazz);
    }

    /**
     * JSON object text to a map (integers as Long, decimals as Double); null for null or blank text.
     */
    public static Map<String, Object> f(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        return GSON.fromJson(text, e_2.class);
    }

    /**
     * Object to JSON text. Null map values are left out unless WriteMapNullValue is given.
     */
    public static String p(Object object, h1_2... features) {
        boolean writeNulls = features != null && Arrays.asList(features).contains(h1_2.WriteMapNullValue);
        return (writeNulls ? GSON_NULLS : GSON).toJson(object);
    }

    /**
     * Renames keys such as "packet_log_bytes" to the field they mean ("packetLogBytes").
     */
    private static JsonObject matchFieldNames(JsonObject source, Class<?> clazz) {
        Map<String, String> fields = new HashMap<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                fields.putIfAbsent(normalize(field.getName()), field.getName());
            }
        }
        JsonObject target = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
            String name = fields.get(normalize(entry.getKey()));
            target.add(name != null ? name : entry.getKey(), entry.getValue());
        }
        return target;
    }

    private static String normalize(String name) {
        return name.replace("_", "").replace("-", "").toLowerCase(Locale.ROOT);
    }
}
