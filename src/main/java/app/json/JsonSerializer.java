/*
 * fastjson serializer that writes a springfox Json's value() straight to the output, so
 * pre-rendered JSON is embedded as-is. The argument is cast to Json.
 */
package app.json;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import java.lang.reflect.Type;

import springfox.documentation.spring.web.json.Json;

public class JsonSerializer implements ObjectSerializer {

    /**
     * Stateless, so one shared instance is enough.
     */
    public final static JsonSerializer INSTANCE = new JsonSerializer();
    @Override
    public void write(JSONSerializer s, Object object, Object fieldName, Type fieldType, int features) {
        s.getWriter().write(((Json)object).value());
    }
}
