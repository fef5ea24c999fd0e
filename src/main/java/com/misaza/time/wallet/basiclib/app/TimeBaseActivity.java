/*
 * Gives the app's MVP activities a shared layer of helpers on top of TimeMvpActivity. onCreate
 * creates a CustomDialogUtils for this activity and sets the status bar mode. Every dialog wrapper
 * delegates to that helper, so these wrappers can be used only after onCreate. Status bar and
 * toolbar colouring branch on API level. The keyboard listener infers keyboard visibility from the
 * window's visible frame. The start helpers wrap a class or an action name, plus optional extras,
 * into an Intent. Subclasses supply bindViews, init and setListener.
 */
package com.misaza.time.wallet.basiclib.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.misaza.time.wallet.basiclib.util.CustomDialogUtils;
import com.misaza.time.wallet.basiclib.util.StatusBarUtils;
import com.misaza.time.wallet.heromvp.presenter.Presenter;
import com.misaza.time.wallet.heromvp.view.TimeMvpActivity;

public abstract class TimeBaseActivity<P extends Presenter> extends TimeMvpActivity<P> {
  /**
   * Stays null unless a subclass assigns it; the toolbar colour setters check for null and do
   * nothing in that case.
   */
  protected Toolbar toolbar;
  protected View divLine;
  /**
   * Holds only the dialog from the most recent showProgressDialog call; an earlier dialog can no
   * longer be reached through this field.
   */
  protected ProgressDialog progress;
  /**
   * Created in onCreate and null before it, so the dialog wrappers below need onCreate to have
   * run.
   */
  protected CustomDialogUtils customDialogUtils;

  @Override
  protected void onPause() {
    super.onPause();
  }

  protected abstract void bindViews();

  protected void dismissProgressDialog() {
    if (progress != null) {
      progress.dismiss();
    }
  }

  @Override
  public void finish() {
    super.finish();
  }

  public Toolbar getToolbar() {
    return toolbar;
  }

  protected abstract void init();

  /**
   * Hook that onBackPressed runs before the default back handling; it is empty here, so subclasses
   * can add work without overriding onBackPressed.
   */
  protected void onBack() {
  }

