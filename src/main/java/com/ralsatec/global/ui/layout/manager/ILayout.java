/*
 * Callbacks a screen layout receives in place of an Activity's own (resume, pause, back, results,
 * new intents, destroy), plus a finish flag that records whether the layout has been closed.
 */
package com.ralsatec.global.ui.layout.manager;

import android.content.Intent;
import android.view.View;

public interface ILayout {

    void show();

    View getContent();

    View getRootView();

    void onResume();

    void onPause();

    boolean onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void setFinish(boolean isFinish);

    boolean isFinishing();

    void finish();

    void showAfter();

    /**
     * 新Intent传入
     * @param intent
     */
    void onNewIntent(Intent intent);

    void onDestroy();
}
