// Stand-in for fastjson's SerializerFeature (com.alibaba.fastjson.serializer.SerializerFeature) under a renamed,
// obfuscated package (o2.h1_2), which no registry serves. WriteMapNullValue: write map entries whose value is null.
package o2;

public enum h1_2 {
    WriteMapNullValue
}