  @Override
  public void onBackPressed() {
    onBack();
    // If the framework's back handling throws IllegalStateException, the activity is finished
    // directly so the back press still closes it.
    try {
      super.onBackPressed();
    } catch (IllegalStateException e) {
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    customDialogUtils = new CustomDialogUtils(this);
    // Passes true to StatusBarUtils.setStatusBarMode for every activity built on this class.
    StatusBarUtils.setStatusBarMode(this, true);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * Registers a global-layout listener on the window's content view and reports only changes in
   * keyboard visibility. The listener stays registered for the life of the view tree, and calling
   * this again adds a second, independent listener.
   */
  public final void setKeyboardListener(final KeyboardStateListener listener) {
    final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
    contentView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          // Reused on every layout pass to receive the visible frame, so no Rect is allocated per
          // pass.
          private final Rect visibleFrame = new Rect();
          // Starts false, so the first callback fires only when the keyboard is first seen as
          // open.
          private boolean keyboardVisible;

          @Override
          public void onGlobalLayout() {
            contentView.getWindowVisibleDisplayFrame(visibleFrame);
            // Root view height minus the visible frame height is the part of the window hidden by
            // system UI or the keyboard. For example, a root of 2000 with a visible frame from 80
            // to 1200 gives 2000 - 1120 = 880.
            int height = contentView.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame
                .top);
            // The keyboard counts as open when the hidden height exceeds navigation bar + status
            // bar + 50 pixels. With a 120 navigation bar and an 80 status bar the cut-off is 250,
            // so 880 means open. A closed frame from 80 to 1880 gives 200, which means closed.
            boolean visible = height > getNavigationBarHeight() + 50 + getStatusBarHeight();

            // Layout passes that repeat the current state are dropped, so the listener sees only
            // open/closed transitions, each with the hidden height at that moment.
            if (visible == keyboardVisible) {
              return;
            }

            keyboardVisible = visible;
            listener.onKeyboardVisibilityChanged(visible, height);
          }
        });
  }

  protected abstract void setListener();

  /**
   * Lollipop and later colour the status bar through the window, which needs
   * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. KitKat goes through StatusBarUtils, and older versions
   * leave the status bar unchanged.
   */
  protected void setStatusStyleColor(int color) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(color);

    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      StatusBarUtils.setStatusBarColor(this, color, 0f);
    }
  }

  /**
   * Uses the same branching as setStatusStyleColor, but first resolves a colour resource id
   * through getResources().getColor.
   */
  protected void setStatusStyleResource(int resource) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(getResources().getColor(resource));

    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      StatusBarUtils.setStatusBarColor(this, getResources().getColor(resource), 0f);
    }
  }

  public void setStatusbarColor(int color) {
    setStatusStyleColor(color);
  }

  public void setStatusbarResource(int id) {
    setStatusStyleResource(id);
  }

  public void setToolbarColor(int color) {
    if (toolbar != null) {
      toolbar.setBackgroundColor(color);
    }
  }

  public void setToolbarResource(int id) {
    if (toolbar != null) {
      toolbar.setBackgroundResource(id);
    }
  }

  /**
   * Acts only from KitKat up to, but not including, Lollipop; on any other version the call does
   * nothing.
   */
  protected void setTranslucentStatus(boolean on) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      Window win = getWindow();
      WindowManager.LayoutParams winParams = win.getAttributes();
      final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
      if (on) {
        // The changed flags take effect only when setAttributes writes the attributes back below.
        winParams.flags |= bits;
      } else {
        winParams.flags &= ~bits;
      }
      win.setAttributes(winParams);
    }
  }

  public Dialog showAlertDialog(CharSequence title, CharSequence message) {
    return customDialogUtils.showAlertDialog(title, message);
  }

  protected Dialog showAlertDialog(CharSequence title, CharSequence message, int icon,
      CharSequence positiveText, DialogInterface.OnClickListener onPositiveClick, CharSequence
      negativeText, DialogInterface.OnClickListener onNegativeClick) {
    return customDialogUtils
        .showAlertDialog(title, message, icon, positiveText, onPositiveClick, negativeText,
            onNegativeClick);
  }

  public Dialog showAlertDialog(CharSequence title, CharSequence message, CharSequence
      positiveText, DialogInterface.OnClickListener onPositiveClick) {
    return customDialogUtils
        .showAlertDialog(title, message, positiveText, onPositiveClick);
  }

  public Dialog showAlertDialog(CharSequence title, CharSequence message, CharSequence
      positiveText, DialogInterface.OnClickListener onPositiveClick, CharSequence negativeText,
      DialogInterface.OnClickListener onNegativeClick) {
    return customDialogUtils
        .showAlertDialog(title, message, positiveText, onPositiveClick, negativeText,
            onNegativeClick);
  }

  public Dialog showAlertDialog(CharSequence title, CharSequence message, CharSequence
      positiveText, DialogInterface.OnClickListener onPositiveClick, CharSequence negativeText,
      DialogInterface.OnClickListener onNegativeClick, boolean cancel, boolean
      canceledOnTouchOutside) {
    return customDialogUtils
        .showAlertDialog(title, message, positiveText, onPositiveClick, negativeText,
            onNegativeClick, cancel, canceledOnTouchOutside);
  }

  public Dialog showErrorDialog(int errorId) {
    return customDialogUtils.showErrorDialog(getResources().getString(errorId));
  }

  public Dialog showErrorDialog(String msg) {
    return customDialogUtils.showErrorDialog(msg);
  }

  /**
   * These overloads resolve a string resource and default to non-cancelable. The context argument
   * is not used, because the dialog comes from customDialogUtils.
   */
  public Dialog showLoadingDialog(Context context, int resource) {
    return showLoadingDialog(context, getResources().getString(resource), false);
  }

  public Dialog showLoadingDialog(Context context, int resource, boolean cancel) {
    return showLoadingDialog(context, getResources().getString(resource), cancel);
  }

  public Dialog showLoadingDialog(Context context, int resource, boolean cancel, boolean
      canceledOnTouchOutside) {
    // Unlike the other int overloads, this one passes the resource id itself to customDialogUtils
    // together with both cancel flags, leaving the lookup to that helper.
    return customDialogUtils.showLoadingDialog(resource, cancel, canceledOnTouchOutside);
  }

  public Dialog showLoadingDialog(Context context, String msg) {
    return showLoadingDialog(context, msg, false);
  }

  public Dialog showLoadingDialog(Context context, String msg, boolean cancel) {
    return customDialogUtils.showLoadingDialog(msg, cancel);
  }

  public void dismissLoadingDialog(){
    customDialogUtils.dismissLoadingDialog();
  }

  protected void showLongToast(int resId) {
    Toast.makeText(this, getString(resId), Toast.LENGTH_LONG).show();
  }

  protected void showLongToast(String msg) {
    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
  }

  /**
   * Each call creates and shows a new spinner dialog and replaces the reference held in progress.
   */
  protected void showProgressDialog(String msg) {
    progress = new ProgressDialog(this);
    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progress.setMessage(msg);
    progress.show();
  }

  public void showShortToast(int resId) {
    Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
  }

  public void showShortToast(String msg) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
  }

  protected void startActivity(Class<? extends Activity> clazz) {
    startActivity(clazz, null);
  }

  /**
   * Builds an explicit Intent for clazz. Extras are copied in only when a bundle is given, so null
   * starts the activity with no extras.
   */
  public void startActivity(Class<? extends Activity> clazz, Bundle bundle) {
    Intent intent = new Intent();
    intent.setClass(this, clazz);
    if (bundle != null) {
      intent.putExtras(bundle);
    }
    startActivity(intent);
  }

  protected void startActivity(String actionName) {
    startActivity(actionName, null);
  }

  /**
   * Builds an implicit Intent that carries only the action name, so whichever activity the system
   * resolves for that action is started.
   */
  protected void startActivity(String actionName, Bundle bundle) {
    Intent intent = new Intent();
    intent.setAction(actionName);
    if (bundle != null) {
      intent.putExtras(bundle);
    }
    startActivity(intent);
  }

  protected void startActivityForResult(Class<? extends Activity> clazz, Bundle bundle, int requestCode) {
    Intent intent = new Intent();
    intent.setClass(this, clazz);
    if (bundle != null) {
      intent.putExtras(bundle);
    }
    startActivityForResult(intent, requestCode);
  }

  protected String getPageName() {
    return "";
  }

  protected String getPageEventParams() {
    return "@0";
  }

  /**
   * Callback for setKeyboardListener; keyboardHeight is the hidden window height in pixels
   * computed there, which includes the system bars.
   */
  public interface KeyboardStateListener {

    void onKeyboardVisibilityChanged(boolean visible, int keyboardHeight);
  }

  /**
   * Returns 0 before KitKat, which lowers the keyboard threshold to the navigation bar height plus
   * 50.
   */
  protected int getStatusBarHeight() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      return StatusBarUtils.getStatusBarHeight(this);
    } else {
      return 0;
    }
  }

  protected int getNavigationBarHeight() {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      return StatusBarUtils.getNavigationBarHeight(this);
    } else {
      return 0;
    }
  }

  /**
   * The base returns 0; subclasses may override it.
   */
  protected int getInsertTop() {

    return 0;
  }
}
