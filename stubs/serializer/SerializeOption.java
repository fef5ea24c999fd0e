// Stand-in for fastjson's SerializerFeature (package serializer, renamed; no registry serves it), the same thing as
// o2.h1_2. WriteMapNullValue: write map entries whose value is null.
package serializer;

public enum SerializeOption {
    WriteMapNullValue
}
