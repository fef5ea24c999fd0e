package com.ralsatec.global.ui.dialog.manger;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * One stack of dialogs per Activity, the dialog counterpart of LayoutStack. A dialog is built by
 * reflection on its (Activity) constructor, fed its params (initData, then initBaseView), shown
 * and pushed; the dialog below is paused (a BaseDialog then hides unless force-showing or full
 * screen) or, when showBefore is true, finished and removed.
 */
public final class DialogStack {

    /**
     * An entry keeps its Activity key until exitAllDialog removes it, and onDestroy is the call
     * that does that.
     */
    private static Map<Activity, Stack<IDialog>> dialogStack = new HashMap<Activity, Stack<IDialog>>();

    public static class CMap<K, V> extends HashMap<K, V> {
        /**
         * Returns the map itself so params can be chained.
         */
        public CMap<K, V> putNew(K key, V value) {
            super.put(key, value);
            return this;
        }
    }

    public static CMap<String, Object> createParams() {
        return new CMap<String, Object>();
    }

    private static Stack<IDialog> getDialogList(Activity act) {
        return getDialogList(act, false);
    }

    private static Stack<IDialog> getDialogList(Activity act, boolean needCreate) {
        Stack<IDialog> lsts = dialogStack.get(act);
        // Reads never create an entry. Only addDialog asks for one.
        if (null == lsts && needCreate) {
            lsts = new Stack<IDialog>();
            dialogStack.put(act, lsts);
        }
        return lsts;
    }

    /**
     * 获取窗口栈的数量
     */
    public static int getDialogStackSize(Activity act) {
        Stack<IDialog> lsts = getDialogList(act);
        return null == lsts ? 0 : lsts.size();
    }

    private synchronized static void addDialog(Activity act, IDialog dialog) {
        Stack<IDialog> lsts = getDialogList(act, true);
        // A dialog already in the stack is not pushed twice, and null is ignored.
        if (null != dialog && !lsts.contains(dialog)) {
            lsts.push(dialog);
        }
    }

    private synchronized static void removeDialog(Activity act, IDialog dialog) {
        Stack<IDialog> lsts = getDialogList(act);
        if (null != lsts && null != dialog) {
            lsts.remove(dialog);
        }
    }

    /**
     * 将栈中所有已结束的dialog移除
     */
    private static void clearFinish(Activity act) {
        Stack<IDialog> lsts = getDialogList(act);
        if (null == lsts) {
            return;
        }
        for (Iterator<IDialog> iterator = lsts.iterator(); iterator.hasNext(); ) {
            IDialog dialog = iterator.next();
            // A dialog that finished outside DialogStack stays in the stack until a later
            // clearFinish removes it.
            if (null == dialog || dialog.isFinishing()) {
                iterator.remove();
            }
        }
    }

    /**
     * 获取当前显示的dialog，已结束的会先被移除
     */
    public static IDialog getCurDialog(Activity act) {
        clearFinish(act);
        Stack<IDialog> lsts = getDialogList(act);
        if (null == lsts || lsts.empty()) {
            return null;
        }
        return lsts.peek();
    }

