/*
 * Stores HTTP headers as a map from name to a list of values, used both for request headers and
 * for headers read from a response. Builder copies entries from a given map, but the value lists
 * are shared rather than copied, and the built object keeps the builder's own map.
 */
package com.ralsatec.global.httplibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpHeaders {

	private HashMap<String, List<String>> headers;

	HttpHeaders(Builder builder) {
		this.headers = builder.headers;
	}

	/**
	 * Appends to the existing list for the key, creating one when there is none; setHeader instead
	 * replaces all values with one.
	 */
	public void addHeader(String key, String value) {
		List<String> values = null;
		if (headers.containsKey(key)) {
			values = headers.get(key);
		}
		if (values == null) {
			values = new ArrayList<String>();
		}
		values.add(value);
		headers.put(key, values);

	}

	public void setHeader(String key, String value) {
		List<String> values = new ArrayList<String>();
		values.add(value);
		headers.put(key, values);
	}
	
	
	public List<String> getHeaderValues(String key){
		return headers.get(key);
	}
	
	/**
	 * Never returns null: a missing key or null list gives "", and values ["a","b"] give "a;b".
	 */
	public String getHeaderValue(String key) {
		StringBuilder sValue = new StringBuilder();
		if (headers != null) {
			if (headers.containsKey(key)) {
				if (headers.get(key) != null) {
					for (int index = 0; index < headers.get(key).size(); index++) {
						sValue.append(headers.get(key).get(index));
						if (index < headers.get(key).size() - 1) {
							sValue.append(";");
						}
					}
				}
			}
		}
		return sValue.toString();
	}

	public HashMap<String, List<String>> getHeaderMaps() {
		return this.headers;
	}
	
	
	public static class Builder {
		HashMap<String, List<String>> headers = new HashMap<String, List<String>>();

		public Builder header(Map<String, List<String>> params){

			Iterator<String> it = params.keySet().iterator();
			String key;
			while (it.hasNext()) {
				key = it.next();
				headers.put(key, params.get(key));
			}
			return this;
		}

		public HttpHeaders build() {
			return new HttpHeaders(this);
		}
	}

}
