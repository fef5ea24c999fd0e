/*
 * Keeps a separate stack of ILayout screens for each Activity instance in one static map, so
 * several screens can be shown in turn inside a single activity. startLayout builds a layout by
 * reflection, pauses or finishes the current top and sets the new one as the activity's content
 * view. onBack, exitLayout and the exitAllLayout variants finish entries and then let showPrevious
 * redisplay the topmost unfinished one, or back out of the activity when none is left. The
 * activity's lifecycle and result callbacks go to the topmost unfinished layout, dropping finished
 * entries on the way. A map entry is only created by addLayout and only deleted by
 * exitAllLayout(act, boolean).
 */
package com.ralsatec.global.ui.layout.manager;

import android.app.Activity;
import android.content.Intent;

import com.ralsatec.global.ui.dialog.manger.IActivity;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public final class LayoutStack{

	/**
	 * Keyed by the Activity object itself; an activity whose stack never reaches
	 * exitAllLayout(act, boolean) keeps its entry, and the map keeps a reference to that activity.
	 */
	private static Map<Activity, Stack<ILayout>> layoutStack=new HashMap<Activity, Stack<ILayout>>();

	public static class CMap<K, V> extends HashMap<K, V> {
		/**
		 * Returns the map itself so parameters can be chained, e.g. createParams().putNew("id",
		 * 5).putNew("name", "x") yields a two-entry map for startLayout.
		 */
		public CMap<K, V> putNew(K key, V value){
			super.put(key, value);
			return this;
		}
	}

	public static CMap<String, Object> createParams() {
		return new CMap<String, Object>();
	}

	/**
	 * 获取指定的layout栈实例
	 * 
	 * @param activity
	 *            layout所在的activity的实例
	 * @return 返回指定的layout栈实例
	 */
	private static Stack<ILayout> getLayoutList(Activity activity) {
		// Never creates a stack: returns null for an activity that has had no layout added yet,
		// which is why every caller checks for null.
		return getLayoutList(activity, false);
	}

	/**
	 * 获取窗口栈的数量
	 */
	public static int getLayoutStackSize(Activity activity) {
		// Counts finishing entries too, since nothing is pruned first; 0 when the activity has no
		// stack.
		try {
			Stack<ILayout> list=getLayoutList(activity);
			if (null==list) { return 0; }
			return getLayoutList(activity).size();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获取指定的layout栈实例
	 * 
	 * @param act
	 *            layout所在的activity的实例
	 * @param needCreate
	 *            如果没有会创建
	 * @return 返回指定的layout栈实例
	 */
	private static Stack<ILayout> getLayoutList(Activity act, boolean needCreate) {
		try {
			Stack<ILayout> lsts=layoutStack.get(act);
			// Only addLayout passes true, so read-only callers get null instead of leaving an
			// empty stack in the map.
			if (null==lsts&&needCreate) {
				lsts=new Stack<ILayout>();
				layoutStack.put(act, lsts);
			}
			return lsts;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 将layout添加到指定的layout栈中
	 * 
	 * @param act
	 *            layout所在的activity的实例
	 * @param layout
	 *            被添加的layout的实例
	 */
	public synchronized static void addLayout(Activity act, ILayout layout) {
		try {
			Stack<ILayout> lsts=getLayoutList(act, true);
			if (null==lsts) { return; }
			// A null layout or one already on the stack (by equals) is ignored, so adding the same
			// instance twice neither pushes it twice nor moves it to the top.
			if (null!=layout&&!lsts.contains(layout)) {
				lsts.push(layout);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Empties the stack without finishing its layouts and leaves the empty stack in the map.
	 */
	protected synchronized static void removeAllLayout(Activity act) {
		try {
			Stack<ILayout> lsts=getLayoutList(act);
			if (null==lsts) { return; }
			lsts.clear();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized static boolean containsLayout(Activity act, Class<? extends ILayout> cls) {
		try {
			Stack<ILayout> lsts=getLayoutList(act);
			if (null==lsts) { return false; }
			ILayout layout=null;
			for (Iterator<ILayout> iterator=lsts.iterator(); iterator.hasNext();) {
				layout=iterator.next();
				// Matches on the exact class name, so a subclass of cls does not count, and
				// finishing layouts are skipped.
				if (null!=layout&&!layout.isFinishing()&&(layout.getClass().getName().equals(cls.getName()))) { return true; }
			}
			return false;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 将layout从指定的layout栈中移除
	 * 
	 * @param act
	 *            layout所在的activity的实例
	 * @param layout
	 *            被移除的layout的实例
	 */
	public synchronized static void removeLayout(Activity act, ILayout layout) {
		try {
			Stack<ILayout> lsts=getLayoutList(act);
			if (null==lsts) { return; }
			if (null!=layout&&lsts.contains(layout)) {
				lsts.remove(layout);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 将栈中所有已结束的layout移除
	 * 
	 * @param act
	 *            layout所在的activity的实例
	 */
	public static void clearFinish(Activity act) {
		try {
			Stack<ILayout> lsts=getLayoutList(act);
			if (null==lsts) { return; }
			if (lsts.empty()) { return; }
			ILayout layout=null;
			// Walks bottom to top and removes through the iterator; calling lsts.remove inside
			// this loop would make the next step throw ConcurrentModificationException.
			for (Iterator<ILayout> iterator=lsts.iterator(); iterator.hasNext();) {
				layout=iterator.next();
				if (null!=layout&&layout.isFinishing()) {
					iterator.remove();
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获取指定activity的当前显示的layout实例
	 * 
	 * @param act
	 *            layout所在的activity的实例
	 * @return 返回指定activity的当前显示的layout实例
	 */
	public static ILayout getCurLayout(Activity act) {
		try {
			Stack<ILayout> lsts=getLayoutList(act);
			if (null==lsts) { return null; }
			if (lsts.empty()) { return null; }
			// Returns the top entry even if it is already finishing; the peek loops further down
			// skip finishing entries instead.
			return lsts.peek();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 销毁指定的layout
	 */
	public static void finish(ILayout layout) {
		try {
			// The layout stays on whatever stack holds it; callers remove it themselves or leave
			// it for the isFinishing checks to prune later.
			layout.finish();
			layout.onPause();
			layout.onDestroy();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 关闭当前layout
	 * 
	 * @param act
	 *            layout所在的activity的实例
	 */
	public static void finishCurLayout(Activity act) {
		try {
			Stack<ILayout> lsts=getLayoutList(act);
			if (null==lsts) { return; }
			ILayout layout=null;
			// Pops until an unfinished layout is found and finishes it; finishing entries popped
			// on the way are dropped, and a popped null ends the loop. Example: [A, B(finishing)]
			// pops B, then pops and finishes A, leaving the stack empty.
			while (true) {
				if (!lsts.empty()) {
					layout=lsts.pop();
					if (null==layout) { return; }
					if (!layout.isFinishing()) {
						finish(layout);
						return;
					}
				} else {
					return;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 开启一个layout，并让指定的activity持有该layout
	 * 
	 * @param act
	 *            layout所在的activity的实例
	 * @param cls
	 *            被开启的layout
	 */
	public static void startLayout(Activity act, Class<? extends BaseLayout> cls) {
		startLayout(act, cls, false);
	}

	public static void startLayout(Activity act, Class<? extends BaseLayout> cls, boolean showBefore) {
		startLayout(act, cls, null, showBefore);
	}

	public static void startLayout(Activity act, Class<? extends BaseLayout> cls, Map<String, Object> params) {
		startLayout(act, cls, params, false);
	}

	/**
	 * 开启一个layout，并让指定的activity持有该layout
	 * 
	 * @param act
	 *            layout所在的activity的实例
	 * @param cls
	 *            被开启的layout
	 * @param params
	 *            向被创建的layout传递的参数
	 * @param showBefore
	 * 				 		为true时关闭并移除当前layout，否则仅暂停当前layout
	 */
	public static void startLayout(Activity act, Class<? extends BaseLayout> cls, Map<String, Object> params,
			boolean showBefore) {
		try {
			// Pruning first means getCurLayout below sees an unfinished top.
			clearFinish(act);
			// cls needs a public constructor taking one Activity, since getConstructor finds only
			// public ones; a missing one surfaces as a RuntimeException wrapping
			// NoSuchMethodException.
			Constructor<?> constructor=cls.getConstructor(Activity.class);
			BaseLayout cLayout=(BaseLayout) constructor.newInstance(act);
			cLayout.initData(params);
			cLayout.initBaseView();
			// isResume is one flag for all activities, so a layout started while paused is not
			// resumed here and gets its onResume later from onResume(act), being on top by then.
			if (isResume) {
				cLayout.onResume();
			}

			ILayout curLayout=getCurLayout(act);
			if (null!=curLayout) {
				// With showBefore the old top is finished and removed, so going back will not
				// return to it; otherwise it is only paused and stays below the new layout.
				if (showBefore) {
					finish(curLayout);
					removeLayout(act, curLayout);
				} else {
					curLayout.onPause();
				}
			}

			cLayout.show();

			// BaseLayout has to be a View for this setContentView overload; the new layout
			// replaces the activity's whole content.
			act.setContentView(cLayout);

			// Pushed only after show(), so during initData, initBaseView and show the new layout
			// is not yet returned by getCurLayout.
			addLayout(act, cLayout);

			cLayout.showAfter();

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized static void exitAllLayout(Activity act) {
		exitAllLayout(act, true);
	}

	public synchronized static void exitAllLayout(Activity act, boolean isFinishActivity) {
		try {
			Stack<ILayout> lsts=getLayoutList(act);
			if (null==lsts) {
				backActivity(act, isFinishActivity);
				return;
			}
			ILayout temp=null;
			// Finishes each unfinished layout from bottom to top and empties the stack before the
			// map entry is dropped.
			for (Iterator<ILayout> iterator=lsts.iterator(); iterator.hasNext();) {
				temp=iterator.next();
				if (null!=temp) {
					if (!temp.isFinishing()) {
						finish(temp);
					}
				}
				iterator.remove();
			}

			layoutStack.remove(act);

			// Also reached when no stack existed, so callers get the activity's back action either
			// way.
			backActivity(act, isFinishActivity);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Keeps unfinished layouts whose exact class is cls; everything else, including null and
	 * finishing entries, is removed, then showPrevious redisplays the top survivor or backs out of
	 * the activity.
	 */
	public synchronized static void exitAllLayout(Activity act, Class<? extends ILayout> cls) {
		try {
			Stack<ILayout> lsts=getLayoutList(act);
			if (null==lsts) { return; }
			ILayout temp=null;
			for (Iterator<ILayout> iterator=lsts.iterator(); iterator.hasNext();) {
				temp=iterator.next();
				if (null!=temp) {
					if (!temp.isFinishing()) {
						if (!temp.getClass().getName().equals(cls.getName())) {
							finish(temp);
							iterator.remove();
						}
					} else {
						iterator.remove();
					}
				} else {
					iterator.remove();
				}
			}
			showPrevious(act);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized static void exitAllLayout(Activity act, ILayout curLayout) {
		exitAllLayout(act, curLayout, true);
	}

	public synchronized static void exitAllLayout(Activity act, ILayout curLayout, boolean isShow) {
		try {
			Stack<ILayout> lsts=getLayoutList(act);
			if (null==lsts) { return; }
			ILayout temp=null;
			for (Iterator<ILayout> iterator=lsts.iterator(); iterator.hasNext();) {
				temp=iterator.next();
				// Compares by identity, so curLayout stays even if finishing; if curLayout is not
				// on the stack, every entry is finished and removed.
				if (curLayout!=temp) {
					if (!temp.isFinishing()) {
						finish(temp);
					}
					iterator.remove();
				}
			}
			// With isShow false the remaining layout is neither resumed nor set as content view,
			// and an empty stack causes no back action.
			if (isShow) {
				showPrevious(act);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized static void exitLayout(Activity act, Class<? extends ILayout> cls, ILayout curLayout) {
		try {
			Stack<ILayout> lsts=getLayoutList(act);
			if (null==lsts) { return; }
			ILayout temp=null;
			for (Iterator<ILayout> iterator=lsts.iterator(); iterator.hasNext();) {
				temp=iterator.next();
				// curLayout is skipped entirely, so it survives even when it is of class cls.
				if (temp!=curLayout) removeLayout(iterator, temp, cls);
			}
			showPrevious(act);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized static void exitLayout(Activity act, Class<? extends ILayout> cls) {
		try {
			Stack<ILayout> lsts=getLayoutList(act);
			if (null==lsts) { return; }
			ILayout temp=null;
			for (Iterator<ILayout> iterator=lsts.iterator(); iterator.hasNext();) {
				temp=iterator.next();
				removeLayout(iterator, temp, cls);
			}
			showPrevious(act);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 移除空的或已结束的layout；未结束且类型为cls的layout会先被销毁再移除
	 */
	private synchronized static void removeLayout(Iterator<ILayout> iterator, ILayout temp,
			Class<? extends ILayout> cls) {
		try {
			if (null!=temp) {
				if (!temp.isFinishing()) {
					if (temp.getClass().getName().equals(cls.getName())) {
						finish(temp);
						iterator.remove();
					}
				} else {
					iterator.remove();
				}
			} else {
				iterator.remove();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void showPrevious(Activity act) {
		try {
			Stack<ILayout> lsts=getLayoutList(act);
			if (null==lsts) { return; }
			ILayout temp=null;
			while (true) {
				if (!lsts.empty()) {
					temp=lsts.peek();
					// A null top or an empty stack ends the loop and falls through to the back
					// action.
					if (null==temp) {
						break;
					}
					if (!temp.isFinishing()) {
						temp.onResume();
						temp.show();
						// The cast requires every stacked layout to be a BaseLayout, which holds
						// for layouts added by startLayout.
						act.setContentView((BaseLayout) temp);
						return;
					} else {
						// Removes the first equal entry from the bottom; since addLayout never
						// pushes duplicates, that is this top entry.
						lsts.remove(temp);
					}
				} else {
					break;
				}
			}
			// Only activities implementing IActivity are backed out of, with the transition
			// animation suppressed by passing 0, 0.
			if (act instanceof IActivity) {
				act.onBackPressed();
				act.overridePendingTransition(0, 0);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized static void backActivity(Activity act, boolean isFinishActivity) {
		try {
			// Does nothing unless isFinishActivity is true, the activity is not already finishing
			// and it implements IActivity.
			if (isFinishActivity) {
				if (!act.isFinishing()) {
					if (act instanceof IActivity) {
						act.onBackPressed();
						act.overridePendingTransition(0, 0);
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Shared by all activities: true between onResume(act) and onPause(act), and read only by
	 * startLayout.
	 */
	private static boolean isResume=false;

	public static void onResume(Activity act) {
		try {
			// Set before the null check, so it becomes true even for an activity with no stack
			// yet.
			isResume=true;
			Stack<ILayout> lsts=getLayoutList(act);
			if (null==lsts) { return; }
			ILayout temp=null;
			while (true) {
				if (!lsts.empty()) {
					temp=lsts.peek();
					if (null==temp) { return; }
					if (!temp.isFinishing()) {
						temp.onResume();
						return;
					} else {
						lsts.remove(temp);
					}
				} else {
					return;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		try {
			Stack<ILayout> lsts=getLayoutList(act);
			if (null==lsts) { return; }
			ILayout temp=null;
			// Delivers the result only to the topmost unfinished layout, removing finished entries
			// above it; with no unfinished layout the result is dropped.
			while (true) {
				if (!lsts.empty()) {
					temp=lsts.peek();
					if (null==temp) { break; }
					if (!temp.isFinishing()) {
						temp.onActivityResult(requestCode, resultCode, data);
						break;
					} else {
						lsts.remove(temp);
					}
				} else {
					break;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions,
			int[] grantResults) {
		try {
			Stack<ILayout> lsts=getLayoutList(act);
			if (null==lsts) { return; }
			ILayout temp=null;
			// Same topmost-unfinished delivery as onActivityResult.
			while (true) {
				if (!lsts.empty()) {
					temp=lsts.peek();
					if (null==temp) { break; }
					if (!temp.isFinishing()) {
						temp.onRequestPermissionsResult(requestCode, permissions, grantResults);
						break;
					} else {
						lsts.remove(temp);
					}
				} else {
					break;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void onNewIntent(Activity act, Intent intent) {
		try {
			Stack<ILayout> lsts=getLayoutList(act);
			if (null==lsts) { return; }
			ILayout temp=null;
			// Same topmost-unfinished delivery as onActivityResult.
			while (true) {
				if (!lsts.empty()) {
					temp=lsts.peek();
					if (null==temp) { break; }
					if (!temp.isFinishing()) {
						temp.onNewIntent(intent);
						break;
					} else {
						lsts.remove(temp);
					}
				} else {
					break;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 将返回键事件交给当前layout处理
	 * 
	 * @return 当前layout是否处理了该事件
	 */
	public static boolean onBackPressed(Activity act) {
		// getCurLayout may return a finishing layout, which still gets the event; false is
		// returned when the activity has no layout.
		ILayout layout=getCurLayout(act);
		boolean isTouch=false;
		if (null!=layout) {
			isTouch=layout.onBackPressed();
		}
		return isTouch;
	}

	public static void onDestroy(Activity act) {
		try {
			Stack<ILayout> lsts=getLayoutList(act);
			if (null==lsts) { return; }
			// Passes isFinishActivity = false, so a destroying activity never gets onBackPressed,
			// whether it is finishing or being recreated.
			exitAllLayout(act, false);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void onBack(Activity act) {
		try {
			// finishCurLayout pops and finishes the current layout, then showPrevious shows the
			// next one down or backs out when the stack is empty. Example: [A, B] finishes B and
			// redisplays A; [A] finishes A and backs out.
			finishCurLayout(act);
			showPrevious(act);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void onPause(Activity act) {
		// Cleared before pausing so layouts started from now on are not resumed by startLayout.
		isResume=false;
		pauseCurLayout(act);
	}

	/**
	 * Pauses only the topmost unfinished layout; layouts below it were already paused when
	 * startLayout covered them.
	 */
	private static void pauseCurLayout(Activity act) {
		try {
			Stack<ILayout> lsts=getLayoutList(act);
			if (null==lsts) { return; }
			ILayout temp=null;
			while (true) {
				if (!lsts.empty()) {
					temp=lsts.peek();
					if (null==temp) { return; }
					if (!temp.isFinishing()) {
						temp.onPause();
						return;
					} else {
						lsts.remove(temp);
					}
				} else {
					return;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
