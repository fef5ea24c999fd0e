// Stand-in for a renamed fastjson JSONSerializer (package serializer, which no registry serves): the text written so far.
package serializer;

import java.io.StringWriter;

public class SerializerContext {
    private final StringWriter writer = new StringWriter();

    public StringWriter getWriter() {
        return writer;
    }

    @Override
    public String toString() {
        return writer.toString();
    }
}
