/*
 * Fragment counterpart of the activity base: gives MVP fragments toolbar setup, dialogs, toasts,
 * status bar colouring, keyboard detection and activity-start helpers that act through the host
 * activity. onCreateView stores the host activity as mContext and builds CustomDialogUtils on it,
 * so most helpers work only after that point. Toast and custom-toast helpers silently do nothing
 * while mContext is null. The keyboard listener is attached to the activity's content view, which
 * outlives the fragment's view, so its reference is kept and removed in onDestroyView. Toolbar
 * setup proceeds only when the host is a TimeBaseActivity.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.misaza.time.wallet.basiclib.R;
import com.misaza.time.wallet.basiclib.util.CustomDialogUtils;
import com.misaza.time.wallet.basiclib.util.KeyboardUtils;
import com.misaza.time.wallet.basiclib.util.StatusBarUtils;
import com.misaza.time.wallet.heromvp.presenter.Presenter;
import com.misaza.time.wallet.heromvp.view.TimeMvpFragment;

/**
 * Base fragment with toolbar support.
 */

public abstract class TimeBaseFragment<P extends Presenter> extends TimeMvpFragment<P> {

  /**
   * Set in onCreateView from getContext, which this class overrides to return the host activity;
   * it is null before the first view is created.
   */
  protected Context mContext;
  /**
   * Assigned by initToolbar; the colour and text setters below skip their work while it is null.
   */
  public Toolbar toolbar;
  protected View divLine;
  /**
   * Holds only the latest dialog from showProgressDialog, so dismissProgressDialog reaches only
   * that one.
   */
  protected ProgressDialog progress;
  protected CustomDialogUtils customDialogUtils;
  /**
   * Remembered so onDestroyView can unregister the keyboard listener from the same view it was
   * added to. Only the latest registration is held, so after two setKeyboardListener calls only
   * the second listener is removed.
   */
  private View keyboardContentView;
  private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

  /**
   * The listener returns true for every event, which marks each touch on root as consumed so it is
   * not reported back to root's parent as unhandled.
   */
  protected void addOnTouchListener(View root) {
    root.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
  }

