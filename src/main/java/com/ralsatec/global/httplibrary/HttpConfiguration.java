/*
 * Holds the settings for the HTTP layer (context, cache directory, connect timeout and default
 * request headers) and is built through a fluent Builder. Builder methods change the builder and
 * return it for chaining. build() fills defaults and then copies the values into a new
 * HttpConfiguration. Its header map is a separate HashMap filled from the builder's, so later
 * header changes on the builder do not reach a configuration that was already built.
 */
package com.ralsatec.global.httplibrary;

import android.content.Context;

import com.ralsatec.global.utils.Asserts;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.StorageUtils;
import com.ralsatec.global.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Http配置
 *
 */
public final class HttpConfiguration {
	
	final Context mContext;

	/**
	 * 缓存地址
	 */
	final String cacheRootPath;

	/**
	 * 连接超时时间
	 */
	final int connectTimeout;

	/**
	 * 请求header
	 */
	final Map<String, String> headerMap = new HashMap<>();
	
	
	private HttpConfiguration(final Builder builder) {
		this.mContext = builder.mContext;
		this.connectTimeout = builder.connectTimeout;
		// A failure while copying headers is logged and swallowed, so build() still returns a
		// configuration instead of throwing.
		try{
			 this.headerMap.putAll(builder.headerMap);
		}catch (Throwable throwable){
			Logger.d("put header ex:"+throwable.toString());
		}
		this.cacheRootPath = builder.cacheRootPath;
	}
	
	
	public static class Builder {
		
		Context mContext;
		int connectTimeout;
		
		final Map<String, String> headerMap = new HashMap<>();
    	
    	String cacheRootPath;

		/**
		 * The context is required; Asserts.notNull is given the label mContext for its check.
		 */
		public Builder(Context context) {
			this.mContext = Asserts.notNull(context, "mContext");
		}

		private void initEmptyFieldsWithDefaultValues() {
			connectTimeout = 10 * 1000;
			// Only a null or empty path is replaced, giving the app cache directory with a
			// trailing separator so file names can be appended directly.
			if (StringUtils.isEmpty(cacheRootPath)) {
				cacheRootPath = StorageUtils.getCacheDirectory(mContext) + File.separator;
			}
		}

		public HttpConfiguration build() {
			initEmptyFieldsWithDefaultValues();
			return new HttpConfiguration(this);
		}

		/**
		 * 设置超时时间
		 * @param millis
		 * @return
		 */
		public Builder connectTimeout(int millis) {
			connectTimeout = millis;
			return this;
		}

		/**
		 * 新增header
		 * @param k
		 * @param v
		 * @return
		 */
		public Builder addHttpHeader(String k, String v){
			headerMap.put(k, v);
			return this;
		}

		/**
		 * 删除header
		 * @param k
		 * @return
		 */
		public Builder removeHttpHeader(String k){
			headerMap.remove(k);
			return this;
		}

		/**
		 * 清空header
		 * @return
		 */
		public Builder clearHeader(){
			headerMap.clear();
			return this;
		}

		/**
		 * 设置缓存路径
		 * @param cacheRootPath
		 * @return
		 */
		public Builder diskCache(String cacheRootPath) {
			this.cacheRootPath = cacheRootPath;
			return this;
		}
		
	}


}
