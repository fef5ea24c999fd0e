/*
 * Turns a Request into an HttpResponse by configuring an HttpConnect from the request's method,
 * headers, parameters and URL, using timeouts held by the handler. A handler built from Builder
 * acts as a template: newCall copies its timeouts into a fresh handler bound to one request.
 * request() on that copy then performs the blocking call and follows at most one 301, 302 or 307
 * redirect.
 */
package com.ralsatec.global.httplibrary;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler {
	
	private int connectTimeout;

	private int readTimeout;

	private Request request;
	
	public HttpHandler newCall(Request req){
		HttpHandler client = new HttpHandler();
		client.connectTimeout = connectTimeout;
		client.readTimeout = readTimeout;
		client.request = req;
		return client;
	}
	
	public HttpResponse request() throws Exception{
		HttpConnect.Builder builder = new HttpConnect.Builder()
				.connectTimeout(connectTimeout)
				.readTimeout(readTimeout)
				.method(request.getMethod())
				.headers(request.getHeader()) //头信息在这里面
				.parameter(request.getParameter())
				.url(request.getUrl());

		HttpResponse rsp = builder
				.build()
				.doConnect();

		// 重定向：301、302、307
        if (rsp.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
                || rsp.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
				|| rsp.getResponseCode() == 307) {
			String location = rsp.getHeaders().getHeaderValue("Location");
			location = new URL(new URL(request.getUrl()), location).toString();
			request.setUrl(location); // 设置重定向地址
			rsp = builder.url(location).build().doConnect();
        }

        return rsp;
	}
	
	/**
	 * 获取连接超时
	 */
	public int setConnectTimeout() {
		return connectTimeout;
	}

	/**
	 * 获取读取超时
	 */
	public int setReadTimeout() {
		return readTimeout;
	}

	public HttpHandler() {
		this(new Builder());
	}

	HttpHandler(Builder builder) {
		connectTimeout = builder.connectTimeout;
		readTimeout = builder.readTimeout;
	}

	public static class Builder {

		int connectTimeout = 0;
		int readTimeout = 0;

		/**
		 * 设置连接超时时间
		 * @param millis 毫秒
		*/
		public Builder connectTimeout(final int millis) {
			connectTimeout = millis;
			return this;
		}

		/**
		 * 设置读取数据超时时间
		 */
		public Builder readTimeout(final int millis) {
			readTimeout = millis;
			return this;
		}

		/**
		 * 创建
		 */
		public HttpHandler build() {
			return new HttpHandler(this);
		}

	}

}
