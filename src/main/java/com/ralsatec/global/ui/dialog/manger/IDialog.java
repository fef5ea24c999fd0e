/*
 * A dialog-backed screen that takes Activity-style callbacks from its host. These cover new
 * intents, results, permission results, configuration changes, pause, resume and destroy. It also
 * has calls for showing, finishing and getting its views.
 */
package com.ralsatec.global.ui.dialog.manger;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

public interface IDialog {

    void setFinish(boolean finish);
    
    void finish();
    
    boolean isFinishing();
    
    void show();
    
    void showAfter();
    
    View getContent();
    
    View getRootView();
    
    void onNewIntent(Intent intent);
    
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
    
    void onPause();
    
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void onResume();
}
