/*
 * Performs one blocking HTTP or HTTPS request with HttpURLConnection and collects the status code,
 * headers and fully read body. Builder validates the URL, picks plain or TLS from its scheme,
 * appends GET parameters to the URL and fills default timeouts. doConnect then runs the matching
 * private routine, which stores its results in instance fields that doConnect packs into an
 * HttpResponse. Both routines send headers and POST form bodies the same way and close the
 * connection and streams in finally blocks. For HTTPS, a host name is accepted only if it belongs
 * to the server list kept by HttpUtils.
 */
package com.ralsatec.global.httplibrary;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpConnect {

	private String url;
	private String method;
	private HttpHeaders headers;
	private int connectTimeout;
	private int readTimeCout;
	private boolean isHttps;
	private HttpParam parameter;
	private int responseCode;
	private HttpHeaders responseHeader;
	private InputStream responseStream;
	private byte[] responseStreamByte;

	HttpConnect(Builder builder) {
		this.url = builder.url;
		this.method = builder.method;
		this.parameter = builder.parameter;
		this.connectTimeout = builder.connectTimeout;
		this.readTimeCout = builder.readTimeout;
		this.isHttps = builder.isHttps;
		this.headers = builder.headers;
	}

	private void doHttpConnect() throws Exception{
		URL u = null;
		HttpURLConnection connect = null;
		OutputStream output = null;
		try {
			u = new URL(url);
			connect = (HttpURLConnection) u.openConnection();
			connect.setConnectTimeout(connectTimeout);
			connect.setReadTimeout(readTimeCout);

			// Header names come from the key set, while getHeaderValue joins a multi-valued header
			// with ';', so each header is sent once as a single combined value.
			if (headers != null && headers.getHeaderMaps() != null) {
				for (String key : headers.getHeaderMaps().keySet()) {
					String value = this.headers.getHeaderValue(key);
					connect.setRequestProperty(key, value);
				}
			}

			// The method string is compared without regard to case but always sent in upper case.
			// Any other method is rejected after the connection object is opened but before any
			// data is sent.
			if (method.equalsIgnoreCase(HttpConst.MethodPost)) {
				connect.setRequestMethod(HttpConst.MethodPost);
				connect.setRequestProperty(HttpConst.HeaderContentType, HttpConst.ContentTypeForm);

				connect.setDoInput(true);
				connect.setDoOutput(true);
				connect.setUseCaches(false);

				// The body and its Content-Length are written only when there is at least one
				// parameter; a POST with no parameters sends no body.
				if (parameter != null && parameter.getParameters() != null && parameter.getParameters().size() > 0) {
					byte[] dataContent = parameter.toString().getBytes("UTF-8");
					connect.setRequestProperty(HttpConst.HeaderContentLength, Integer.toString(dataContent.length));
					output = connect.getOutputStream();
					output.write(dataContent);
					output.flush();
				}
			} else if (method.equalsIgnoreCase(HttpConst.MethodGet)) {
				connect.setRequestMethod(HttpConst.MethodGet);
			} else {
				throw new IllegalArgumentException("unsupported http method:" + method);
			}

			responseCode = connect.getResponseCode();
			// HttpURLConnection.getInputStream throws for error statuses such as 404 or 500. Those
			// responses therefore end in an exception from doConnect rather than an HttpResponse
			// carrying that code.
			responseStream = connect.getInputStream();
			responseHeader = new HttpHeaders.Builder().header(connect.getHeaderFields()).build();

			// The stream is wrapped for decompression only when the server labels the body gzip,
			// so in that case responseStreamByte holds the decoded bytes.
			if (responseStream != null && "gzip".equals(connect.getContentEncoding())) {
				responseStream = new GZIPInputStream(responseStream);
			}

			responseStreamByte = InputStreamUtils.InputStreamToByte(responseStream);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (connect != null)
					connect.disconnect();
			} catch (Exception e) {
			}

			try {
				if (output != null)
					output.close();
			} catch (Exception e) {
			}
			try {
				if (responseStream != null)
					responseStream.close();
			} catch (Exception e) {
			}
		}
	}

	private void doHttpsConnect() throws Exception {
		URL u = null;
		HttpsURLConnection connect = null;
		OutputStream output = null;
		try {
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, null, null);

			u = new URL(url);
			connect = (HttpsURLConnection) u.openConnection();
			connect.setSSLSocketFactory(sslContext.getSocketFactory());
			connect.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

			// 仅信任服务器列表中出现的域名
			final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			connect.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					if (TextUtils.isEmpty(hostname)) {
						return false;
					}
					// The list is read on every verification, so changes to the HttpUtils server
					// list apply to the next connection; a null or empty list rejects every host.
					List<ServerInfo> huServerInfoList = HttpUtils.getInstance().getHuServerListV2();
					if (huServerInfoList == null || huServerInfoList.isEmpty()) {
						return false;
					}
					for (ServerInfo serverInfo : huServerInfoList) {
						// The hostname must be the host of a listed URL.
						if (hostname.equalsIgnoreCase(DomainHandle.getHostFromUrl(serverInfo.getUrlString()))) {
							// Matching a listed host is necessary but not sufficient: the
							// platform's default verifier must still accept the certificate for
							// that name.
							return defaultHostnameVerifier.verify(hostname, session);
						}
					}
					return false;
				}
			});

			connect.setConnectTimeout(connectTimeout);
			connect.setReadTimeout(readTimeCout);

			if (headers != null && headers.getHeaderMaps() != null) {
				for (String key : headers.getHeaderMaps().keySet()) {
					String value = this.headers.getHeaderValue(key);
					connect.setRequestProperty(key, value);
				}
			}

			if (method.equalsIgnoreCase(HttpConst.MethodPost)) {
				connect.setRequestMethod(HttpConst.MethodPost);
				connect.setRequestProperty(HttpConst.HeaderContentType, HttpConst.ContentTypeForm);

				connect.setDoInput(true);
				connect.setDoOutput(true);
				connect.setUseCaches(false);

				if (parameter.getParameters().size() > 0) {
					byte[] dataContent = parameter.toString().getBytes("UTF-8");
					connect.setRequestProperty(HttpConst.HeaderContentLength, Integer.toString(dataContent.length));
					output = connect.getOutputStream();
					output.write(dataContent);
					output.flush();
				}
			} else if (method.equalsIgnoreCase(HttpConst.MethodGet)) {
				connect.setRequestMethod(HttpConst.MethodGet);
			} else {
				throw new IllegalArgumentException("unsupported http method:" + method);
			}

			responseCode = connect.getResponseCode();
			responseStream = connect.getInputStream();
			responseHeader = new HttpHeaders.Builder().header(connect.getHeaderFields()).build();

			if (responseStream != null && "gzip".equals(connect.getContentEncoding())) {
				responseStream = new GZIPInputStream(responseStream);
			}

			responseStreamByte = InputStreamUtils.InputStreamToByte(responseStream);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (connect != null)
					connect.disconnect();
			} catch (Exception e) {
			}

			try {
				if (output != null)
					output.close();
			} catch (Exception e) {
			}
			try {
				if (responseStream != null)
					responseStream.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Blocks until the body is read, so it cannot run on Android's main thread. Each call opens a
	 * new connection and overwrites the stored results of any earlier call.
	 */
	public HttpResponse doConnect() throws Exception {
		if (isHttps) {
			doHttpsConnect();
		} else {
			doHttpConnect();
		}

		return new HttpResponse.Builder().code(responseCode).responseStream(responseStreamByte)
				.header(responseHeader).build();
	}

	public static class Builder {

		String url;
		HttpHeaders headers;
		boolean isHttps;
		String method;
		int connectTimeout;
		int readTimeout;
		HttpParam parameter;

		private boolean checkUrlProtocol() {
			if (url.regionMatches(true, 0, "http:", 0, 5)) {
				isHttps = false;
				return true;
			} else if (url.regionMatches(true, 0, "https:", 0, 6)) {
				isHttps = true;
				return true;
			} else return false;
		}

		private void prepareGetParameterUrl() {
			if (parameter == null || parameter.getParameters().size() <= 0) return;
			if (url.contains("=")) {
				url = url + "&";
			} else {
				url = url + "?";
			}
			url = url + parameter.toString();
		}

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		public Builder headers(HttpHeaders headers) {
			this.headers = headers;
			return this;
		}

		public Builder connectTimeout(int connectTimeout) {
			this.connectTimeout = connectTimeout;
			return this;
		}

		public Builder readTimeout(int readTimeout) {
			this.readTimeout = readTimeout;
			return this;
		}

		public Builder method(String method) {
			this.method = method;
			return this;
		}

		/**
		 * Checks run in order: empty URL, unknown scheme, then method, which must already be set
		 * because it is dereferenced here. Timeouts of zero or below become 8 s for connect and 12
		 * s for read, which is what an HttpHandler with its default of 0 ends up using.
		 */
		public HttpConnect build() {
			if (TextUtils.isEmpty(url)) {
				throw new IllegalArgumentException("url不能为空");
			}
			if (!checkUrlProtocol()) {
				throw new IllegalArgumentException("url不合法:" + url);
			}
			if (method.equalsIgnoreCase(HttpConst.MethodGet)) {
				prepareGetParameterUrl();
			}
			if (connectTimeout <= 0) {
				connectTimeout = 8 * 1000;
			}

			if (readTimeout <= 0) {
				readTimeout = 12 * 1000;
			}

			return new HttpConnect(this);
		}

		public Builder parameter(HttpParam parameter) {
			this.parameter = parameter;
			return this;
		}
	}

}