  /**
   * True only when the fragment is added and its host activity exists and is not finishing; used
   * to guard work that needs a live activity.
   */
  public boolean checkState() {
    if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
      return false;
    }
    return true;
  }

  /**
   * Does nothing unless the activity has a focused view. The keyboard is hidden for that view
   * before its focus is cleared.
   */
  public void clearFocusAndDismissKeyboard() {
    if (getActivity() != null && getActivity().getCurrentFocus() != null) {
      KeyboardUtils keyboardUtils = new KeyboardUtils(getActivity(), getActivity()
          .getCurrentFocus());
      keyboardUtils.hideSoftInput();
      getActivity().getCurrentFocus().clearFocus();
    }
  }

  protected void dismissProgressDialog() {
    if (progress != null) {
      progress.dismiss();
    }
  }

  protected void dismissStatusStyle() {
  }

  /**
   * Always returns the host activity, so mContext and the host check in initToolbar both refer to
   * it; the result is null while the fragment is detached.
   */
  @Override
  public Context getContext() {
    return getActivity();
  }

  public Toolbar getToolbar() {
    return toolbar;
  }

  /**
   * root must contain the basicres_toolbar_div_line view; the view found is also kept in divLine.
   */
  public void hideToolbarDivLine(View root) {
    divLine = root.findViewById(R.id.basicres_toolbar_div_line);
    divLine.setVisibility(View.GONE);
  }

  /**
   * In this overload chain, omitting the title uses basicres_app_name. A string resource is
   * resolved through mContext, so it needs onCreateView to have run. The default toolbar id is
   * basicres_toolbar_view.
   */
  public void initToolbar(final View root) {
    initToolbar(root, R.string.basicres_app_name);
  }

  public void initToolbar(final View root, int resource) {
    initToolbar(root, mContext.getResources().getString(resource));
  }

  public void initToolbar(final View root, String title) {
    initToolbar(root, title, R.id.basicres_toolbar_view);
  }

  public void initToolbar(final View root, String title, int toolbarId) {
    // Returns without setting up a toolbar when the host is not a TimeBaseActivity, leaving the
    // toolbar field unchanged.
    if (!(getContext() instanceof TimeBaseActivity)) {
      return;
    }
    toolbar = (Toolbar) root.findViewById(toolbarId);
    toolbar.setTitle(title);

    // The toolbar's navigation button finishes the whole host activity rather than only leaving
    // this fragment.
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getActivity().finish();
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    getActivity();
    // Runs before super.onCreateView so that mContext and customDialogUtils are ready for anything
    // the subclass does while building its view.
    mContext = getContext();
    customDialogUtils = new CustomDialogUtils(mContext);
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    // The content view belongs to the activity and outlives this fragment's view. The listener is
    // therefore removed here and both references are cleared, so no layout callbacks reach a
    // fragment that has no view.
    if (keyboardContentView != null && keyboardLayoutListener != null) {
      keyboardContentView.getViewTreeObserver().removeGlobalOnLayoutListener(
          keyboardLayoutListener);
    }
    keyboardContentView = null;
    keyboardLayoutListener = null;
    super.onDestroyView();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {

    super.onHiddenChanged(hidden);
  }

  @Override
  public void onPause() {

    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Same flip-only keyboard detection as in the activity, but attached to the host activity's
   * content view; it needs an attached activity when called and is removed in onDestroyView.
   */
  public final void setKeyboardListener(final KeyboardStateListener listener) {
    final View contentView = getActivity().getWindow().getDecorView().findViewById(android.R.id
        .content);
    // Kept together with the listener below so onDestroyView can detach it.
    keyboardContentView = contentView;
    keyboardLayoutListener =
        new ViewTreeObserver.OnGlobalLayoutListener() {
          private final Rect visibleFrame = new Rect();
          private boolean keyboardVisible;

          @Override
          public void onGlobalLayout() {
            contentView.getWindowVisibleDisplayFrame(visibleFrame);
            int height = contentView.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame
                .top);
            // Uses the same threshold as the activity: the hidden height must exceed navigation
            // bar + status bar + 50. For example, 880 against a cut-off of 250 means open.
            boolean visible = height > getNavigationBarHeight() + 50 + getStatusBarHeight();

            if (visible == keyboardVisible) {
              return;
            }

            keyboardVisible = visible;
            listener.onKeyboardVisibilityChanged(visible, height);
          }
        };
    contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
  }

  /**
   * Works on the host activity's window, so it needs an attached activity; the API-level branching
   * matches the activity version.
   */
  protected void setStatusStyleColor(int color) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getActivity().getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(color);

    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      StatusBarUtils.setStatusBarColor(getActivity(), color, 0f);

    }
  }

  /**
   * Resolves the colour through mContext on Lollipop and later, and through the activity on
   * KitKat; both are the host activity once onCreateView has run.
   */
  protected void setStatusStyleResource(int resource) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getActivity().getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(mContext.getResources().getColor(resource));

    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      StatusBarUtils.setStatusBarColor(getActivity(), getActivity().getResources().getColor
          (resource), 0f);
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
   * Applies the same colour to both title and subtitle text; nothing happens before initToolbar
   * has set a toolbar.
   */
  public void setToolbarTextColor(int textColor) {
    if (toolbar != null) {
      toolbar.setTitleTextColor(textColor);
      toolbar.setSubtitleTextColor(textColor);
    }
  }

  /**
   * Only KitKat up to, but not including, Lollipop changes the host window's translucent-status
   * flag; other versions ignore the call.
   */
  protected void setTranslucentStatus(boolean on) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      Window win = getActivity().getWindow();
      WindowManager.LayoutParams winParams = win.getAttributes();
      final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
      if (on) {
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

  /**
   * Extra overload that passes an OnCancelListener through to customDialogUtils, for reacting to
   * the dialog being cancelled rather than to a button click.
   */
  public Dialog showAlertDialog(CharSequence title, CharSequence message, CharSequence
      positiveText, DialogInterface.OnClickListener onPositiveClick, CharSequence negativeText,
      DialogInterface.OnClickListener onNegativeClick, DialogInterface.OnCancelListener
      onCancelListener) {
    return customDialogUtils
        .showAlertDialog(title, message, positiveText, onPositiveClick, negativeText,
            onNegativeClick, onCancelListener);
  }

  /**
   * In the custom toast chain, message ids are resolved through mContext and a string without a
   * version uses toastVersion 0. Every level returns silently while mContext is null.
   */
  public void showCustomToast(int drawable, int msgId) {
    if (mContext != null) {
      showCustomToast(drawable, mContext.getResources().getString(msgId));
    }
  }

  public void showCustomToast(int drawable, int msgId, int toastVersion) {
    if (mContext != null) {
      showCustomToast(drawable, mContext.getResources().getString(msgId), toastVersion);
    }
  }

  public void showCustomToast(int drawable, String msg) {
    if (mContext != null) {
      showCustomToast(drawable, msg, 0);
    }
  }

  public void showCustomToast(int drawable, String msg, int toastVersion) {
    if (mContext != null) {
      customDialogUtils.showCustomToast(drawable, msg, toastVersion);
    }
  }

  /**
   * Reads the string through mContext without a null check, so it needs onCreateView to have run
   * first.
   */
  public Dialog showErrorDialog(int errorId) {
    return customDialogUtils.showErrorDialog(mContext.getResources().getString(errorId));
  }

  public Dialog showErrorDialog(String msg) {
    return customDialogUtils.showErrorDialog(msg);
  }

  /**
   * The context argument only resolves the string resource; the dialog itself comes from
   * customDialogUtils, which was built on mContext. Overloads without a cancel flag pass false.
   */
  public Dialog showLoadingDialog(Context context, int resource) {
    return showLoadingDialog(context, context.getResources().getString(resource), false);
  }

  public Dialog showLoadingDialog(Context context, int resource, boolean cancel) {
    return showLoadingDialog(context, context.getResources().getString(resource), cancel);
  }

  public Dialog showLoadingDialog(Context context, String msg) {
    return showLoadingDialog(context, msg, false);
  }

  public Dialog showLoadingDialog(Context context, String msg, boolean cancel) {
    return customDialogUtils.showLoadingDialog(msg, cancel);
  }

  protected void showLogError(String tag, String msg){
    Log.e(tag,msg);
  }

  protected void showLongToast(int resId) {
    if (mContext != null) {
      Toast.makeText(mContext, mContext.getString(resId), Toast.LENGTH_LONG).show();
    }
  }

  protected void showLongToast(String msg) {
    if (mContext != null) {
      Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Skips showing when checkState fails, so no dialog is created against a detached or finishing
   * activity.
   */
  protected void showProgressDialog(String msg) {
    if (!checkState()) {
      return;
    }
    progress = new ProgressDialog(getActivity());
    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progress.setMessage(msg);
    progress.show();
  }

  public void showShortToast(int resId) {
    if (mContext != null) {
      Toast.makeText(mContext, mContext.getString(resId), Toast.LENGTH_SHORT).show();
    }
  }

  protected void showShortToast(String msg) {
    if (mContext != null) {
      Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * The context argument is not used; only the cancel flag reaches customDialogUtils.
   */
  public Dialog showTransparentLoadingDialog(Context context, boolean cancel) {
    return customDialogUtils.showTransparentLoadingDialog(cancel);
  }

  /**
   * The null check lets this run before onCreateView. dismissLoadingDialog below has no such check
   * and needs customDialogUtils to exist.
   */
  public void dismissTransparentLoadingDialog(){
    if (customDialogUtils!=null){
      customDialogUtils.dismissTransparentLoadingDialog();
    }
  }

  public void dismissLoadingDialog(){
    customDialogUtils.dismissLoadingDialog();
  }

  /**
   * Both class-based overloads do nothing while the fragment is detached. The intent is started on
   * the host activity, not through the fragment.
   */
  protected void startActivity(Class<? extends Activity> clazz) {
    if (getActivity() != null) {
      startActivity(clazz, null);
    }
  }

  protected void startActivity(Class<? extends Activity> clazz, Bundle bundle) {
    if (getActivity() != null) {
      Intent intent = new Intent();
      intent.setClass(getActivity(), clazz);
      if (bundle != null) {
        intent.putExtras(bundle);
      }
      getActivity().startActivity(intent);
    }
  }

  /**
   * The overload that takes a bundle checks for an attached activity, then starts the intent
   * through the fragment's own startActivity(Intent).
   */
  protected void startActivity(String actionName) {
    startActivity(actionName, null);
  }

  protected void startActivity(String actionName, Bundle bundle) {
    if (getActivity() != null) {
      Intent intent = new Intent();
      intent.setAction(actionName);
      if (bundle != null) {
        intent.putExtras(bundle);
      }
      startActivity(intent);
    }
  }

  /**
   * Calls this fragment's inherited startActivityForResult(Intent, int), not the activity's; does
   * nothing while the fragment is detached.
   */
  protected void startActivityForResult(Class<? extends Activity> clazz, Bundle
      bundle, int requestCode) {
    if (getActivity() != null) {
      Intent intent = new Intent();
      intent.setClass(getActivity(), clazz);
      if (bundle != null) {
        intent.putExtras(bundle);
      }
      startActivityForResult(intent, requestCode);
    }
  }

  protected String getPageEventParams() {
    return "@0";
  }

  /**
   * Declared separately from the activity's interface of the same name, so a listener of one type
   * is not accepted where the other is expected.
   */
  public interface KeyboardStateListener {

    void onKeyboardVisibilityChanged(boolean visible, int keyboardHeight);
  }

  /**
   * Both bar heights come from the host activity and fall back to 0 before KitKat. They are read
   * on every layout pass of the keyboard listener, so they need an attached activity at those
   * times.
   */
  protected int getStatusBarHeight() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      return StatusBarUtils.getStatusBarHeight((Context) getActivity());
    } else {
      return 0;
    }
  }

  protected int getNavigationBarHeight() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      return StatusBarUtils.getNavigationBarHeight(getActivity());
    } else {
      return 0;
    }
  }

  /**
   * The base returns 0, as in the activity.
   */
  protected int getInsertTop() {
    return 0;
  }
}
