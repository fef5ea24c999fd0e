/*
 * Opens a URL or app deep link with an implicit VIEW intent from the given activity. It logs
 * instead of throwing when the URL is empty or no handler starts.
 */
package com.ralsatec.global.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class JumpAppUtils {

    private static final String TAG = "Jump_App_Utils";

    /**
     * 跳转已安装app
     * @param url 跳转地址 uri（action协议）
     */
    public  static void jump(Activity activity,String url){
        try {

            if ( url == null || url.isEmpty()){
                Log.d(TAG, "url is null or empty.");
                return;
            }
            Log.d(TAG, "url:" + url);

           jumpToApp(activity,url);
        } catch (Exception e) {
            Log.d(TAG, "jump url is error");
        }
    }

    // 如果安装对应的app.打开对于的网页
    private static void jumpToApp(Activity activity, String url) {
        try{
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            // With no package set, the system picks the handler; an exception when none exists is
            // caught and logged.
            activity.startActivity(intent);
        }catch (Exception e){
            Log.d(TAG, "jump to uri error");
            e.printStackTrace();
        }

    }


    // 如果安装对应的app.打开对于的网页
    private static void jumpToFacebook(Activity activity, String url) {
        // First tries a deep link that wraps url as an href parameter. If starting it throws, the
        // same intent is retried with the plain url, and a second failure is caught by the outer
        // block.
        try{
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            try {
               intent.setData(Uri.parse("fb://facewebmodal/f?href=" + url));
               activity.startActivity(intent);
            }catch (Exception e){
                Log.d(TAG, "special deal facebook url error");
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            }

        }catch (Exception e){
            Log.d(TAG, "jump to facebook error");
            e.printStackTrace();
        }

    }

}
