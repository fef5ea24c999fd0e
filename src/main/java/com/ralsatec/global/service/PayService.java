/*
 * Retries payment notifications that are kept in local config. serialFeedback turns an order and
 * its pay result into JSON with serverId, roleId and a data object. getRecord reads the entries
 * stored under the "f.b." prefix and decrypts them. checkFeedback starts a one-thread scheduled
 * task that runs tryFeedback every 30 minutes, posting each record's data fields to the
 * NOTIFY_ORDER URL and removing the stored entry on success. The instance, executor and started
 * flag are static and shared, and recycle resets all three.
 */
package com.ralsatec.global.service;

import android.content.Context;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.EncryptUtil;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.MD5Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PayService {

	/**
	 * Prefix for stored record keys and for the getConfig lookup; it is also the base of
	 * KEY_ENCRYPT.
	 */
	public static String KEY_FEED_BACK_TYPE = "f.b.";
	public static String KEY_ENCRYPT = KEY_FEED_BACK_TYPE + "fu";

	private static final String TAG = PayService.class.getName();
	private static PayService mInstance;
	/**
	 * Set by checkFeedback and cleared by recycle, so the task is scheduled at most once per
	 * cycle.
	 */
	private static boolean hasStart = false;
	private static ScheduledExecutorService executor = Executors
			.newScheduledThreadPool(1);

	/**
	 * Period in seconds: 30 * 60 = 1800.
	 */
	private static final int PERIOD = 30 * 60;

	private Context mContext;

	private PayService(Context context) {
		mContext = context;
	}

	private void feedback4Serial(String serializedData)
			throws JSONException, ClassNotFoundException {
		Logger.d(TAG, "feedback4Serial json:" + serializedData);
		JSONObject json = new JSONObject(serializedData);
		final String roleId = json.optString("roleId", null);
		final String serverId = json.optString("serverId", null);
		// A record is sent only when both roleId and serverId are present.
		if (roleId != null && serverId != null) {
			
			// Throws JSONException when "data" is missing; tryFeedback catches it for that record.
			JSONObject data = json.getJSONObject("data");
			
			HashMap<String, String> map = new HashMap<>();
			HashMap<String, Object> params = new HashMap<String, Object>();
			
			Iterator<String> it = data.keys();
	        while(it.hasNext()){// 遍历JSONObject
	            String key = it.next();
	            // Both maps get the same pairs: params is posted, and map serves the hgOrderNum
	            // lookup in onSuccess.
	            map.put(key, data.getString(key));
	            params.put(key, data.getString(key));
	        }
	        
			ConnectionUtils.doAsyncPostRequest(mContext,
					URLConstants.URL.NOTIFY_ORDER.url(), params,
					new ResponseHandler<Result>() {
						
						@Override
						public Result getResponseResultObject() {
							return new Result();
						}
						
						@Override
						public void onSuccess(Result data, boolean result) {
							// Any onSuccess removes the record, whatever data.getCode() holds. The
							// key is rebuilt from hgOrderNum, so only an entry stored under
							// getKey(hgOrderNum) is deleted.
							Logger.d("",
									"tryFeedback NotifyOrder onSuccess code="
											+ data.getCode() + ", msg="
											+ data.getMsg());
							// remove
							ConfigUtil.removeConfigFromSharedPreferences(
									mContext,
									getKey(map.get("hgOrderNum")));
						}

						@Override
						public void onFailure(int code, java.lang.String msg) {
							// Only logs, so the record stays and is sent again on the next run.
							Logger.d("",
									"tryFeedback NotifyOrder onFailure code="
											+ code + ", err=" + msg);
						}
					});
		}
	}

	/**
	 * The context from the first call is kept; contexts passed later are ignored until recycle.
	 */
	public static PayService getInstance(Context mContext) {
		if (mInstance == null) {
			synchronized (PayService.class) {
				if (mInstance == null) {
					mInstance = new PayService(mContext);
				}
			}
		}
		return mInstance;
	}

	public static String getKey(String originKey) {
		// getKey("123") gives "f.b." followed by the MD5 hex digest of "123".
		return KEY_FEED_BACK_TYPE + MD5Utils.hexdigest(originKey);
	}

	private HashMap<String, String> getRecord() {
		Map<String, ?> reduceVal = ConfigUtil.getConfig(mContext,
				KEY_FEED_BACK_TYPE);

		if (reduceVal != null && reduceVal.size() > 0) {
			HashMap<String, String> map = new HashMap<>();
			// decrypt
			String encryptKey;
			Object encryptValObj;

			String encryptVal;
			String key;

			for (Iterator<String> it = reduceVal.keySet().iterator(); it
					.hasNext();) {
				encryptKey = it.next();
				encryptValObj = reduceVal.get(encryptKey);
				encryptVal = encryptValObj == null ? null : encryptValObj
						.toString();
				// decrypt: the layouts store EncryptUtil.encrypt(json, KEY_ENCRYPT) through
				// ConfigUtil, which encrypts once more under the entry's own key
				key = encryptVal == null ? null : EncryptUtil.decrypt(
						ConfigUtil.readConfigFromSharedPreferences(mContext, encryptKey), KEY_ENCRYPT);

				// Entries that decrypt to null are dropped.
				if (key != null) {
					map.put(encryptKey, key);
				}
			}
			// Returns null rather than an empty map when nothing decrypts.
			return map.size() > 0 ? map : null;
		}
		return null;
	}

	/**
	 * Shuts the shared executor down and replaces it, so a later checkFeedback on a new instance
	 * starts again.
	 */
	public static void recycle() {
		hasStart = false;
		// shutdown cancels the pending periodic runs of the old executor.
		executor.shutdown();
		executor = Executors.newScheduledThreadPool(1);
		// The next getInstance builds a new instance with whatever context it is given.
		mInstance = null;
	}

	public static String serialFeedback(OrderInfo order, PayResult payResult) {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("status", payResult.getStatus());
			data.put("signature", payResult.getSignature());
			data.put("data", payResult.getData());
			data.put("amount", payResult.getAmount());
			data.put("currency", payResult.getCurrency());
			data.put("hgOrderNum", payResult.getHgOrderNum());
			data.put("orderId", payResult.getOrderId());
			json.put("serverId", order.getServerId());
			json.put("roleId", order.getRoleId());
			json.put("data", data);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only when a put throws JSONException.
		return null;
	}

	private void tryFeedback() {
		Logger.d(TAG, "tryFeedback");
		HashMap<String, String> map = getRecord();
		if (map == null || map.size() < 1) {
			return;
		}

		Set<String> set = map.keySet();
		for (Iterator<String> it = set.iterator(); it.hasNext();) {
			String hFubao = it.next();
			Logger.d("tryFeedback key:"+hFubao);
			try {
				// A failing record is caught, and the loop goes on to the rest. Other exceptions
				// escape run, and ScheduledExecutorService then suppresses all later runs.
				feedback4Serial(map.get(hFubao));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public void checkFeedback() {
		Logger.d(TAG, "checkFeedback");
		if (hasStart) {
			Logger.d(TAG, "Task Already start");
			return;
		}
		hasStart = true;
		// Initial delay 0: the first attempt runs at once on the executor thread, then every
		// PERIOD seconds.
		executor.scheduleAtFixedRate(new Runnable() {
			public void run() {
				tryFeedback();
			}
		}, 0, PERIOD, TimeUnit.SECONDS);
	}
}
