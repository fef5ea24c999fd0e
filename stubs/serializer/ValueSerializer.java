// Stand-in for a renamed fastjson ObjectSerializer (package serializer, which no registry serves): writes one value.
package serializer;

import java.lang.reflect.Type;

public interface ValueSerializer {
    void write(SerializerContext context, Object object, Object fieldName, Type fieldType, int features);
}
