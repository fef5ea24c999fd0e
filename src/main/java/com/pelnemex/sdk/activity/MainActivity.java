package com.pelnemex.sdk.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Target of the push notifications: brings the game (the app's launcher screen) to the front and
 * closes itself.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        ComponentName self = new ComponentName(this, MainActivity.class);
        if (launch != null && !self.equals(launch.getComponent())) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launch.putExtras(getIntent());
            startActivity(launch);
        }
        finish();
    }
}
