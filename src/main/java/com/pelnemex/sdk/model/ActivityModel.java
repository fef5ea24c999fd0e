/*
 * Fetches activity URLs and award notices over HTTP and forwards the results to every registered
 * callback. Activity URL fetches keep at most one call in flight: a new fetch cancels the previous
 * one, and the runningCall field lets late callbacks from superseded calls be ignored. Notice
 * fetches are not tracked and can overlap.
 */
package com.pelnemex.sdk.model;

import com.misaza.time.wallet.basiclib.http.HttpHelper;
import com.misaza.time.wallet.heromvp.model.BaseModel;
import com.pelnemex.sdk.contract.ActivityContract;
import com.pelnemex.sdk.http.JsonCallback;
import com.pelnemex.sdk.http.bean.ActivityUrl;
import com.pelnemex.sdk.http.request.ActivityRequest;
import com.pelnemex.sdk.http.request.AwardNotifyRequest;
import com.pelnemex.sdk.http.response.ActivityUrlResponse;
import com.pelnemex.sdk.http.response.AwardNotifyResponse;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ActivityModel extends BaseModel<ActivityContract.Model.CallBack>
		implements ActivityContract.Model {

	private Call runningCall;

	public void getActivityUrl(int openActivity) {
		// Cancel any previous activity call so that only the newest request's result reaches the
		// callbacks.
		if (runningCall != null && !runningCall.isCanceled()) {
			runningCall.cancel();
		}
		runningCall = HttpHelper.getInstance().newCall(new ActivityRequest(openActivity));
		runningCall.enqueue(new JsonCallback<ActivityUrlResponse>(ActivityUrlResponse.class) {
			@Override
			public void onSuccess(ActivityUrlResponse activityUrlResponse, Response response, Call call) {
				// Drop results from a cancelled or superseded call; otherwise an older response
				// could overwrite a newer one.
				if (call.isCanceled() || ActivityModel.this.runningCall != call) {
					return;
				}
				// Clear the field so the next fetch has no finished call to cancel.
				runningCall = null;
				if (activityUrlResponse.isSuccess()) {
					handleAfterResponse(activityUrlResponse.getData());
				} else {
					handleAfterResponse(null);
				}
			}

			@Override
			public void onFailure(Exception e, Call call) {
				if (call.isCanceled() || ActivityModel.this.runningCall != call) {
					return;
				}
				runningCall = null;

				for (ActivityContract.Model.CallBack callback : getCallBacks()) {
					callback.onRequestFailed();
				}
			}
		});
	}

	public void getNotification() {
		HttpHelper.getInstance().newCall(new AwardNotifyRequest())
				.enqueue(new JsonCallback<AwardNotifyResponse>(AwardNotifyResponse.class) {
					@Override
					public void onSuccess(AwardNotifyResponse activityUrlResponse, Response response, Call call) {
						// A non-success notice response is silently ignored, unlike activity
						// fetches, which report null.
						if (activityUrlResponse.isSuccess()) {
							for (ActivityContract.Model.CallBack callback : getCallBacks()) {
								callback.onNotice(activityUrlResponse.getData());
							}
						}
					}

					@Override
					public void onFailure(Exception e, Call call) {
						for (ActivityContract.Model.CallBack callback : getCallBacks()) {
							callback.onRequestFailed();
						}
					}
				});
	}

	void handleAfterResponse(List<ActivityUrl> result) {
		// An empty list becomes null, so callbacks see null both for a non-success response and
		// for no activities.
		if (result == null || result.isEmpty()) {
			result = null;
		}
		for (ActivityContract.Model.CallBack callback : getCallBacks()) {
			callback.onActivityUrls(result);
		}
	}

}