    /**
     * 销毁指定的dialog: finish (dismiss), then onPause and onDestroy.
     */
    public static void finish(IDialog dialog) {
        try {
            // The steps run in order: dismiss, then pause, then destroy. An exception is printed
            // rather than thrown, so loops over several dialogs keep going.
            dialog.finish();
            dialog.onPause();
            dialog.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭当前dialog，不显示下面的dialog
     */
    public static void finishCurDialog(Activity act) {
        Stack<IDialog> lsts = getDialogList(act);
        if (null == lsts) {
            return;
        }
        // This pops past dialogs that are already finishing until it finishes one live dialog, and
        // it stops at a null entry. The dialog below is not resumed here; onBack does that.
        while (!lsts.empty()) {
            IDialog dialog = lsts.pop();
            if (null == dialog) {
                return;
            }
            if (!dialog.isFinishing()) {
                finish(dialog);
                return;
            }
        }
    }

    public static void startDialog(Activity act, Class<? extends BaseDialog> cls, Map<String, Object> params) {
        startDialog(act, cls, params, false);
    }

    /**
     * 开启一个dialog
     *
     * @param showBefore true 关闭并移除当前dialog，否则仅暂停当前dialog
     */
    public static void startDialog(Activity act, Class<? extends BaseDialog> cls, Map<String, Object> params,
                                   boolean showBefore) {
        if (null == act || act.isFinishing()) {
            return;
        }
        try {
            clearFinish(act);
            // Every dialog class needs a public (Activity) constructor. Without one, the lookup
            // throws and the error is rethrown below.
            Constructor<? extends BaseDialog> constructor = cls.getConstructor(Activity.class);
            BaseDialog dialog = constructor.newInstance(act);
            // Params reach initData before the view is built, so initView can use fields set from
            // them.
            dialog.initData(params);
            dialog.initBaseView(params);

            // The current top is looked up only after the new dialog is built, so a failing build
            // leaves the top untouched.
            IDialog curDialog = getCurDialog(act);
            if (null != curDialog) {
                if (showBefore) {
                    finish(curDialog);
                    removeDialog(act, curDialog);
                } else {
                    curDialog.onPause();
                }
            }
            dialog.show();
            // The dialog is pushed after show, so showAfter runs with the new dialog already on
            // top.
            addDialog(act, dialog);
            dialog.showAfter();
        } catch (Exception e) {
            // Any failure, including one in the dialog's own init code, surfaces as an unchecked
            // exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Goes back to the dialog of class cls: every dialog above it is finished, then it is resumed.
     * When no such dialog is in the stack, a new one is started with params.
     */
    public synchronized static void backToDialog(Activity act, Class<? extends BaseDialog> cls, CMap<String, Object> params,
                                                 boolean showBefore) {
        clearFinish(act);
        Stack<IDialog> lsts = getDialogList(act);
        int index = -1;
        if (null != lsts) {
            // The search starts from the top, so the nearest match wins.
            for (int i = lsts.size() - 1; i >= 0; i--) {
                if (lsts.get(i).getClass().getName().equals(cls.getName())) {
                    index = i;
                    break;
                }
            }
        }
        // params and showBefore matter only on this path.
        if (index < 0) {
            startDialog(act, cls, params, showBefore);
            return;
        }
        // For example, with size 5 and a match at index 2, indices 4 and 3 are finished, which
        // leaves the match on top.
        while (lsts.size() > index + 1) {
            finish(lsts.pop());
        }
        showPrevious(act);
    }

    public synchronized static void exitAllDialog(Activity act) {
        exitAllDialog(act, true);
    }

    /**
     * Finishes and removes every dialog of the activity; with isFinishActivity the activity is
     * closed too (through its back key, like LayoutStack.backActivity).
     */
    public synchronized static void exitAllDialog(Activity act, boolean isFinishActivity) {
        // The stack is dropped before the dialogs are finished, so a dialog whose teardown calls
        // back into DialogStack sees an empty stack instead of one being iterated.
        Stack<IDialog> lsts = dialogStack.remove(act);
        if (null != lsts) {
            // The dialogs are copied, so finishing them walks a list that their teardown cannot
            // change.
            List<IDialog> dialogs = new ArrayList<IDialog>(lsts);
            lsts.clear();
            for (IDialog temp : dialogs) {
                if (null != temp && !temp.isFinishing()) {
                    finish(temp);
                }
            }
        }
        // Only an IActivity host is closed, and it is closed through its back key.
        if (isFinishActivity && !act.isFinishing() && act instanceof IActivity) {
            act.onBackPressed();
            act.overridePendingTransition(0, 0);
        }
    }

    /**
     * Finishes and removes every dialog of class cls, then shows the one left on top.
     */
    public synchronized static void exitDialog(Activity act, Class<? extends IDialog> cls) {
        Stack<IDialog> lsts = getDialogList(act);
        if (null == lsts) {
            return;
        }
        List<IDialog> matched = new ArrayList<IDialog>();
        // Finished entries are dropped in the same pass. Matches are finished only after the loop,
        // so their teardown cannot change the stack during iteration.
        for (Iterator<IDialog> iterator = lsts.iterator(); iterator.hasNext(); ) {
            IDialog temp = iterator.next();
            if (null == temp || temp.isFinishing()) {
                iterator.remove();
            } else if (temp.getClass().getName().equals(cls.getName())) {
                matched.add(temp);
                iterator.remove();
            }
        }
        for (IDialog temp : matched) {
            finish(temp);
        }
        showPrevious(act);
    }

    /**
     * Resumes (and so shows again) the live dialog on top; an empty stack hands the back key to
     * the activity, when it is an IActivity.
     */
    private static void showPrevious(Activity act) {
        IDialog temp = getCurDialog(act);
        if (null != temp) {
            temp.onResume();
            return;
        }
        if (act instanceof IActivity && !act.isFinishing()) {
            act.onBackPressed();
            act.overridePendingTransition(0, 0);
        }
    }

    /**
     * 关闭当前dialog并显示上一个
     */
    public static void onBack(Activity act) {
        // finishCurDialog alone leaves the next dialog paused. showPrevious resumes it, or passes
        // back to the activity when none is left.
        finishCurDialog(act);
        showPrevious(act);
    }

    public static void onResume(Activity act) {
        // Only the top dialog follows the activity lifecycle, and paused dialogs below it stay
        // paused.
        IDialog temp = getCurDialog(act);
        if (null != temp) {
            temp.onResume();
        }
    }

    public static void onPause(Activity act) {
        IDialog temp = getCurDialog(act);
        if (null != temp) {
            temp.onPause();
        }
    }

    public static void onDestroy(Activity act) {
        if (null != getDialogList(act)) {
            // This passes false, so no back key is sent to the activity from here.
            exitAllDialog(act, false);
        }
    }

    public static void onNewIntent(Activity act, Intent intent) {
        IDialog temp = getCurDialog(act);
        if (null != temp) {
            temp.onNewIntent(intent);
        }
    }

    public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        IDialog temp = getCurDialog(act);
        if (null != temp) {
            temp.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
        IDialog temp = getCurDialog(act);
        if (null != temp) {
            temp.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Every live dialog of the activity is told, since paused ones are shown again later.
     */
    public static void onConfigurationChanged(Activity act, Configuration newConfig) {
        clearFinish(act);
        Stack<IDialog> lsts = getDialogList(act);
        if (null == lsts) {
            return;
        }
        for (IDialog dialog : lsts) {
            dialog.onConfigurationChanged(newConfig);
        }
    }
}
