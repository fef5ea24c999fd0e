/*
 * Receives a deep-link intent whose URI carries an OAuth access token, passes the token on, then
 * closes. onCreate sets a transparent view, and it and onNewIntent both send any intent data to
 * startParseLoginData and then call end. end uses whetherCoolBoot to decide whether this activity
 * is effectively alone in the app's tasks. If it is, the package's launch activity is started so
 * the user lands in the app; otherwise the activity just finishes and shows what was beneath it.
 */
package com.ralsatec.global;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ralsatec.global.third.ThirdX;
import com.ralsatec.global.third.interfaces.OnLoginListener;

import java.util.List;

public class ThirdOAuthLoginActivity extends BaseActivity {

    private String loginAccessToken;
    private OnLoginListener mLoginListener;

    /**
     * Finishes on every branch so this activity never stays on the back stack. On a cold boot the
     * launch intent is started first so the app is not left with nothing on screen.
     */
    private void end() {
        if (whetherCoolBoot()) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                Log.d("hgsdk", "start launch activity");
                startActivity(launch);
                this.finish();
            } else {
                this.finish();
                Log.e("hgsdk", "Launch activity not found");
            }
        } else {
            Log.d("hgsdk", "finishDeepSActivity: ");
            this.finish();
        }
    }

    /**
     * Acts only when the URI scheme equals this app's package name and the host is "hgsdk"; a URI
     * with any other scheme or host is ignored.
     */
    private void startParseLoginData(Uri uri) {
        Log.d("hgsdk","ThirdOAuthLoginActivity startParseLoginData");
        // the query carries the access token, so it is left out of the log
        Log.d("hgsdk","ThirdOAuthLoginActivity uriStr = "+uri.buildUpon().clearQuery().fragment(null).build().toString());

        String host = uri.getHost();
        String scheme = uri.getScheme();

        // getQueryParameter returns null when the parameter is absent, and that null is still
        // forwarded to ThirdX.noticeLoginResult when the scheme and host match.
        String accessToken = uri.getQueryParameter("access_token");
        if (TextUtils.equals(scheme, this.getPackageName())
            && TextUtils.equals(host, "hgsdk")) {
            Log.d("hgsdk","accessToken received: "+!TextUtils.isEmpty(accessToken));
            ThirdX.noticeLoginResult(accessToken);
        }
    }


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A blank transparent view gives the activity content without drawing anything over the
        // screen during its short life.
        View view = new View(this);
        view.setBackgroundColor(Color.TRANSPARENT);
        this.setContentView(
                view,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        Intent indent = getIntent();
        Log.d("hgsdk","ThirdOAuthLoginActivity onCreate .");
        if (indent != null) {
            Log.d("hgsdk","ThirdOAuthLoginActivity onCreate intent != null.");
            Uri data = indent.getData();
            if (data != null) {
                Log.d("hgsdk","ThirdOAuthLoginActivity onCreate data != null.");
                startParseLoginData(data);
            }
        }
        // Runs even when there is no intent or no data, so the activity always closes.
        end();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("hgsdk","ThirdOAuthLoginActivity onNewIntent..start");
        if (intent != null) {
            Log.d("hgsdk","ThirdOAuthLoginActivity onNewIntent intent != null.");
            Uri data = intent.getData();
            if (data != null) {
                startParseLoginData(data);
            }
        }
        // A reused instance takes the same parse-then-finish path as onCreate.
        end();
    }

    /**
     * Returns false as soon as one task still has more than one activity after a base or top
     * activity from another package is discounted. It returns true otherwise, including when there
     * are no tasks or a call throws. Example: a task of 3 activities all from this package counts
     * 3, so the method returns false. A task of 2 whose top activity belongs to another package
     * counts 1, so the loop moves on.
     */
    public boolean whetherCoolBoot() {
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
                if (appTaskList != null && !appTaskList.isEmpty()) {
                    Log.d("hgsdk","appTasks: " + appTaskList.size());
                    for (ActivityManager.AppTask appTask : appTaskList) {
                        int activityCount = appTask.getTaskInfo().numActivities;
                        Log.d("hgsdk","activityCount0: " + activityCount);
                        ComponentName baseActivityName = appTask.getTaskInfo().baseActivity;
                        ComponentName topActivityName = appTask.getTaskInfo().topActivity;
                        Log.d("hgsdk","baseActivityName: " + baseActivityName);
                        Log.d("hgsdk","topActivityName: " + topActivityName);
                        if (topActivityName != null) {
                            Log.d("hgsdk","topPackageName: " + topActivityName.getPackageName());
                            Log.d("hgsdk","topClassName: " + topActivityName.getClassName());
                            if (!topActivityName.getPackageName().equals(getPackageName())) {
                                activityCount = activityCount - 1;
                            }
                        }
                        if (baseActivityName != null) {
                            String packageName = baseActivityName.getPackageName();
                            Log.d("hgsdk","basePackageName: " + packageName);
                            if (!packageName.equals(this.getPackageName())) {
                                activityCount = activityCount - 1;
                            }
                        }
                        Log.d("hgsdk","activityCount1: " + activityCount);
                        if (activityCount > 1) {
                            return false;
                        }
                    }
                } else {
                    Log.d("hgsdk", "appTasks is null or empty");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

}
