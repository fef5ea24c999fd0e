// Stand-in for springfox's springfox.documentation.spring.web.json.Json (io.springfox:springfox-spring-web, whose
// real jar drags in Spring): a raw JSON text.
package springfox.documentation.spring.web.json;

public class Json {
    private final String value;

    public Json(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
