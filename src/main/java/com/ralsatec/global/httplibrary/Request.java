/*
 * Describes one HTTP call (URL, method, parameters and headers), assembled by Builder and handed
 * to HttpHandler. It stays mutable after build through its setters, and the Builder's header
 * object is passed by reference into the Request.
 */
package com.ralsatec.global.httplibrary;

public class Request {

    private String url;
    private String method;
    private HttpParam parameter;
    private HttpHeaders header;

    Request(Builder builder) {

        this.url = builder.url;
        this.method = builder.method;
        this.parameter = builder.parameter;
        this.header = builder.header;
    }

    public HttpHeaders getHeader() {
        return this.header;
    }

    public String getMethod() {
        return this.method;
    }

    public HttpParam getParameter() {
        return this.parameter;
    }

    public String getUrl() {
        return this.url;
    }

    public void setHeader(HttpHeaders header) {
        this.header = header;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setParameter(HttpParam params) {
        this.parameter = params;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static class Builder {
        String url;
        /**
         * The method defaults to GET until post() is called.
         */
        String method = "GET";
        HttpParam parameter;
        HttpHeaders header;

        /**
         * Headers are created up front so addHeader and header can be used immediately.
         */
        public Builder() {
            this.header = new HttpHeaders.Builder().build();
        }

        public Builder addHeader(String name, String value) {
            this.header.addHeader(name, value);
            return this;
        }

        public Request build() {

            // The URL is the only required field: a null URL throws IllegalStateException, while a
            // missing parameter object is allowed.
            if (this.url == null) {
                throw new IllegalStateException("url == null");
            } else {
                return new Request(this);
            }
        }

        public Builder get() {
            this.method = "GET";
            return this;
        }

        /**
         * Delegates to setHeader, whereas addHeader delegates to addHeader on the same HttpHeaders
         * object.
         */
        public Builder header(String name, String value) {
            this.header.setHeader(name, value);
            return this;
        }

        public Builder parameter(HttpParam parameter) {
            this.parameter = parameter;
            return this;
        }

        public Builder post() {
            this.method = "POST";
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }
    }
}
