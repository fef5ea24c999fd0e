package app.json;

import java.lang.reflect.Type;

import serializer.SerializerContext;
import serializer.ValueSerializer;

import springfox.documentation.spring.web.json.Json;

public class JsonSerializer implements ValueSerializer {

    public final static JsonSerializer INSTANCE = new JsonSerializer();
    @Override
    public void write(SerializerContext s, Object object, Object fieldName, Type fieldType, int features) {
        // Casts to Json, so any other type throws ClassCastException, and writes value() as-is.
        s.getWriter().write(((Json)object).value());
    }
}
