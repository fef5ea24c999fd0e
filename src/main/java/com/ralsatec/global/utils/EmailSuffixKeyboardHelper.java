/*
 * Keeps an email quick-fill bar floating directly above the soft keyboard of an Activity or Dialog
 * window. It adds a full-size FrameLayout overlay to the decor view and moves the bar inside it
 * with a top-gravity top margin. On R and later, keyboard geometry is tried in order from IME
 * bounding rects, the ime() bottom inset, insets-animation bounds, a cached per-orientation height
 * and the visible display frame; earlier platforms use only the visible frame. Geometry is re-read
 * on global layout, insets dispatch, animation frames and a short chain of posted rechecks.
 * Presentation moves through HIDDEN, PREPARING, PRESENTED and DISMISSING, while a separate handoff
 * state later moves focus from the target field to the bar's own editor. Callers create the helper
 * with attach, forward onHostPause and onHostResume, and call detach to remove every listener and
 * the overlay.
 */
package com.ralsatec.global.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.LocaleList;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ralsatec.global.widget.EmailSuffixQuickFillView;

import java.util.List;
import java.util.Locale;

/**
 * 邮箱快捷输入管理器：在窗口覆盖层中把 EmailSuffixQuickFillView 定位到输入法上方并负责显示/隐藏。
 */
public class EmailSuffixKeyboardHelper {

    private static final boolean DEBUG_IME_GEOMETRY = false;
    /**
     * Tag for every line written by debugState through Log.w.
     */
    private static final String DEBUG_JITTER_TAG = "EmailEditorJitterV4";
    /**
     * Static sequence number shared by all helper instances; each debugState call increments it so
     * interleaved log lines can be ordered.
     */
    private static int sDebugSeq = 0;
    /**
     * IME heights below this size are not cached as reliable, and a cached height is only used
     * when it reaches it; at density 2.75 the threshold is (int)(64 * 2.75 + 0.5) = 176 px.
     */
    private static final float MIN_DOCKED_IME_INSET_DP = 64f;
    /**
     * Longest time the present runnable keeps waiting, frame by frame, for a panned host window to
     * settle before it shows the bar using the current anchor.
     */
    private static final long HOST_PAN_SETTLE_MAX_WAIT_MS = 500L;
    /**
     * Number of consecutive frames in which the overlay must sit at the window top before host pan
     * counts as settled.
     */
    private static final int HOST_PAN_SETTLE_REQUIRED_STABLE_FRAMES = 2;
    /**
     * Allowed gap in dp between the overlay's screen Y and the window bounds top while the host
     * still counts as not panned.
     */
    private static final float HOST_PAN_SETTLE_TOLERANCE_DP = 2f;
    /**
     * Once presented, a new IME top within this many dp on screen of the presented one only
     * re-syncs the overlay coordinate and is not logged as a geometry change.
     */
    private static final float PRESENTED_IME_GEOMETRY_CHANGE_TOLERANCE_DP = 2f;
    /**
     * Retry spacing while the restart-input runnable waits for the target to be attached and to
     * have window focus.
     */
    private static final long RESTART_INPUT_RETRY_DELAY_MS = 100L;
    /**
     * With the 100 ms spacing, the restart-input runnable gives up after about 500 ms and clears
     * the pending reset.
     */
    private static final int MAX_RESTART_INPUT_ATTEMPTS = 5;
    /**
     * Spacing between runs of the IME recheck chain started by scheduleImeRechecks.
     */
    private static final long IME_RECHECK_DELAY_MS = 120L;
    /**
     * Total runs of one recheck chain, so the last run lands about 9 * 120 = 1080 ms after the
     * first.
     */
    private static final int MAX_IME_RECHECK_ATTEMPTS = 10;
    // 第三方 IME 不发布可用 ime() inset 时，退化为 target 附近显示前的最短/最长等待时间。
    private static final long THIRD_PARTY_IME_FALLBACK_MIN_WAIT_MS = 220L;
    /**
     * Past this session age the target fallback is used even when InputMethodManager never reports
     * the editor as active.
     */
    private static final long THIRD_PARTY_IME_FALLBACK_MAX_WAIT_MS = 700L;
    /**
     * Delay for restart input after a target layout change; it only takes effect when a reset
     * after resume is pending.
     */
    private static final long RESTART_INPUT_AFTER_LAYOUT_DELAY_MS = 350L;
    /**
     * Delay for restart input posted from onHostResume, used when no earlier layout change
     * reschedules it.
     */
    private static final long RESTART_INPUT_FALLBACK_DELAY_MS = 700L;
    /**
     * Largest distance in dp between the bar's bottom and the IME top for which the quick editor
     * counts as lined up with the keyboard.
     */
    private static final float HANDOFF_POSITION_TOLERANCE_DP = 6f;
    /**
     * Frame retries of the handoff runnable before it drops back to waiting for the next stable
     * IME geometry.
     */
    private static final int MAX_HANDOFF_LAYOUT_RETRIES = 8;
    /**
     * Extra frames the present runnable waits for the bar to line up with the IME top before it
     * shows the bar anyway.
     */
    private static final int MAX_PRESENTATION_LAYOUT_RETRIES = 4;

    /**
     * Presentation lifecycle: HIDDEN, then PREPARING with the bar INVISIBLE while geometry is
     * gathered, then PRESENTED with the bar VISIBLE, then DISMISSING with the bar GONE until the
     * IME finishes hiding, then back to HIDDEN.
     */
    private static final int PRESENTATION_HIDDEN = 0;
    private static final int PRESENTATION_PREPARING = 1;
    private static final int PRESENTATION_PRESENTED = 2;
    private static final int PRESENTATION_DISMISSING = 3;

    /**
     * Handoff lifecycle for moving focus from the target to the quick editor: IDLE, waiting for
     * stable IME geometry, waiting for the bar's layout to line up, and the quick editor holding
     * focus.
     */
    private static final int HANDOFF_STATE_IDLE = 0;
    private static final int HANDOFF_STATE_WAITING_IME_STABLE = 1;
    private static final int HANDOFF_STATE_WAITING_QUICK_LAYOUT = 2;
    private static final int HANDOFF_STATE_QUICK_ACTIVE = 3;

    /**
     * Records whether applyFloatingPosition has laid out the bar since it was last added to the
     * overlay; NONE forces the next call to push layout params.
     */
    private static final int POSITION_MODE_NONE = 0;
    private static final int POSITION_MODE_DOCKED_IME = 1;
    private static final int POSITION_MODE_FLOATING_OR_UNKNOWN_IME = 2;

    /**
     * onHostPause 中主动清除焦点期间为 true。
     */
    private boolean mClearingFocusForPause = false;

    /**
     * Tag for warnings sent through Logger.
     */
    private static final String TAG = "EmailSuffixKeyboardHelper";

    /**
     * Window whose decor view hosts the overlay and whose soft input mode is changed during an
     * email session.
     */
    private Window mWindow;
    /**
     * Field the bar is attached to; its focus, layout and attach events drive the whole helper.
     */
    private EditText mTargetEditText;
    /**
     * Bar that is re-parented into the overlay and positioned above the keyboard.
     */
    private EmailSuffixQuickFillView mQuickFillView;

    /**
     * Full-size container added to the decor view; its screen Y is the origin of every overlay
     * coordinate in this class.
     */
    private FrameLayout mOverlayContainer;
    /**
     * The listener fields are kept so that detach can remove exactly the instances that init
     * added.
     */
    private android.view.View.OnAttachStateChangeListener mAttachStateChangeListener;
    private View.OnLayoutChangeListener mLayoutChangeListener;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    /**
     * Observer that the global layout listener was added to; when the decor view hands out a
     * different observer, the listener is moved to it.
     */
    private ViewTreeObserver mBoundGlobalLayoutViewTreeObserver;
    /**
     * Both install flags are cleared when the overlay is re-parented, so the next rebind installs
     * the listener and callback again and requests fresh insets.
     */
    private boolean mInsetsListenerInstalled = false;
    private boolean mInsetsAnimationCallbackInstalled = false;

    /**
     * Latest IME bottom inset reported by onProgress; it is zeroed when an animation ends with the
     * IME hidden.
     */
    private int mAnimationCurrentImeBottom = 0;
    /**
     * Full IME height taken from the onStart bounds; during an animation it stands in for the IME
     * height when no direct geometry is usable.
     */
    private int mAnimationImeUpperBound = 0;
    /**
     * True from onPrepare to onEnd of an IME insets animation; while it is set, presentation and
     * handoff wait and only the position is updated.
     */
    private boolean mImeAnimationRunning = false;
    /**
     * Set when an IME animation starts while the bar is PRESENTED, so that a later IME-hidden
     * report is read as a keyboard dismissal.
     */
    private boolean mImeAnimationStartedFromVisible = false;

    /**
     * Last trusted IME heights, one for each orientation, used when the IME is visible but no
     * other geometry source gives a usable top.
     */
    private int mLastReliableLandscapeImeHeight = 0;
    private int mLastReliablePortraitImeHeight = 0;

    /**
     * MIN_VALUE never equals a real margin, so the first applyFloatingPosition always writes
     * layout params.
     */
    private int mLastFloatingTopMargin = Integer.MIN_VALUE;
    /**
     * Value returned by isKeyboardShowing; set only when the bar is presented and cleared on hide
     * or dismiss.
     */
    private boolean mIsKeyboardShowing = false;
    /**
     * Set by detach; the runnables and callbacks return early once it is true.
     */
    private boolean mIsDetached = false;

    /**
     * Tracks whether the host is resumed; restart input is only scheduled or run while it is true.
     */
    private boolean mIsHostResumed = false;
    /**
     * Set in onHostPause when an email editor had the keyboard up; it asks for focus and input to
     * be restored after resume.
     */
    private boolean mShouldResetImeOnResume = false;
    /**
     * True while the restart runnable refocuses the target, so the focus listener does not apply
     * IME options a second time.
     */
    private boolean mRestoringInputAfterResume = false;
    /**
     * True for the duration of a focus transfer to the quick editor; isAnyEmailEditorActive then
     * reports true and the focus-loss paths skip hide and restore.
     */
    private boolean mTransferringFocusToQuickEditor = false;

    /**
     * Current presentation state, one of the PRESENTATION_ constants.
     */
    private int mPresentationState = PRESENTATION_HIDDEN;
    /**
     * Geometry source that produced the presented position; it is written into log lines and debug
     * keys.
     */
    private String mPresentedGeometrySource = "none";
    /**
     * Presented IME top in overlay and in screen coordinates, with -1 meaning unknown; the screen
     * value is the reference for the change tolerance.
     */
    private int mPresentedImeTopOverlay = -1;
    private int mPresentedImeTopScreen = -1;
    /**
     * Pending IME top and source saved by scheduleQuickFillPresent; the present runnable copies
     * them into the presented fields.
     */
    private int mPendingPresentationImeTopOverlay = -1;
    private int mPendingPresentationImeTopScreen = -1;
    private String mPendingPresentationGeometrySource = "none";
    /**
     * Stops scheduleQuickFillPresent from posting a second present runnable; later calls only
     * refresh the pending values.
     */
    private boolean mPresentationRunnablePosted = false;
    /**
     * Frames the present runnable has waited for the bar to line up; it is reset on every schedule
     * and on presentation.
     */
    private int mPresentationLayoutAttempts = 0;

    /**
     * Host pan settling is entered in prepareQuickFillPresentation when the overlay is found
     * displaced from the window top.
     */
    private boolean mHostPanSettling = false;
    /**
     * Uptime when settling began; elapsed time is measured against HOST_PAN_SETTLE_MAX_WAIT_MS.
     */
    private long mHostPanSettleStartUptime = 0L;
    /**
     * Count of consecutive frames without a pan; any panned frame sets it back to 0.
     */
    private int mHostPanStableFrameCount = 0;
    // Host pan 的稳定锚点是 IME top（屏幕坐标），而不是 overlay 自身坐标。
    private int mHostPanAnchorImeTopScreen = -1;
    /**
     * Raised around the programmatic focus clears in hideQuickFillView and beginImeDrivenDismiss,
     * so that the quick editor's focus-loss callback does not hide or restore again.
     */
    private boolean mSuppressQuickFocusExitHandling = false;
    /**
     * Makes the third-party fallback readiness line log at most once per email session.
     */
    private boolean mThirdPartyFallbackReadyLogged = false;

    /**
     * Current handoff state, one of the HANDOFF_STATE_ constants.
     */
    private int mEditorHandoffState = HANDOFF_STATE_IDLE;
    /**
     * Frames the handoff runnable has retried since it was last scheduled.
     */
    private int mHandoffLayoutAttempts = 0;
    /**
     * IME top in overlay coordinates that the handoff runnable checks against; -1 when none is
     * pending, and it follows presented position updates while it is set.
     */
    private int mPendingHandoffImeTopOverlay = -1;

    // Android 11+ 邮箱输入期间窗口临时设为 adjustNothing，结束时恢复原 softInputMode。
    private int mOriginalSoftInputMode = 0;
    /**
     * Whether mOriginalSoftInputMode holds the mode captured at the start of the current session.
     */
    private boolean mOriginalSoftInputModeCaptured = false;
    /**
     * Whether this session switched the window to adjust-nothing; restore only writes the original
     * mode back when it is true.
     */
    private boolean mEmailAdjustNothingApplied = false;
    /**
     * Uptime at session start, or 0 when no session is open; the third-party fallback measures
     * elapsed time from it.
     */
    private long mEmailSessionStartUptime = 0L;
    /**
     * Set once any geometry source has seen the IME visible in this session; an IME-hidden report
     * only dismisses the bar after this is set.
     */
    private boolean mSawImeVisibleEvidenceThisSession = false;

    // 只用于调试日志去重，避免高频重复 rebind/check/position 导致 logcat 丢行。
    private String mLastDebugGlobalLayoutKey = "";
    private String mLastDebugPositionKey = "";
    private String mLastDebugCheckKey = "";
    /**
     * Last 80 px bucket logged from onProgress, so animation frames only log when the bucket
     * changes.
     */
    private int mLastAnimProgressLogBucket = Integer.MIN_VALUE;

    /**
     * Attempts used by the restart-input runnable, bounded by MAX_RESTART_INPUT_ATTEMPTS.
     */
    private int mRestartInputAttempts = 0;
    /**
     * Runs made by the current recheck chain.
     */
    private int mImeRecheckAttempts = 0;
    /**
     * Target selection saved in onHostPause and reapplied by restoreSelection after resume; -1
     * means nothing saved.
     */
    private int mSelectionStart = -1;
    private int mSelectionEnd = -1;
    /**
     * Current layout mode of the bar inside the overlay.
     */
    private int mPositionMode = POSITION_MODE_NONE;
    private String mLastImeGeometryLog = "";

    /**
     * Posted from onHostResume so that a second rebind runs after the frame's pending layout has
     * been processed.
     */
    private final Runnable mResumeRebindRunnable = new Runnable() {
        @Override
        public void run() {
            rebindAndCheck();
        }
    };

    /**
     * Repeats rebindAndCheck every 120 ms while an email editor is active, to catch IME geometry
     * that arrives without a layout or insets callback.
     */
    private final Runnable mImeRecheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsDetached || mWindow == null) return;
            View decorView = mWindow.getDecorView();
            if (decorView == null) return;

            rebindAndCheck();
            // Pre-increment from 0 allows re-posting on counts 1 to 9, so a chain runs at most 10
            // times in total.
            if (isAnyEmailEditorActive() && ++mImeRecheckAttempts < MAX_IME_RECHECK_ATTEMPTS) {
                decorView.postDelayed(this, IME_RECHECK_DELAY_MS);
            }
        }
    };

    /**
     * Runs on an animation frame and makes the bar VISIBLE once its position above the IME, or
     * near the target, is final.
     */
    private final Runnable mPresentQuickFillRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared first so that every early return lets scheduleQuickFillPresent post again;
            // each path that re-posts sets it back to true.
            mPresentationRunnablePosted = false;
            if (mIsDetached || mWindow == null || mQuickFillView == null) return;
            // Presentation may have been hidden or dismissed, or focus may have left both editors,
            // between posting and running.
            if (mPresentationState != PRESENTATION_PREPARING || !isAnyEmailEditorActive()) {
                debugState("PRESENT_ABORT", "reason=state_or_editor_inactive");
                return;
            }
            // No re-post here; onEnd re-checks geometry, and scheduleQuickFillPresent posts again
            // while the state is still PREPARING.
            if (mImeAnimationRunning) {
                debugState("PRESENT_WAIT", "reason=ime_animation_running");
                return;
            }

            View decorView = mWindow.getDecorView();
            if (decorView == null) return;

            // host pan 尚未稳定时逐帧等待；超时后才用当前状态兜底，避免永远不出现。
            if (mHostPanSettling) {
                // Re-derives the pending overlay position from the fixed screen anchor on each
                // frame, because the overlay moves while the host pans.
                syncPendingPresentationToHostPanAnchor(decorView);
                boolean stable = updateHostPanSettlingState(decorView);
                long elapsed = mHostPanSettleStartUptime <= 0L
                        ? 0L : SystemClock.uptimeMillis() - mHostPanSettleStartUptime;
                // For example, at 300 ms with no two stable frames yet, the runnable re-posts
                // itself for the next frame; at 500 ms it stops waiting and presents.
                if (!stable && elapsed < HOST_PAN_SETTLE_MAX_WAIT_MS) {
                    mPresentationRunnablePosted = true;
                    debugState("PRESENT_WAIT", "reason=host_pan_settling elapsed=" + elapsed
                            + " stableFrames=" + mHostPanStableFrameCount
                            + " overlayScreenY=" + getViewScreenY(mOverlayContainer)
                            + " anchorImeTopScreen=" + mHostPanAnchorImeTopScreen);
                    mQuickFillView.postOnAnimation(this);
                    return;
                }
                if (!stable) {
                    debugState("PRESENT_HOST_PAN_WAIT_TIMEOUT", "elapsed=" + elapsed
                            + " overlayScreenY=" + getViewScreenY(mOverlayContainer)
                            + " anchorImeTopScreen=" + mHostPanAnchorImeTopScreen);
                    // On timeout the bar is shown at the anchor-derived position and settling
                    // stays active, so later geometry checks keep compensating.
                    syncPendingPresentationToHostPanAnchor(decorView);
                } else {
                    finishHostPanSettling("before_present_stable");
                    // The overlay has moved since the pending values were taken, so the
                    // screen-space IME top is converted back to overlay space and the bar is
                    // placed there.
                    if (mPendingPresentationImeTopScreen >= 0) {
                        mPendingPresentationImeTopOverlay = screenYToOverlayY(mPendingPresentationImeTopScreen);
                        positionQuickFillAboveImeTopInOverlay(mPendingPresentationImeTopOverlay, decorView);
                    }
                }
            }

            // Post-increment lets attempts 0 to 3 through, giving at most 4 extra frames before
            // the bar is shown even if it is not yet lined up.
            if (mPendingPresentationImeTopOverlay >= 0
                    && !isQuickEditorSafelyAboveIme(mPendingPresentationImeTopOverlay)
                    && mPresentationLayoutAttempts++ < MAX_PRESENTATION_LAYOUT_RETRIES) {
                mPresentationRunnablePosted = true;
                debugState("PRESENT_WAIT_LAYOUT", buildHandoffSafetyInfo(mPendingPresentationImeTopOverlay));
                mQuickFillView.postOnAnimation(this);
                return;
            }

            mPresentationLayoutAttempts = 0;
            // Brought to the front before it becomes visible so no overlay sibling draws over it.
            mQuickFillView.bringToFront();
            mQuickFillView.setVisibility(View.VISIBLE);
            mPresentationState = PRESENTATION_PRESENTED;
            mPresentedGeometrySource = mPendingPresentationGeometrySource;
            mPresentedImeTopOverlay = mPendingPresentationImeTopOverlay;
            // The screen IME top is taken from the pending value when known, otherwise derived
            // from the overlay's current screen Y, and -1 for target fallback.
            if (mPendingPresentationImeTopScreen >= 0) {
                mPresentedImeTopScreen = mPendingPresentationImeTopScreen;
            } else if (mPresentedImeTopOverlay >= 0 && mOverlayContainer != null) {
                mPresentedImeTopScreen = getViewScreenY(mOverlayContainer) + mPresentedImeTopOverlay;
            } else {
                mPresentedImeTopScreen = -1;
            }
            mIsKeyboardShowing = true;

            debugState("PRESENTED", "source=" + mPresentedGeometrySource
                    + " imeTopOverlay=" + mPresentedImeTopOverlay
                    + " imeTopScreen=" + mPresentedImeTopScreen
                    + " hostPanSettling=" + mHostPanSettling);

            // With a known IME top, handoff starts and waits for the bar to line up; a
            // target-fallback presentation has no IME top and tries a direct focus transfer.
            if (mPresentedImeTopOverlay >= 0) {
                updateEditorHandoffAfterPosition(mPresentedImeTopOverlay, mWindow.getDecorView());
            } else {
                transferImeOwnershipToQuickEditorForTargetFallback();
            }
        }
    };

    /**
     * Checks on each frame that the quick editor is laid out and sits on the IME top, and only
     * then moves input focus from the target to it.
     */
    private final Runnable mEditorHandoffRunnable = new Runnable() {
        @Override
        public void run() {
            debugState("HANDOFF_RUN_ENTER", "attempt=" + mHandoffLayoutAttempts + " pendingImeTop=" + mPendingHandoffImeTopOverlay);
            if (mIsDetached || mWindow == null || mQuickFillView == null) {
                debugState("HANDOFF_RUN_ABORT", "reason=detached_or_missing");
                resetEditorHandoffState();
                return;
            }

            View decorView = mWindow.getDecorView();
            if (decorView == null) {
                resetEditorHandoffState();
                return;
            }
            // Handoff is parked; handlePresentedReliableImeGeometry schedules it again when stable
            // geometry arrives after the animation.
            if (mImeAnimationRunning) {
                debugState("HANDOFF_RUN_WAIT", "reason=ime_animation_running");
                mEditorHandoffState = HANDOFF_STATE_WAITING_IME_STABLE;
                return;
            }

            // Focus already reached the quick editor by another path, so there is nothing to
            // transfer.
            if (mQuickFillView.isQuickEditorFocused()) {
                debugState("HANDOFF_RUN_DONE", "reason=quick_already_focused");
                mEditorHandoffState = HANDOFF_STATE_QUICK_ACTIVE;
                return;
            }

            // Handoff only moves focus away from a shown, focused target into a visible bar;
            // anything else ends the handoff.
            if (mTargetEditText == null
                    || !mTargetEditText.isShown()
                    || !mTargetEditText.hasFocus()
                    || mQuickFillView.getVisibility() != View.VISIBLE) {
                debugState("HANDOFF_RUN_ABORT", "reason=target_or_quick_not_ready");
                resetEditorHandoffState();
                return;
            }

            EditText quickEditText = mQuickFillView.getQuickEditText();
            if (quickEditText == null) {
                debugState("HANDOFF_RUN_ABORT", "reason=quick_editor_null");
                resetEditorHandoffState();
                return;
            }

            // Zero sizes mean the bar or its editor has not been laid out yet, and the safety
            // check would compare against stale positions.
            boolean quickLayoutReady = mQuickFillView.getWidth() > 0
                    && mQuickFillView.getHeight() > 0
                    && quickEditText.getWidth() > 0
                    && quickEditText.getHeight() > 0;

            if (!quickLayoutReady
                    || !isUsefulImeTop(mPendingHandoffImeTopOverlay, decorView)
                    || !isQuickEditorSafelyAboveIme(mPendingHandoffImeTopOverlay)) {
                debugState("HANDOFF_RUN_RETRY", buildHandoffSafetyInfo(mPendingHandoffImeTopOverlay));
                // Pre-increment allows re-posting on counts 1 to 8; on the ninth failure the state
                // returns to waiting with the counter reset, so the next stable geometry report
                // restarts the cycle.
                if (++mHandoffLayoutAttempts <= MAX_HANDOFF_LAYOUT_RETRIES) {
                    postEditorHandoffNextFrame();
                } else {
                    mEditorHandoffState = HANDOFF_STATE_WAITING_IME_STABLE;
                    mHandoffLayoutAttempts = 0;
                    debugState("HANDOFF_RUN_GIVE_UP", buildHandoffSafetyInfo(mPendingHandoffImeTopOverlay));
                }
                return;
            }

            debugState("HANDOFF_RUN_SAFE", buildHandoffSafetyInfo(mPendingHandoffImeTopOverlay));
            transferImeOwnershipToQuickEditor();
        }
    };

    /**
     * After resume, refocuses the target, restores its selection and restarts the input connection
     * so the keyboard comes back for the email field.
     */
    private final Runnable mRestartInputRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsDetached || !mIsHostResumed || !mShouldResetImeOnResume || mTargetEditText == null) {
                return;
            }

            // Focus and restartInput need the target attached and its window focused; it retries
            // every 100 ms up to 5 times, then drops the pending reset.
            if (!mTargetEditText.isAttachedToWindow() || !mTargetEditText.hasWindowFocus()) {
                if (mRestartInputAttempts++ < MAX_RESTART_INPUT_ATTEMPTS) {
                    mTargetEditText.postDelayed(this, RESTART_INPUT_RETRY_DELAY_MS);
                } else {
                    mShouldResetImeOnResume = false;
                }
                return;
            }

            // Cleared before refocusing so that later layout changes do not schedule the restore
            // again.
            mShouldResetImeOnResume = false;
            mRestoringInputAfterResume = true;
            applyEnglishImeOptions(mTargetEditText);
            if (mOverlayContainer != null) {
                // onHostPause made the overlay focusable to park focus on it; turning that off
                // keeps the overlay from holding focus again.
                mOverlayContainer.setFocusableInTouchMode(false);
            }
            mTargetEditText.requestFocus();
            // Reapplies the selection saved at pause, clamped to the current text length.
            restoreSelection();
            mRestoringInputAfterResume = false;

            InputMethodManager imm = (InputMethodManager) mTargetEditText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Restarting first makes the IME pick up the options just applied; the implicit
                // show then asks for the keyboard.
                imm.restartInput(mTargetEditText);
                imm.showSoftInput(mTargetEditText, InputMethodManager.SHOW_IMPLICIT);
            }
            // Starts a fresh recheck chain to follow the keyboard as it reappears.
            scheduleImeRechecks();
        }
    };

    /**
     * Instances come only from attach, which calls init right after construction.
     */
    private EmailSuffixKeyboardHelper(Window window,
                                      EditText targetEditText,
                                      EmailSuffixQuickFillView quickFillView) {
        mWindow = window;
        mTargetEditText = targetEditText;
        mQuickFillView = quickFillView;
    }

    /**
     * Returns null when the activity or its window is null; otherwise it builds the helper and
     * installs its listeners through init.
     */
    public static EmailSuffixKeyboardHelper attach(Activity activity,
                                                   EditText targetEditText,
                                                   EmailSuffixQuickFillView quickFillView) {
        if (activity == null || activity.getWindow() == null) return null;
        EmailSuffixKeyboardHelper helper = new EmailSuffixKeyboardHelper(
                activity.getWindow(), targetEditText, quickFillView);
        helper.init();
        return helper;
    }

    /**
     * Dialog variant of attach with the same null handling, bound to the dialog's own window.
     */
    public static EmailSuffixKeyboardHelper attach(Dialog dialog,
                                                   EditText targetEditText,
                                                   EmailSuffixQuickFillView quickFillView) {
        if (dialog == null || dialog.getWindow() == null) return null;
        EmailSuffixKeyboardHelper helper = new EmailSuffixKeyboardHelper(
                dialog.getWindow(), targetEditText, quickFillView);
        helper.init();
        return helper;
    }

    /**
     * Sets fixed IME option and input type values, a private IME option string and, on API 24 and
     * later, an English hint locale; any throwable is logged and swallowed, which can leave the
     * settings partly applied.
     */
    public static void applyEnglishImeOptions(EditText target) {
        if (target == null) return;
        try {
            // 邮箱输入类型、隐藏麦克风键，并提示输入法使用英文
            target.setImeOptions(-1845493755);
            target.setInputType(524321);
            target.setPrivateImeOptions("com.android.inputmethod.latin.noMicrophoneKey");
            // LocaleList and setImeHintLocales exist only from API 24.
            if (Build.VERSION.SDK_INT >= 24) {
                target.setImeHintLocales(new LocaleList(Locale.ENGLISH));
            }
        } catch (Throwable e) {
            Logger.w(TAG, "applyEnglishImeOptions error: " + e.getMessage());
        }
    }

    /**
     * Does nothing without a window or bar; the listeners are installed only when a target exists,
     * and the final rebind runs in either case.
     */
    private void init() {
        if (mWindow == null || mQuickFillView == null) return;
        mIsDetached = false;

        if (mTargetEditText != null) {
            applyEnglishImeOptions(mTargetEditText);
            // Passes the target to the bar's attachToEditText before the bar's editor is read,
            // then applies the same IME options to both editors.
            mQuickFillView.attachToEditText(mTargetEditText);
            EditText quickEditText = mQuickFillView.getQuickEditText();
            if (quickEditText != null) {
                applyEnglishImeOptions(quickEditText);
            }

            // Reacts to the quick editor gaining or losing focus; on gain it ends the handoff and
            // re-syncs layout and insets, on loss it may hide the bar.
            mQuickFillView.setOnEditorFocusStateListener(new EmailSuffixQuickFillView.OnEditorFocusStateListener() {
                @Override
                public void onEditorFocusChanged(boolean focused) {
                    debugState("QUICK_FOCUS_CALLBACK", "hasFocus=" + focused);
                    if (mIsDetached) return;
                    if (focused) {
                        // Focus has arrived, so a still-posted handoff runnable must not run.
                        cancelEditorHandoffRunnable();
                        mEditorHandoffState = HANDOFF_STATE_QUICK_ACTIVE;
                        // 1. 重新应用邮箱输入法设置
                        EditText quickEt = mQuickFillView.getQuickEditText();
                        if (quickEt != null) {
                            applyEnglishImeOptions(quickEt);
                        }
                        // 2. 立即重新布局到正确位置
                        rebindAndCheck();
                        // 3. 重新分发 WindowInsets
                        requestApplyInsets();
                        // 4. 多次定时重检，确保切换过程中布局始终正确
                        scheduleImeRechecks();
                        return;
                    }

                    // Losing focus outside a transfer ends any handoff in progress; a transfer
                    // manages the handoff state itself.
                    if (!mTransferringFocusToQuickEditor) {
                        resetEditorHandoffState();
                    }

                    // These focus losses come from this helper's own hide or dismiss paths, which
                    // already restore state.
                    if (mSuppressQuickFocusExitHandling
                            || mPresentationState == PRESENTATION_DISMISSING) {
                        debugState("QUICK_FOCUS_LOST_SUPPRESSED", "presentation=" + presentationStateName(mPresentationState));
                        return;
                    }

                    View decor = mWindow == null ? null : mWindow.getDecorView();
                    if (decor != null) {
                        // Deferred by one message so focus has settled on its new owner before
                        // isAnyEmailEditorActive is checked; moving focus back to the target keeps
                        // the bar.
                        decor.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!mIsDetached
                                        && !mClearingFocusForPause
                                        && !mTransferringFocusToQuickEditor
                                        && !isAnyEmailEditorActive()) {
                                    restoreOriginalSoftInputMode("quick_focus_lost");
                                    cancelImeRechecks();
                                    hideQuickFillView();
                                }
                            }
                        });
                    }
                }
            });

            // 执行“下一项”之前：隐藏快捷栏并恢复原 softInputMode
            mQuickFillView.setOnBeforeNextActionListener(new EmailSuffixQuickFillView.OnBeforeNextActionListener() {
                @Override
                public void onBeforeNextAction() {
                    debugState("BEFORE_NEXT_DISMISS_AND_RESTORE", "");
                    hideQuickFillView();
                    restoreOriginalSoftInputMode("before_next");
                }
            });

            // The previous listener is kept so it can be chained on every focus change and put
            // back by detach.
            mOriginalTargetFocusChangeListener = mTargetEditText.getOnFocusChangeListener();
            mInstalledTargetFocusChangeListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    debugState("TARGET_FOCUS_CALLBACK", "hasFocus=" + hasFocus);
                    if (hasFocus) {
                        // Opens the email session, which on R and later switches the window to
                        // adjust-nothing before the keyboard appears.
                        beginEmailSoftInputSession("target_focus_gain");
                        // During the resume restore the runnable has already applied the options
                        // just before requesting focus.
                        if (!mRestoringInputAfterResume && v instanceof EditText) {
                            applyEnglishImeOptions((EditText) v);
                        }
                        cancelEditorHandoffRunnable();
                        // A new focus gain restarts the handoff from waiting; the quick editor
                        // gets setQuickEditorFocusEnabled(false) until the bar lines up with the
                        // keyboard.
                        mEditorHandoffState = HANDOFF_STATE_WAITING_IME_STABLE;
                        mHandoffLayoutAttempts = 0;
                        mPendingHandoffImeTopOverlay = -1;
                        if (mQuickFillView != null) {
                            mQuickFillView.setQuickEditorFocusEnabled(false);
                        }
                        // Moves presentation to PREPARING, with the bar INVISIBLE near the target,
                        // before any IME geometry is known.
                        prepareQuickFillPresentation(mWindow == null ? null : mWindow.getDecorView(), "target_focus_gain");
                        rebindAndCheck();
                        requestApplyInsets();
                        scheduleImeRechecks();
                    } else {
                        // 非 pause/resume 流程里的普通 focus 变化时，才取消 resume 后 restart input 的重复尝试。
                        if (!mClearingFocusForPause && !mTransferringFocusToQuickEditor) {
                            mShouldResetImeOnResume = false;
                            mTargetEditText.removeCallbacks(mRestartInputRunnable);
                        }

                        // The bar stays when focus moved into the quick editor; otherwise the
                        // session ends and the bar hides.
                        if (!mClearingFocusForPause && !mTransferringFocusToQuickEditor && !mQuickFillView.isQuickEditorFocused()) {
                            restoreOriginalSoftInputMode("target_focus_lost");
                            cancelImeRechecks();
                            hideQuickFillView();
                        }
                    }

                    // The original listener runs after this helper's handling, and anything it
                    // throws is swallowed.
                    if (mOriginalTargetFocusChangeListener != null) {
                        try {
                            mOriginalTargetFocusChangeListener.onFocusChange(v, hasFocus);
                        } catch (Throwable ignore) {
                        }
                    }
                }
            };
            mTargetEditText.setOnFocusChangeListener(mInstalledTargetFocusChangeListener);

            // Rebinds when the target is attached; detaching the target ends the session and hides
            // the bar.
            mAttachStateChangeListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    rebindAndCheck();
                    requestApplyInsets();
                    scheduleImeRechecks();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    restoreOriginalSoftInputMode("target_detached");
                    cancelImeRechecks();
                    hideQuickFillView();
                }
            };
            mTargetEditText.addOnAttachStateChangeListener(mAttachStateChangeListener);

            // Each target layout change re-syncs the overlay, and rechecks run only while an email
            // editor is active.
            mLayoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    debugState("TARGET_LAYOUT", "old=(" + oldLeft + "," + oldTop + "," + oldRight + "," + oldBottom + ")"
                            + " new=(" + left + "," + top + "," + right + "," + bottom + ")");
                    rebindAndCheck();
                    // scheduleRestartInput does nothing unless a reset after resume is pending, so
                    // ordinary layouts only push that restore later.
                    scheduleRestartInput(RESTART_INPUT_AFTER_LAYOUT_DELAY_MS);
                    if (isAnyEmailEditorActive()) {
                        requestApplyInsets();
                        scheduleImeRechecks();
                    }
                }
            };
            mTargetEditText.addOnLayoutChangeListener(mLayoutChangeListener);
        }

        // No focus callback fires for focus held before init, so the session is opened here.
        if (mTargetEditText != null && mTargetEditText.hasFocus()) {
            beginEmailSoftInputSession("init_target_already_focused");
        }

        // Installs the overlay, layout listener, insets listener and animation callback, then
        // checks the keyboard once.
        rebindAndCheck();
        requestApplyInsets();
    }

    private View.OnFocusChangeListener mOriginalTargetFocusChangeListener;
    private View.OnFocusChangeListener mInstalledTargetFocusChangeListener;

    /**
     * Below R this only stamps the session start; from R on it also captures the window's soft
     * input mode once and replaces its adjust bits with ADJUST_NOTHING.
     */
    private void beginEmailSoftInputSession(String reason) {
        if (mIsDetached || mWindow == null) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (mEmailSessionStartUptime <= 0L) {
                mEmailSessionStartUptime = SystemClock.uptimeMillis();
                mSawImeVisibleEvidenceThisSession = false;
            }
            debugState("SOFT_INPUT_OVERRIDE_SKIPPED_LEGACY", "reason=" + reason + " sdk=" + Build.VERSION.SDK_INT);
            return;
        }

        // The original mode is captured once per session; if reading it throws, no override is
        // applied.
        if (!mOriginalSoftInputModeCaptured) {
            try {
                mOriginalSoftInputMode = mWindow.getAttributes().softInputMode;
                mOriginalSoftInputModeCaptured = true;
                debugState("SOFT_INPUT_CAPTURE", "reason=" + reason
                        + " original=0x" + Integer.toHexString(mOriginalSoftInputMode));
            } catch (Throwable e) {
                debugState("SOFT_INPUT_CAPTURE_FAILED", "reason=" + reason + " err=" + e);
                return;
            }
        }
        // The start stamp is only set when no session is open, so repeated focus gains keep the
        // original age.
        if (mEmailSessionStartUptime <= 0L) {
            mEmailSessionStartUptime = SystemClock.uptimeMillis();
            mSawImeVisibleEvidenceThisSession = false;
        }
        if (mEmailAdjustNothingApplied) return;
        try {
            int current = mWindow.getAttributes().softInputMode;
            // With the standard constants, STATE_HIDDEN | ADJUST_RESIZE (0x12) keeps its state
            // bits and becomes 0x02 | 0x30 = 0x32.
            int desired = (current & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
            if (current != desired) {
                mWindow.setSoftInputMode(desired);
            }
            // Marked applied even when the mode was already adjust-nothing, so restore still
            // writes the captured original back.
            mEmailAdjustNothingApplied = true;
            debugState("SOFT_INPUT_OVERRIDE_NOTHING", "reason=" + reason
                    + " before=0x" + Integer.toHexString(current)
                    + " desired=0x" + Integer.toHexString(desired));
        } catch (Throwable e) {
            debugState("SOFT_INPUT_OVERRIDE_FAILED", "reason=" + reason + " err=" + e);
        }
    }

    /**
     * Ends the email session; the captured mode is written back only when this session applied
     * adjust-nothing, and the session evidence is always cleared.
     */
    private void restoreOriginalSoftInputMode(String reason) {
        if (mWindow == null || !mOriginalSoftInputModeCaptured) {
            resetEmailSessionEvidence();
            return;
        }
        // A capture without an override, for example when setSoftInputMode threw, only drops the
        // capture.
        if (!mEmailAdjustNothingApplied) {
            mOriginalSoftInputModeCaptured = false;
            resetEmailSessionEvidence();
            return;
        }
        try {
            int before = mWindow.getAttributes().softInputMode;
            mWindow.setSoftInputMode(mOriginalSoftInputMode);
            debugState("SOFT_INPUT_RESTORE", "reason=" + reason
                    + " before=0x" + Integer.toHexString(before)
                    + " restored=0x" + Integer.toHexString(mOriginalSoftInputMode));
        } catch (Throwable e) {
            debugState("SOFT_INPUT_RESTORE_FAILED", "reason=" + reason + " err=" + e);
        } finally {
            // 无论恢复是否成功，都结束本次邮箱会话。
            mEmailAdjustNothingApplied = false;
            mOriginalSoftInputModeCaptured = false;
            resetEmailSessionEvidence();
        }
    }

    /**
     * Clears the session timestamp, the IME-seen flag and the fallback log flag together, so the
     * next session starts with no evidence.
     */
    private void resetEmailSessionEvidence() {
        mEmailSessionStartUptime = 0L;
        mSawImeVisibleEvidenceThisSession = false;
        mThirdPartyFallbackReadyLogged = false;
    }

    /**
     * Cancels any running chain and resets the counter, so every call restarts a full 10-run
     * window from now.
     */
    private void scheduleImeRechecks() {
        if (mIsDetached || mWindow == null) return;
        View decorView = mWindow.getDecorView();
        if (decorView == null) return;

        decorView.removeCallbacks(mImeRecheckRunnable);
        mImeRecheckAttempts = 0;
        decorView.post(mImeRecheckRunnable);
    }

    /**
     * Stops the recheck chain and resets its counter; it is also safe to call when no chain is
     * posted.
     */
    private void cancelImeRechecks() {
        if (mWindow == null) return;
        View decorView = mWindow.getDecorView();
        if (decorView != null) {
            decorView.removeCallbacks(mImeRecheckRunnable);
        }
        mImeRecheckAttempts = 0;
    }

    /**
     * Posts restart input only when a reset after resume is pending; rescheduling cancels the
     * earlier post and gives 5 fresh attempts.
     */
    private void scheduleRestartInput(long delayMs) {
        if (!mIsHostResumed || !mShouldResetImeOnResume || mTargetEditText == null) return;
        mRestartInputAttempts = 0;
        mTargetEditText.removeCallbacks(mRestartInputRunnable);
        mTargetEditText.postDelayed(mRestartInputRunnable, delayMs);
    }

    /**
     * Clamps the saved range to the current text; for example, a saved 12..12 on an 8-character
     * text becomes 8..8.
     */
    private void restoreSelection() {
        if (mTargetEditText != null && mSelectionStart >= 0 && mSelectionEnd >= 0) {
            int length = mTargetEditText.length();
            int start = Math.min(mSelectionStart, length);
            int end = Math.min(mSelectionEnd, length);
            mTargetEditText.setSelection(start, end);
        }
    }

    /**
     * A transfer counts as active so that the focus gap between the two editors does not hide the
     * bar.
     */
    private boolean isAnyEmailEditorActive() {
        if (mTransferringFocusToQuickEditor) return true;
        boolean targetActive = mTargetEditText != null && mTargetEditText.isShown() && mTargetEditText.hasFocus();
        boolean quickActive = mQuickFillView != null && mQuickFillView.isShown() && mQuickFillView.isQuickEditorFocused();
        return targetActive || quickActive;
    }

    /**
     * Orientation is judged from the view's own size; an unlaid 0x0 view counts as portrait.
     */
    private boolean isLandscape(View view) {
        if (view == null) return false;
        return view.getWidth() > view.getHeight();
    }

    /**
     * Height of the decor view below the visible display frame's bottom, never below 0.
     */
    private int getLegacyKeyboardHeight(View decorView) {
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        return Math.max(0, decorView.getHeight() - rect.bottom);
    }

    /**
     * Prefers the laid-out height, then the measured height, then measures at the overlay width
     * (or decor width) with unbounded height; it returns 0 when no width is known or measuring
     * throws.
     */
    private int getOrMeasureQuickFillHeight(View decorView) {
        if (mQuickFillView == null) return 0;
        int height = mQuickFillView.getHeight();
        if (height > 0) return height;
        int measuredHeight = mQuickFillView.getMeasuredHeight();
        if (measuredHeight > 0) return measuredHeight;

        // Measuring at the real width matters because the bar is MATCH_PARENT, so its wrapped
        // height depends on width.
        int width = mOverlayContainer != null ? mOverlayContainer.getWidth() : 0;
        if (width <= 0 && decorView != null) {
            width = decorView.getWidth();
        }
        if (width > 0) {
            try {
                int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                mQuickFillView.measure(widthSpec, heightSpec);
                return mQuickFillView.getMeasuredHeight();
            } catch (Throwable ignore) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Builds a log string comparing screen bottoms of the bar and quick editor with the IME top,
     * plus the result of the safety check.
     */
    private String buildHandoffSafetyInfo(int imeTopOverlay) {
        if (mOverlayContainer != null && mQuickFillView != null) {
            EditText quickEditText = mQuickFillView.getQuickEditText();
            int imeTopScreen = getViewScreenY(mOverlayContainer) + imeTopOverlay;
            int quickFillBottom = getViewScreenY(mQuickFillView) + mQuickFillView.getHeight();
            int quickEditorBottom = quickEditText == null
                    ? -1 : getViewScreenY(quickEditText) + quickEditText.getHeight();
            return "imeTop=" + imeTopOverlay
                    + " imeTopScreen=" + imeTopScreen
                    + " quickFillBottom=" + quickFillBottom
                    + " quickEditorBottom=" + quickEditorBottom
                    + " tolerance=" + dpToPx(mQuickFillView.getContext(), HANDOFF_POSITION_TOLERANCE_DP)
                    + " safe=" + isQuickEditorSafelyAboveIme(imeTopOverlay);
        }
        return "imeTop=" + imeTopOverlay + " safety=missing_overlay_or_quick";
    }

    /**
     * Removes the listener only from the observer it was added to, and only while that observer is
     * alive; both fields are cleared either way.
     */
    private void removeGlobalLayoutListener() {
        if (mGlobalLayoutListener == null) {
            mBoundGlobalLayoutViewTreeObserver = null;
            return;
        }
        try {
            if (mBoundGlobalLayoutViewTreeObserver != null && mBoundGlobalLayoutViewTreeObserver.isAlive()) {
                mBoundGlobalLayoutViewTreeObserver.removeOnGlobalLayoutListener(mGlobalLayoutListener);
            }
        } catch (Throwable ignore) {
        }
        mGlobalLayoutListener = null;
        mBoundGlobalLayoutViewTreeObserver = null;
    }

    /**
     * Clears every host-pan field, leaving settling off and the anchor unset.
     */
    private void resetHostPanSettlingState() {
        mHostPanSettling = false;
        mHostPanSettleStartUptime = 0L;
        mHostPanStableFrameCount = 0;
        mHostPanAnchorImeTopScreen = -1;
    }

    /**
     * Creates the overlay once, keeps it as a child of the current decor view, and keeps the bar
     * inside it with both raised to the top of the z-order.
     */
    private void ensureOverlayContainer(ViewGroup decorView) {
        if (mOverlayContainer == null) {
            mOverlayContainer = new FrameLayout(mWindow.getContext());
            FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mOverlayContainer.setLayoutParams(overlayParams);
            // Children are not clipped to the container's bounds or padding.
            mOverlayContainer.setClipChildren(false);
            mOverlayContainer.setClipToPadding(false);
        }

        // Re-parenting drops cached animation values and the handoff, and clears the install flags
        // so the insets listener and callback are set again.
        if (mOverlayContainer.getParent() != decorView) {
            if (mOverlayContainer.getParent() != null) {
                ((ViewGroup) mOverlayContainer.getParent()).removeView(mOverlayContainer);
            }
            decorView.addView(mOverlayContainer);
            mInsetsListenerInstalled = false;
            mInsetsAnimationCallbackInstalled = false;
            mAnimationCurrentImeBottom = 0;
            mAnimationImeUpperBound = 0;
            resetEditorHandoffState();
        }

        // When the bar is added it starts bottom-gravity; a HIDDEN presentation makes it GONE, and
        // the reset mode forces the next applyFloatingPosition to set its margin.
        if (mQuickFillView.getParent() != mOverlayContainer) {
            if (mQuickFillView.getParent() != null) {
                ((ViewGroup) mQuickFillView.getParent()).removeView(mQuickFillView);
            }
            ViewGroup.LayoutParams qfParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((FrameLayout.LayoutParams) qfParams).gravity = Gravity.BOTTOM;
            mOverlayContainer.addView(mQuickFillView, qfParams);
            if (mPresentationState == PRESENTATION_HIDDEN) {
                mQuickFillView.setVisibility(View.GONE);
            }
            mPositionMode = POSITION_MODE_NONE;
            mLastFloatingTopMargin = Integer.MIN_VALUE;
        }

        // Brought to the front and given a large translationZ on every rebind, so views added
        // later to the decor view do not cover the bar.
        mOverlayContainer.bringToFront();
        mQuickFillView.bringToFront();
        mOverlayContainer.setTranslationZ(9999f);
        mQuickFillView.setTranslationZ(9999f);
    }

    /**
     * Adds one global layout listener to the decor view's current observer, moving it whenever the
     * decor view hands out a new observer.
     */
    private void ensureGlobalLayoutListener(final View decorView) {
        ViewTreeObserver observer = decorView.getViewTreeObserver();
        if (observer == null || !observer.isAlive()) {
            return;
        }

        // Already bound to this live observer, so there is nothing to do.
        if (mGlobalLayoutListener != null && mBoundGlobalLayoutViewTreeObserver == observer) {
            return;
        }

        removeGlobalLayoutListener();
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                debugGeometryChanged("GLOBAL_LAYOUT_CALLBACK", decorView);
                checkKeyboardAndUpdatePosition(decorView);
            }
        };
        observer.addOnGlobalLayoutListener(mGlobalLayoutListener);
        mBoundGlobalLayoutViewTreeObserver = observer;
    }

    /**
     * Installs the insets listener once per overlay parent and then requests insets, so the
     * listener sees the current state right away.
     */
    private void ensureWindowInsetsListener() {
        if (mOverlayContainer == null || mInsetsListenerInstalled) return;
        installWindowInsetsListenerApi21(mOverlayContainer);
        mInsetsListenerInstalled = true;
        mOverlayContainer.requestApplyInsets();
    }

    /**
     * Reads the IME values from the callback only for logging; positioning re-reads the root
     * insets through checkKeyboardAndUpdatePosition.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void installWindowInsetsListenerApi21(View view) {
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                boolean imeVisible = false;
                int imeBottom = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && insets != null) {
                    try {
                        imeBottom = insets.getInsets(WindowInsets.Type.ime()).bottom;
                        imeVisible = insets.isVisible(WindowInsets.Type.ime());
                    } catch (Throwable ignore) {
                    }
                }
                debugState("APPLY_WINDOW_INSETS", "callbackImeVisible=" + imeVisible + " callbackImeBottom=" + imeBottom);

                if (!mIsDetached && mWindow != null) {
                    View decorView = mWindow.getDecorView();
                    if (decorView != null) {
                        checkKeyboardAndUpdatePosition(decorView);
                    }
                }
                // 只观察 IME inset，不消费 WindowInsets。
                return insets;
            }
        });
    }

    /**
     * Animation callbacks exist only from R, so earlier platforms rely on layout and insets
     * dispatch alone.
     */
    private void ensureWindowInsetsAnimationCallback() {
        if (mOverlayContainer == null || mInsetsAnimationCallbackInstalled) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
        installWindowInsetsAnimationCallbackApi30(mOverlayContainer);
        mInsetsAnimationCallbackInstalled = true;
    }

    /**
     * Tracks IME show and hide animations: it caches the final height, marks the animation window
     * and re-checks geometry on every frame and at the end.
     */
    @TargetApi(Build.VERSION_CODES.R)
    private void installWindowInsetsAnimationCallbackApi30(View overlayContainer) {
        overlayContainer.setWindowInsetsAnimationCallback(new WindowInsetsAnimation.Callback(
                WindowInsetsAnimation.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE) {
            @Override
            public WindowInsetsAnimation.Bounds onStart(WindowInsetsAnimation animation,
                                                        WindowInsetsAnimation.Bounds bounds) {
                // The larger of the lower and upper bottoms is the IME's full height, whether it
                // is showing or hiding.
                if ((animation.getTypeMask() & WindowInsets.Type.ime()) != 0) {
                    int current = bounds.getLowerBound() == null ? 0 : bounds.getLowerBound().bottom;
                    int upper = bounds.getUpperBound() == null ? 0 : bounds.getUpperBound().bottom;
                    int imeHeight = Math.max(current, upper);
                    if (imeHeight > 0) {
                        mAnimationImeUpperBound = imeHeight;
                        rememberReliableImeHeightIfValid(imeHeight);
                    }
                    debugState("ANIM_START", "lower=" + current + " upper=" + upper);
                    logImeAnimationEvent("ANIM_START", current, upper);
                }
                return bounds;
            }

            @Override
            public void onPrepare(WindowInsetsAnimation animation) {
                // Runs before the first frame: it marks the animation and clears the previous
                // one's cached bottoms.
                if ((animation.getTypeMask() & WindowInsets.Type.ime()) != 0) {
                    mImeAnimationStartedFromVisible = mPresentationState == PRESENTATION_PRESENTED;
                    mImeAnimationRunning = true;
                    mAnimationCurrentImeBottom = 0;
                    mAnimationImeUpperBound = 0;
                    mLastAnimProgressLogBucket = Integer.MIN_VALUE;
                    // While the target still owns input, the handoff is cancelled and the quick
                    // editor gets setQuickEditorFocusEnabled(false), so focus never moves during
                    // the animation.
                    if (mTargetEditText != null
                            && mTargetEditText.hasFocus()
                            && (mQuickFillView == null || !mQuickFillView.isQuickEditorFocused())) {
                        cancelEditorHandoffRunnable();
                        mEditorHandoffState = HANDOFF_STATE_WAITING_IME_STABLE;
                        mHandoffLayoutAttempts = 0;
                        mPendingHandoffImeTopOverlay = -1;
                        if (mQuickFillView != null) {
                            mQuickFillView.setQuickEditorFocusEnabled(false);
                        }
                    }
                    debugState("ANIM_PREPARE", "startedFromVisible=" + mImeAnimationStartedFromVisible);
                    logImeAnimationEvent("ANIM_PREPARE", 0, 0);
                }
            }

            @Override
            public void onEnd(WindowInsetsAnimation animation) {
                if ((animation.getTypeMask() & WindowInsets.Type.ime()) != 0) {
                    mImeAnimationRunning = false;
                    boolean imeVisible = false;
                    if (mWindow != null) {
                        View decorView = mWindow.getDecorView();
                        // IME visibility is read from the root insets after the animation, because
                        // the animation object does not say whether it showed or hid the IME.
                        if (decorView != null && decorView.getRootWindowInsets() != null) {
                            try {
                                imeVisible = decorView.getRootWindowInsets().isVisible(WindowInsets.Type.ime());
                            } catch (Throwable ignore) {
                            }
                        }
                    }
                    // A hidden IME leaves no height to carry forward, so later checks cannot reuse
                    // stale bottoms.
                    if (!imeVisible) {
                        mAnimationCurrentImeBottom = 0;
                        mAnimationImeUpperBound = 0;
                    }
                    debugState(imeVisible ? "ANIM_END_VISIBLE" : "ANIM_END_HIDDEN",
                            "current=" + mAnimationCurrentImeBottom + " upper=" + mAnimationImeUpperBound);
                    logImeAnimationEvent(imeVisible ? "ANIM_END_VISIBLE" : "ANIM_END_HIDDEN",
                            mAnimationCurrentImeBottom, mAnimationImeUpperBound);
                    // A dismissal already started by checkKeyboardAndUpdatePosition completes
                    // here.
                    if (!imeVisible && mPresentationState == PRESENTATION_DISMISSING) {
                        finishImeDrivenDismiss("animation_end_hidden");
                    } else if (!imeVisible
                            && mPresentationState == PRESENTATION_PRESENTED
                            && mSawImeVisibleEvidenceThisSession) {
                        beginImeDrivenDismiss("animation_end_hidden_without_early_signal");
                        finishImeDrivenDismiss("animation_end_hidden_without_early_signal");
                    }
                    mImeAnimationStartedFromVisible = false;
                    if (mWindow != null && mWindow.getDecorView() != null) {
                        checkKeyboardAndUpdatePosition(mWindow.getDecorView());
                    }
                    // Restarts the recheck chain, so geometry published after the animation is
                    // still picked up.
                    scheduleImeRechecks();
                }
            }

            @Override
            public WindowInsets onProgress(WindowInsets insets, List<WindowInsetsAnimation> runningAnimations) {
                if (insets != null) {
                    try {
                        int imeBottom = Math.max(0, insets.getInsets(WindowInsets.Type.ime()).bottom);
                        mAnimationCurrentImeBottom = imeBottom;
                        rememberReliableImeHeightIfValid(mAnimationCurrentImeBottom);
                        // Buckets are 80 px wide, so 500 px logs as bucket 6; reaching the upper
                        // bound logs once as bucket 100.
                        int bucket = 0;
                        if (imeBottom > 0) {
                            if (mAnimationImeUpperBound <= 0 || imeBottom < mAnimationImeUpperBound) {
                                bucket = imeBottom / 80;
                            } else {
                                bucket = 100;
                            }
                        }
                        if (bucket != mLastAnimProgressLogBucket) {
                            mLastAnimProgressLogBucket = bucket;
                            debugState("ANIM_PROGRESS", "current=" + imeBottom
                                    + " runningCount=" + (runningAnimations == null ? -1 : runningAnimations.size()));
                        }
                    } catch (Throwable ignore) {
                    }
                }
                if (!mIsDetached && mWindow != null) {
                    View decorView = mWindow.getDecorView();
                    if (decorView != null) {
                        checkKeyboardAndUpdatePosition(decorView);
                    }
                }
                return insets;
            }
        });
    }

    /**
     * Prefers the overlay, since its listener observes the insets, and falls back to the decor
     * view while the overlay is not attached.
     */
    private void requestApplyInsets() {
        View target = mOverlayContainer;
        if (target != null && target.isAttachedToWindow()) {
            target.requestApplyInsets();
            return;
        }
        if (mWindow != null) {
            View decorView = mWindow.getDecorView();
            if (decorView != null && decorView.isAttachedToWindow()) {
                decorView.requestApplyInsets();
            }
        }
    }

    /**
     * Saves the pending IME top and source, and posts the present runnable for the next frame
     * unless it is already posted; a PRESENTED or DISMISSING bar is left alone.
     */
    private void scheduleQuickFillPresent(int imeTopOverlay, String source, View decorView) {
        if (mQuickFillView == null || decorView == null || mPresentationState == PRESENTATION_DISMISSING) return;
        if (mPresentationState == PRESENTATION_HIDDEN) {
            prepareQuickFillPresentation(decorView, "schedule_present");
        }
        if (mPresentationState == PRESENTATION_PRESENTED) return;

        mPendingPresentationImeTopOverlay = imeTopOverlay;
        // The screen value survives overlay movement during host pan; -1 stays -1 for target
        // fallback.
        mPendingPresentationImeTopScreen = imeTopOverlay >= 0 && mOverlayContainer != null
                ? getViewScreenY(mOverlayContainer) + imeTopOverlay : -1;
        mPendingPresentationGeometrySource = source == null ? "unknown" : source;
        mPresentationLayoutAttempts = 0;
        // The first screen IME top seen while settling becomes the anchor that later frames
        // convert back into overlay space.
        if (mHostPanSettling && mHostPanAnchorImeTopScreen < 0 && mPendingPresentationImeTopScreen >= 0) {
            mHostPanAnchorImeTopScreen = mPendingPresentationImeTopScreen;
            debugState("HOST_PAN_IME_ANCHOR", "source=" + mPendingPresentationGeometrySource
                    + " imeTopScreen=" + mHostPanAnchorImeTopScreen);
        }
        // An already posted runnable reads the refreshed pending values when it runs.
        if (mPresentationRunnablePosted) return;

        mPresentationRunnablePosted = true;
        debugState("PRESENT_SCHEDULED", "source=" + mPendingPresentationGeometrySource
                + " imeTop=" + mPendingPresentationImeTopOverlay);
        mQuickFillView.postOnAnimation(mPresentQuickFillRunnable);
    }

    /**
     * Puts the bar's bottom on the IME top, clamped inside the overlay; for example, IME top 1500
     * with a 120 px bar gives 1380, and IME top 50 gives -70, clamped to 0.
     */
    private void positionQuickFillAboveImeTopInOverlay(int imeTopOverlay, View decorView) {
        if (mQuickFillView == null || mOverlayContainer == null) return;
        int quickHeight = getOrMeasureQuickFillHeight(decorView);
        if (quickHeight <= 0) return;

        int overlayHeight = getOverlayHeight(decorView);
        int rawTranslationY = imeTopOverlay - quickHeight;
        int translationY = overlayHeight > 0
                ? Math.max(0, Math.min(rawTranslationY, Math.max(0, overlayHeight - quickHeight)))
                : Math.max(0, rawTranslationY);
        applyFloatingPosition(translationY);
    }

    /**
     * Places the bar just below the target, or above it when there is room above or too little
     * below, then clamps it into the overlay; an invisible target puts it at the top.
     */
    private void positionNearTargetEditText(View decorView) {
        if (mQuickFillView == null || mOverlayContainer == null) return;
        if (mTargetEditText == null || !mTargetEditText.isShown()) {
            positionAtOverlayTop();
            return;
        }

        int[] targetLocation = new int[2];
        int[] overlayLocation = new int[2];
        try {
            mTargetEditText.getLocationInWindow(targetLocation);
            mOverlayContainer.getLocationInWindow(overlayLocation);
        } catch (Throwable ignore) {
            positionAtOverlayTop();
            return;
        }

        int overlayHeight = mOverlayContainer.getHeight();
        if (overlayHeight <= 0 && decorView != null) {
            overlayHeight = decorView.getHeight();
        }
        int quickHeight = getOrMeasureQuickFillHeight(decorView);
        int targetTopInOverlay = targetLocation[1] - overlayLocation[1];
        int targetBottomInOverlay = targetTopInOverlay + mTargetEditText.getHeight();
        // 默认放在 target 下方；上方放得下或下方放不下时放到 target 上方。
        int translationY = targetBottomInOverlay;
        // Target at 300..400 with a 150 px bar goes above at 150; a target at 100..200 in a 2000
        // px overlay has too little room above and 1800 px below, so the bar goes at 200.
        if (quickHeight > 0 && (targetTopInOverlay >= quickHeight
                || overlayHeight <= 0 || overlayHeight - targetBottomInOverlay < quickHeight)) {
            translationY = targetTopInOverlay - quickHeight;
        }
        if (overlayHeight > 0 && quickHeight > 0) {
            translationY = Math.max(0, Math.min(translationY, Math.max(0, overlayHeight - quickHeight)));
        } else {
            translationY = Math.max(0, translationY);
        }
        applyFloatingPosition(translationY);
    }

    private void positionAtOverlayTop() {
        applyFloatingPosition(0);
    }

    /**
     * Positions with top gravity and topMargin instead of translation; layout params are only
     * reapplied when something changed or the mode or last margin differ.
     */
    private void applyFloatingPosition(int translationY) {
        debugPositionChanged("APPLY_POSITION", translationY);
        if (mQuickFillView == null) return;
        ViewGroup.LayoutParams lp = mQuickFillView.getLayoutParams();
        if (!(lp instanceof FrameLayout.LayoutParams)) return;

        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
        boolean layoutChanged = false;
        if (flp.gravity != Gravity.TOP) {
            flp.gravity = Gravity.TOP;
            layoutChanged = true;
        }
        if (flp.topMargin != translationY) {
            flp.topMargin = translationY;
            layoutChanged = true;
        }
        if (flp.bottomMargin != 0) {
            flp.bottomMargin = 0;
            layoutChanged = true;
        }
        if (layoutChanged || mPositionMode != POSITION_MODE_FLOATING_OR_UNKNOWN_IME
                || mLastFloatingTopMargin != translationY) {
            mQuickFillView.setLayoutParams(flp);
        }
        // Any leftover translation is cleared so the visible position matches the margin.
        if (mQuickFillView.getTranslationY() != 0f) {
            mQuickFillView.setTranslationY(0f);
        }
        mPositionMode = POSITION_MODE_FLOATING_OR_UNKNOWN_IME;
        mLastFloatingTopMargin = translationY;
    }

    /**
     * Hides at once from any state: cancels the pending present and handoff, clears presentation
     * and host-pan state, and leaves the bar GONE with no presented geometry.
     */
    public void hideQuickFillView() {
        debugState("HIDE_QUICK_FILL", "hard=true");
        cancelPresentQuickFillRunnable();
        resetEditorHandoffState();
        mPresentationState = PRESENTATION_HIDDEN;
        mPresentedGeometrySource = "none";
        mPresentedImeTopOverlay = -1;
        mPresentedImeTopScreen = -1;
        mPendingPresentationGeometrySource = "none";
        mPendingPresentationImeTopOverlay = -1;
        mPendingPresentationImeTopScreen = -1;
        mPresentationLayoutAttempts = 0;
        resetHostPanSettlingState();
        mSuppressQuickFocusExitHandling = true;
        if (mQuickFillView != null) {
            // A focused quick editor loses focus through clearQuickEditorFocus, except during a
            // transfer or a pause focus clear, which manage focus themselves.
            if (mQuickFillView.isQuickEditorFocused() && !mTransferringFocusToQuickEditor && !mClearingFocusForPause) {
                mQuickFillView.clearQuickEditorFocus(true);
            } else {
                mQuickFillView.setQuickEditorFocusEnabled(false);
            }
            if (mQuickFillView.getVisibility() != View.GONE) {
                mQuickFillView.setVisibility(View.GONE);
            }
        }
        mSuppressQuickFocusExitHandling = false;
        mIsKeyboardShowing = false;
    }

    /**
     * True only while the bar is presented; prepare, hide and dismiss all leave it false.
     */
    public boolean isKeyboardShowing() {
        return mIsKeyboardShowing;
    }

    /**
     * Runs onHostPause first, so the selection is saved and the IME and bar are hidden; then it
     * restores the soft input mode and removes every listener, callback and the overlay.
     */
    public void detach() {
        if (mIsDetached) return;
        onHostPause();
        restoreOriginalSoftInputMode("detach");
        mIsDetached = true;
        mIsHostResumed = false;
        mShouldResetImeOnResume = false;
        cancelImeRechecks();
        cancelPresentQuickFillRunnable();
        resetEditorHandoffState();
        mPresentationState = PRESENTATION_HIDDEN;

        if (mTargetEditText != null) {
            mTargetEditText.removeCallbacks(mRestartInputRunnable);
            if (mAttachStateChangeListener != null) {
                mTargetEditText.removeOnAttachStateChangeListener(mAttachStateChangeListener);
            }
            if (mLayoutChangeListener != null) {
                mTargetEditText.removeOnLayoutChangeListener(mLayoutChangeListener);
            }
            try {
                // The target's focus listener is only put back if nobody replaced this helper's
                // listener in the meantime.
                if (mTargetEditText.getOnFocusChangeListener() == mInstalledTargetFocusChangeListener) {
                    mTargetEditText.setOnFocusChangeListener(mOriginalTargetFocusChangeListener);
                }
            } catch (Throwable ignore) {
            }
        }
        mInstalledTargetFocusChangeListener = null;
        mOriginalTargetFocusChangeListener = null;

        if (mQuickFillView != null) {
            mQuickFillView.setOnEditorFocusStateListener(null);
            mQuickFillView.setOnBeforeNextActionListener(null);
            mQuickFillView.clearQuickEditorFocus(true);
            mQuickFillView.detachFromEditText();
        }

        removeGlobalLayoutListener();
        if (mOverlayContainer != null) {
            try {
                mOverlayContainer.setOnApplyWindowInsetsListener(null);
            } catch (Throwable ignore) {
            }
        }
        mInsetsListenerInstalled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && mOverlayContainer != null) {
            try {
                mOverlayContainer.setWindowInsetsAnimationCallback(null);
            } catch (Throwable ignore) {
            }
        }
        mInsetsAnimationCallbackInstalled = false;
        mImeAnimationRunning = false;
        mImeAnimationStartedFromVisible = false;
        mAnimationCurrentImeBottom = 0;
        mAnimationImeUpperBound = 0;
        if (mOverlayContainer != null && mOverlayContainer.getParent() != null) {
            ((ViewGroup) mOverlayContainer.getParent()).removeView(mOverlayContainer);
        }

        mPositionMode = POSITION_MODE_NONE;
        mLastFloatingTopMargin = Integer.MIN_VALUE;
    }

    /**
     * Removes a posted present runnable and clears the posted flag so a new one can be posted.
     */
    private void cancelPresentQuickFillRunnable() {
        if (mQuickFillView != null) {
            mQuickFillView.removeCallbacks(mPresentQuickFillRunnable);
        }
        mPresentationRunnablePosted = false;
    }

    /**
     * The quick editor counts as active only while focused; otherwise the target is returned,
     * which may be null.
     */
    private EditText getActiveEmailEditor() {
        if (mQuickFillView != null && mQuickFillView.isQuickEditorFocused()) {
            EditText quickEditText = mQuickFillView.getQuickEditText();
            if (quickEditText != null) {
                return quickEditText;
            }
        }
        return mTargetEditText;
    }

    /**
     * Removes a posted handoff runnable; the handoff state fields are left unchanged.
     */
    private void cancelEditorHandoffRunnable() {
        if (mOverlayContainer != null) {
            mOverlayContainer.removeCallbacks(mEditorHandoffRunnable);
        }
    }

    /**
     * Posting on animation runs the check on the next frame, after the bar's latest layout params
     * have taken effect.
     */
    private void postEditorHandoffNextFrame() {
        debugState("HANDOFF_POST_NEXT_FRAME", "attempt=" + mHandoffLayoutAttempts);
        if (mOverlayContainer == null) {
            return;
        }
        mOverlayContainer.postOnAnimation(mEditorHandoffRunnable);
    }

    /**
     * Returns the handoff to IDLE; setQuickEditorFocusEnabled(false) is only called when the quick
     * editor is not holding focus, so an active editor keeps it.
     */
    private void resetEditorHandoffState() {
        debugState("HANDOFF_RESET", "");
        cancelEditorHandoffRunnable();
        mEditorHandoffState = HANDOFF_STATE_IDLE;
        mHandoffLayoutAttempts = 0;
        mPendingHandoffImeTopOverlay = -1;
        if (mQuickFillView != null && !mQuickFillView.isQuickEditorFocused()) {
            mQuickFillView.setQuickEditorFocusEnabled(false);
        }
    }

    /**
     * Called after positioning with a known IME top; it decides whether to wait, reset, or
     * schedule the frame-by-frame handoff check.
     */
    private void updateEditorHandoffAfterPosition(int imeTopOverlay, View decorView) {
        if (mEditorHandoffState == HANDOFF_STATE_QUICK_ACTIVE
                && mQuickFillView != null
                && mQuickFillView.isQuickEditorFocused()) {
            return;
        }
        debugState("HANDOFF_UPDATE_ENTER", "imeTop=" + imeTopOverlay);
        if (mIsDetached || mQuickFillView == null || mTargetEditText == null) {
            return;
        }
        if (mQuickFillView.isQuickEditorFocused()) {
            debugState("HANDOFF_UPDATE_QUICK_ACTIVE", "");
            cancelEditorHandoffRunnable();
            mEditorHandoffState = HANDOFF_STATE_QUICK_ACTIVE;
            return;
        }
        if (!mTargetEditText.hasFocus()) {
            debugState("HANDOFF_UPDATE_RESET", "reason=target_not_focused");
            resetEditorHandoffState();
            return;
        }
        if (mImeAnimationRunning) {
            debugState("HANDOFF_UPDATE_WAIT", "reason=ime_animation_running imeTop=" + imeTopOverlay);
            cancelEditorHandoffRunnable();
            mEditorHandoffState = HANDOFF_STATE_WAITING_IME_STABLE;
            mHandoffLayoutAttempts = 0;
            if (mQuickFillView != null) {
                mQuickFillView.setQuickEditorFocusEnabled(false);
            }
            return;
        }
        // An IME top outside the overlay height, or with no height yet, cannot be trusted for the
        // alignment check.
        if (!isUsefulImeTop(imeTopOverlay, decorView)) {
            debugState("HANDOFF_UPDATE_WAIT", "reason=ime_top_not_useful imeTop=" + imeTopOverlay);
            cancelEditorHandoffRunnable();
            mEditorHandoffState = HANDOFF_STATE_WAITING_IME_STABLE;
            return;
        }

        mPendingHandoffImeTopOverlay = imeTopOverlay;
        mEditorHandoffState = HANDOFF_STATE_WAITING_QUICK_LAYOUT;
        debugState("HANDOFF_UPDATE_SCHEDULE", buildHandoffSafetyInfo(imeTopOverlay));
        mHandoffLayoutAttempts = 0;
        if (mQuickFillView != null) {
            mQuickFillView.setQuickEditorFocusEnabled(false);
        }
        cancelEditorHandoffRunnable();
        postEditorHandoffNextFrame();
    }

    /**
     * Moves input focus to the quick editor after the preconditions are rechecked; a failed
     * request returns the handoff to waiting for stable geometry.
     */
    private void transferImeOwnershipToQuickEditor() {
        debugState("TRANSFER_ENTER", buildHandoffSafetyInfo(mPendingHandoffImeTopOverlay));
        if (mIsDetached || mImeAnimationRunning) {
            debugState("TRANSFER_SKIP_PRECONDITION", "");
            return;
        }
        if (mTargetEditText == null || mQuickFillView == null) {
            debugState("TRANSFER_SKIP_PRECONDITION", "");
            return;
        }
        if (!mTargetEditText.hasFocus() || mQuickFillView.isQuickEditorFocused() || mQuickFillView.getVisibility() != View.VISIBLE) {
            debugState("TRANSFER_SKIP_PRECONDITION", "");
            return;
        }
        EditText quickEditText = mQuickFillView.getQuickEditText();
        if (quickEditText == null || quickEditText.getWidth() <= 0 || quickEditText.getHeight() <= 0) {
            debugState("TRANSFER_SKIP_QUICK_LAYOUT", "");
            return;
        }

        // Held through the try so that the target's focus loss during the switch is not read as
        // leaving both editors.
        mTransferringFocusToQuickEditor = true;
        debugState("TRANSFER_FLAG_TRUE", "");
        try {
            applyEnglishImeOptions(quickEditText);
            mQuickFillView.setQuickEditorFocusEnabled(true);
            debugState("TRANSFER_BEFORE_REQUEST_QUICK_FOCUS", buildHandoffSafetyInfo(mPendingHandoffImeTopOverlay));
            // Asks the bar for focus with requestQuickEditorFocusFromAttached; the result decides
            // the handoff state.
            boolean focused = mQuickFillView.requestQuickEditorFocusFromAttached();
            debugState("TRANSFER_AFTER_REQUEST_QUICK_FOCUS", "result=" + focused);
            if (focused) {
                mEditorHandoffState = HANDOFF_STATE_QUICK_ACTIVE;
                mHandoffLayoutAttempts = 0;
            } else {
                mQuickFillView.setQuickEditorFocusEnabled(false);
                mEditorHandoffState = HANDOFF_STATE_WAITING_IME_STABLE;
            }
        } finally {
            mTransferringFocusToQuickEditor = false;
            debugState("TRANSFER_FLAG_FALSE_EXIT", "");
        }
    }

    /**
     * Used when the bar was presented near the target without IME geometry; it only runs on R and
     * later with adjust-nothing applied.
     */
    private void transferImeOwnershipToQuickEditorForTargetFallback() {
        if (mIsDetached || mQuickFillView == null || mTargetEditText == null) return;
        if (mPresentationState != PRESENTATION_PRESENTED
                || mQuickFillView.isQuickEditorFocused()
                || !mTargetEditText.hasFocus()) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !mEmailAdjustNothingApplied) {
            debugState("FALLBACK_TRANSFER_SKIPPED", "reason=no_adjustNothing");
            return;
        }

        mTransferringFocusToQuickEditor = true;
        try {
            boolean focused = mQuickFillView.requestQuickEditorFocusFromAttached();
            debugState("FALLBACK_TRANSFER_RESULT", "focused=" + focused);
            if (focused) {
                mEditorHandoffState = HANDOFF_STATE_QUICK_ACTIVE;
            }
        } finally {
            mTransferringFocusToQuickEditor = false;
        }
    }

    /**
     * Safe when the bar's bottom lies within tolerance of the IME top and the quick editor's
     * bottom is not more than tolerance below it; an unlaid bar or editor is never safe.
     */
    private boolean isQuickEditorSafelyAboveIme(int imeTopOverlay) {
        if (mOverlayContainer == null || mQuickFillView == null) return false;

        EditText quickEditText = mQuickFillView.getQuickEditText();
        if (quickEditText == null || mQuickFillView.getHeight() <= 0 || quickEditText.getHeight() <= 0) {
            return false;
        }

        int imeTopScreen = getViewScreenY(mOverlayContainer) + imeTopOverlay;
        int quickFillBottomScreen = getViewScreenY(mQuickFillView) + mQuickFillView.getHeight();
        int quickEditBottomScreen = getViewScreenY(quickEditText) + quickEditText.getHeight();
        int tolerance = dpToPx(mQuickFillView.getContext(), HANDOFF_POSITION_TOLERANCE_DP);

        // With overlay screen Y 0, IME top 1500, bar bottom 1496 and a tolerance of 18 px at
        // density 3, the gap is 4 and an editor bottom of 1480 ≤ 1518, so it is safe.
        return Math.abs(quickFillBottomScreen - imeTopScreen) <= tolerance
                && quickEditBottomScreen <= imeTopScreen + tolerance;
    }

    /**
     * Counts the host as panned when, during an adjust-nothing session on R and later, the
     * overlay's screen Y differs from the window bounds top by more than the tolerance.
     */
    private boolean isHostCurrentlyPanned(View decorView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                || !mEmailAdjustNothingApplied
                || mOverlayContainer == null) {
            return false;
        }

        int insetTop = getStableWindowTopOnScreen();
        int selfY = getViewScreenY(mOverlayContainer);
        int tolerance = dpToPx(mOverlayContainer.getContext(), HOST_PAN_SETTLE_TOLERANCE_DP);
        return Math.abs(selfY - insetTop) > tolerance;
    }

    /**
     * Returns true immediately when not settling; otherwise it needs 2 consecutive unpanned
     * frames, and any panned frame resets the count.
     */
    private boolean updateHostPanSettlingState(View decorView) {
        if (!mHostPanSettling) return true;
        if (isHostCurrentlyPanned(decorView)) {
            mHostPanStableFrameCount = 0;
            return false;
        }
        mHostPanStableFrameCount++;
        return mHostPanStableFrameCount >= HOST_PAN_SETTLE_REQUIRED_STABLE_FRAMES;
    }

    /**
     * Logs the settle and then clears the same fields as resetHostPanSettlingState, doing nothing
     * when settling is not active.
     */
    private void finishHostPanSettling(String reason) {
        if (!mHostPanSettling) return;
        debugState("HOST_PAN_SETTLING_END", "reason=" + reason
                + " elapsed=" + (mHostPanSettleStartUptime <= 0L ? -1L : SystemClock.uptimeMillis() - mHostPanSettleStartUptime)
                + " stableFrames=" + mHostPanStableFrameCount
                + " overlayScreenY=" + getViewScreenY(mOverlayContainer));
        mHostPanSettling = false;
        mHostPanSettleStartUptime = 0L;
        mHostPanStableFrameCount = 0;
        mHostPanAnchorImeTopScreen = -1;
    }

    /**
     * Converts the screen anchor into the overlay's current coordinates and moves both the pending
     * values and the bar to it; it skips when no anchor is set or the result is unusable.
     */
    private void syncPendingPresentationToHostPanAnchor(View decorView) {
        if (!mHostPanSettling) return;
        if (mHostPanAnchorImeTopScreen < 0
                || mOverlayContainer == null
                || mQuickFillView == null) {
            return;
        }

        // 按屏幕坐标锚点换算当前 overlay 坐标，同步待呈现位置。
        int currentImeTopOverlay = screenYToOverlayY(mHostPanAnchorImeTopScreen);
        if (!isUsefulImeTop(currentImeTopOverlay, decorView)) {
            return;
        }

        if (currentImeTopOverlay != mPendingPresentationImeTopOverlay) {
            debugState("HOST_PAN_COORD_SYNC", "oldImeTopOverlay=" + mPendingPresentationImeTopOverlay
                    + " newImeTopOverlay=" + currentImeTopOverlay
                    + " anchorImeTopScreen=" + mHostPanAnchorImeTopScreen
                    + " overlayScreenY=" + getViewScreenY(mOverlayContainer));
        }

        mPendingPresentationImeTopOverlay = currentImeTopOverlay;
        mPendingPresentationImeTopScreen = mHostPanAnchorImeTopScreen;
        positionQuickFillAboveImeTopInOverlay(currentImeTopOverlay, decorView);
    }

    /**
     * Enters PREPARING from HIDDEN or DISMISSING: it clears presented and pending geometry, starts
     * host-pan settling if the overlay is displaced, and parks the bar INVISIBLE near the target.
     */
    private void prepareQuickFillPresentation(View decorView, String trigger) {
        if (mQuickFillView == null || mPresentationState == PRESENTATION_PRESENTED) return;

        if (mPresentationState == PRESENTATION_DISMISSING) {
            // Leaving DISMISSING early also ends the focus-loss suppression it set.
            mSuppressQuickFocusExitHandling = false;
        }
        mPresentationState = PRESENTATION_PREPARING;
        mPresentedGeometrySource = "none";
        mPresentedImeTopOverlay = -1;
        mPresentedImeTopScreen = -1;
        mPendingPresentationGeometrySource = "none";
        mPendingPresentationImeTopOverlay = -1;
        mPendingPresentationImeTopScreen = -1;
        mPresentationLayoutAttempts = 0;
        resetHostPanSettlingState();
        if (isHostCurrentlyPanned(decorView)) {
            mHostPanSettling = true;
            mHostPanSettleStartUptime = SystemClock.uptimeMillis();
            mHostPanStableFrameCount = 0;
            debugState("HOST_PAN_SETTLING_START", "overlayScreenY=" + getViewScreenY(mOverlayContainer)
                    + " windowTop=" + getStableWindowTopOnScreen());
        }
        // Any present runnable from an earlier attempt is cancelled so it cannot show the bar with
        // stale geometry.
        cancelPresentQuickFillRunnable();
        mQuickFillView.setQuickEditorFocusEnabled(false);
        if (mQuickFillView.getVisibility() != View.INVISIBLE) {
            mQuickFillView.setVisibility(View.INVISIBLE);
        }
        if (decorView != null) {
            positionNearTargetEditText(decorView);
        }
        debugState("PRESENT_PREPARING", "reason=" + trigger);
    }

    /**
     * Allows the near-target fallback once the session is at least 220 ms old and either the IME
     * reports the active editor as active or 700 ms have passed; at 150 ms it is false and at 800
     * ms true.
     */
    private boolean shouldForceTargetFallbackForThirdPartyIme() {
        if (!isAnyEmailEditorActive() || mEmailSessionStartUptime <= 0L) return false;
        long elapsed = SystemClock.uptimeMillis() - mEmailSessionStartUptime;
        if (elapsed < THIRD_PARTY_IME_FALLBACK_MIN_WAIT_MS) return false;
        // 输入法已连接到当前编辑器，或等待超过上限，才退化为 target 附近显示。
        boolean inputConnectionReady = false;
        try {
            EditText activeEditText = getActiveEmailEditor();
            if (activeEditText != null) {
                InputMethodManager imm = (InputMethodManager) activeEditText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputConnectionReady = imm != null && imm.isActive(activeEditText);
            }
        } catch (Throwable ignore) {
        }
        boolean ready = inputConnectionReady || elapsed >= THIRD_PARTY_IME_FALLBACK_MAX_WAIT_MS;
        if (ready && !mThirdPartyFallbackReadyLogged) {
            mThirdPartyFallbackReadyLogged = true;
            debugState("THIRD_PARTY_TARGET_FALLBACK_READY", "elapsed=" + elapsed
                    + " imeInputActive=" + inputConnectionReady);
        }
        return ready;
    }

    /**
     * Window top on screen from the window bounds, or 0 when they are unavailable (below R).
     */
    private int getStableWindowTopOnScreen() {
        Rect windowBounds = getCurrentWindowBounds();
        return windowBounds == null ? 0 : windowBounds.top;
    }

    /**
     * First half of a keyboard-driven hide: the bar goes GONE and loses focus, but the state stays
     * DISMISSING until the IME is known to be hidden.
     */
    private void beginImeDrivenDismiss(String reason) {
        if (mPresentationState == PRESENTATION_HIDDEN
                || mPresentationState == PRESENTATION_DISMISSING) return;
        debugState("PRESENT_DISMISSING", "reason=" + reason);
        mPresentationState = PRESENTATION_DISMISSING;
        mIsKeyboardShowing = false;
        cancelPresentQuickFillRunnable();
        cancelEditorHandoffRunnable();
        // Stays raised through finishImeDrivenDismiss or the next prepare, so the quick editor's
        // focus loss does not trigger a second hide.
        mSuppressQuickFocusExitHandling = true;
        if (mQuickFillView != null) {
            if (mQuickFillView.isQuickEditorFocused()) {
                mQuickFillView.clearQuickEditorFocus(true);
            } else {
                mQuickFillView.setQuickEditorFocusEnabled(false);
            }
            if (mQuickFillView.getVisibility() != View.GONE) {
                mQuickFillView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Completes a dismissal only from DISMISSING: it clears all presentation state and ends the
     * email session.
     */
    private void finishImeDrivenDismiss(String reason) {
        if (mPresentationState != PRESENTATION_DISMISSING) return;
        debugState("PRESENT_HIDDEN", "reason=" + reason);
        mPresentationState = PRESENTATION_HIDDEN;
        mPresentedGeometrySource = "none";
        mPresentedImeTopOverlay = -1;
        mPresentedImeTopScreen = -1;
        mPendingPresentationGeometrySource = "none";
        mPendingPresentationImeTopOverlay = -1;
        mPendingPresentationImeTopScreen = -1;
        mPresentationLayoutAttempts = 0;
        resetHostPanSettlingState();
        mSuppressQuickFocusExitHandling = false;
        resetEditorHandoffState();
        restoreOriginalSoftInputMode("ime_hidden");
    }

    /**
     * Returns a copy of the current window bounds on R and later, or null when unavailable or when
     * the lookup throws.
     */
    private Rect getCurrentWindowBounds() {
        if (mWindow == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return null;
        try {
            WindowManager windowManager = mWindow.getWindowManager();
            if (windowManager == null) return null;
            WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
            return metrics == null || metrics.getBounds() == null ? null : new Rect(metrics.getBounds());
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Calls getBoundingRects(ime()) by reflection and keeps the non-empty rect with the largest
     * area, so with several IME rects the main keyboard body wins.
     */
    private Rect getImeBoundingRectIfAvailable(WindowInsets insets) {
        if (insets == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return null;
        }
        try {
            Object value = WindowInsets.class.getMethod("getBoundingRects", int.class)
                    .invoke(insets, WindowInsets.Type.ime());
            if (!(value instanceof List)) return null;

            Rect best = null;
            long bestArea = -1L;
            for (Object item : (List<?>) value) {
                if (!(item instanceof Rect)) continue;
                Rect rect = (Rect) item;
                if (rect.isEmpty()) continue;
                // Computed as long, so a width times height product cannot overflow int.
                long area = (long) rect.width() * rect.height();
                if (area > bestArea) {
                    bestArea = area;
                    best = new Rect(rect);
                }
            }
            return best;
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Prefers the insets frame height read by reflection, then the window bounds height, then the
     * decor height; it returns 0 when none is known.
     */
    private int getInsetsFrameHeight(WindowInsets insets, View decorView) {
        if (insets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                Object frame = WindowInsets.class.getMethod("getFrame").invoke(insets);
                if (frame != null) {
                    Object heightValue = frame.getClass().getMethod("getHeight").invoke(frame);
                    if (heightValue instanceof Integer && (Integer) heightValue > 0) {
                        return (Integer) heightValue;
                    }
                }
            } catch (Throwable ignore) {
            }
        }

        Rect windowBounds = getCurrentWindowBounds();
        if (windowBounds != null && windowBounds.height() > 0) {
            return windowBounds.height();
        }
        return decorView == null ? 0 : decorView.getHeight();
    }

    /**
     * Turns an IME bottom inset into an overlay-space top; with a 2400 px frame and a 900 px inset
     * the top is frame Y 1500, then shifted by the window top and the overlay's screen Y.
     */
    private int imeBottomInsetToOverlayTop(WindowInsets insets, int imeBottomInset, View decorView) {
        int insetsHeight = getInsetsFrameHeight(insets, decorView);
        if (insetsHeight <= 0) return -1;

        int imeScreenTop = Math.max(0, insetsHeight - Math.max(0, imeBottomInset));
        return frameYToOverlayY(imeScreenTop, insets, decorView);
    }

    /**
     * Names for the handoff and presentation states as they appear in debug log lines.
     */
    private String handoffStateName(int state) {
        switch (state) {
            case HANDOFF_STATE_WAITING_IME_STABLE: return "WAIT_IME";
            case HANDOFF_STATE_WAITING_QUICK_LAYOUT: return "WAIT_LAYOUT";
            case HANDOFF_STATE_QUICK_ACTIVE: return "QUICK_ACTIVE";
            default: return "IDLE";
        }
    }

    private String presentationStateName(int state) {
        switch (state) {
            case PRESENTATION_PREPARING: return "PREPARING";
            case PRESENTATION_PRESENTED: return "PRESENTED";
            case PRESENTATION_DISMISSING: return "DISMISSING";
            default: return "HIDDEN";
        }
    }

    /**
     * Picks the cached height for the decor view's current orientation; 0 means nothing cached
     * yet.
     */
    private int getLastReliableImeHeight(View decorView) {
        if (decorView == null) return 0;
        return isLandscape(decorView) ? mLastReliableLandscapeImeHeight : mLastReliablePortraitImeHeight;
    }

    /**
     * Heights under the docked minimum are not cached; for example, at density 3 a 120 px value is
     * below 192 px and is ignored.
     */
    private void rememberReliableImeHeightIfValid(int imeHeight) {
        if (imeHeight <= 0 || mWindow == null) return;
        View decorView = mWindow.getDecorView();
        if (decorView == null) return;

        if (imeHeight < dpToPx(decorView.getContext(), MIN_DOCKED_IME_INSET_DP)) return;
        if (isLandscape(decorView)) {
            mLastReliableLandscapeImeHeight = imeHeight;
        } else {
            mLastReliablePortraitImeHeight = imeHeight;
        }
    }

    // 以 mOverlayContainer 为原点：imeTop 落在 [0, overlayHeight] 内且高度已就绪时才有效。
    private boolean isUsefulImeTop(int imeTopOverlay, View decorView) {
        int windowHeight = getOverlayHeight(decorView);
        return imeTopOverlay >= 0
                && windowHeight > 0
                && imeTopOverlay <= windowHeight;
    }

    /**
     * Uses the overlay's height, falling back to the decor height before the overlay has been laid
     * out.
     */
    private int getOverlayHeight(View decorView) {
        int overlayHeight = mOverlayContainer == null ? 0 : mOverlayContainer.getHeight();
        if (overlayHeight <= 0 && decorView != null) {
            overlayHeight = decorView.getHeight();
        }
        return overlayHeight;
    }

    /**
     * Returns 0 for a null view or when the location lookup throws, which callers treat as the
     * screen top.
     */
    private int getViewScreenY(View view) {
        if (view == null) return 0;
        int[] location = new int[2];
        try {
            view.getLocationOnScreen(location);
            return location[1];
        } catch (Throwable ignore) {
            return 0;
        }
    }

    /**
     * Treats frameY as relative to the window top, adds the window bounds top (0 below R) to reach
     * screen space, then converts to overlay space.
     */
    private int frameYToOverlayY(int frameY, WindowInsets insets, View decorView) {
        Rect bounds = getCurrentWindowBounds();
        int contentTopToScreenDelta = 0;
        if (bounds != null) {
            contentTopToScreenDelta = bounds.top;
        }

        return screenYToOverlayY(frameY + contentTopToScreenDelta);
    }

    /**
     * Without an overlay, the screen coordinate is returned unchanged.
     */
    private int screenYToOverlayY(int screenY) {
        if (mOverlayContainer == null) return screenY;
        return screenY - getViewScreenY(mOverlayContainer);
    }

    /**
     * Rounds to the nearest pixel; 6 dp at density 2.625 is 15.75 + 0.5 = 16.25, which gives 16
     * px.
     */
    private static int dpToPx(Context context, float dp) {
        if (context == null) return (int) dp;
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Saves enough state to bring the keyboard back after resume, hides the IME and the bar, and
     * ends the email session.
     */
    public void onHostPause() {
        mIsHostResumed = false;
        // A reset is only requested when an email editor had the presented bar, not merely focus.
        mShouldResetImeOnResume = isAnyEmailEditorActive() && mIsKeyboardShowing;
        mRestartInputAttempts = 0;
        cancelImeRechecks();
        resetEditorHandoffState();
        restoreOriginalSoftInputMode("host_pause");
        if (mQuickFillView != null && mQuickFillView.isQuickEditorFocused()) {
            // Copies the quick editor's selection into the target first, so the saved selection
            // reflects where the user was typing.
            mQuickFillView.syncSelectionToAttachedEditText();
        }
        if (mTargetEditText != null) {
            mSelectionStart = mTargetEditText.getSelectionStart();
            mSelectionEnd = mTargetEditText.getSelectionEnd();
            mTargetEditText.removeCallbacks(mRestartInputRunnable);
            if (mShouldResetImeOnResume) {
                EditText activeEditor = getActiveEmailEditor();
                InputMethodManager imm = (InputMethodManager) mTargetEditText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && activeEditor != null) {
                    // Hides the IME from whichever editor owns it.
                    imm.hideSoftInputFromWindow(activeEditor.getWindowToken(), 0);
                }
                // Focus is parked on the overlay so neither editor keeps it across the pause; the
                // flag stops the focus-loss listeners from treating this as leaving email input.
                mClearingFocusForPause = true;
                if (mOverlayContainer != null) {
                    mOverlayContainer.setFocusableInTouchMode(true);
                    mOverlayContainer.requestFocus();
                } else {
                    if (mQuickFillView != null) {
                        mQuickFillView.clearQuickEditorFocus(true);
                    }
                    mTargetEditText.clearFocus();
                }
                mClearingFocusForPause = false;
            }
        }
        if (mWindow != null) {
            View decorView = mWindow.getDecorView();
            if (decorView != null) {
                decorView.removeCallbacks(mResumeRebindRunnable);
            }
        }
        // Hiding last ensures the bar is gone even when no reset was needed.
        hideQuickFillView();
    }

    /**
     * Reopens the session when an editor is still focused, rebinds immediately and again after a
     * frame, and schedules restart input as a fallback.
     */
    public void onHostResume() {
        if (mIsDetached || mWindow == null) return;
        mIsHostResumed = true;

        // 恢复时若 target 已是前台编辑器，立即重新开始邮箱会话。
        if (isAnyEmailEditorActive()) {
            beginEmailSoftInputSession("host_resume_active_editor");
        }
        View decorView = mWindow.getDecorView();
        if (decorView == null) return;
        decorView.removeCallbacks(mResumeRebindRunnable);
        rebindAndCheck();
        requestApplyInsets();
        // The second rebind runs after layout has processed, when the overlay and insets reflect
        // the resumed window.
        decorView.post(mResumeRebindRunnable);
        // 延迟后再恢复输入连接
        scheduleRestartInput(RESTART_INPUT_FALLBACK_DELAY_MS);
        scheduleImeRechecks();
    }

    /**
     * Entry point for every rebind: it ensures the overlay and all listeners are installed, then
     * checks the keyboard once.
     */
    public synchronized void rebindAndCheck() {
        if (mIsDetached || mWindow == null || mQuickFillView == null) return;
        View decorView = mWindow.getDecorView();
        if (!(decorView instanceof ViewGroup)) return;

        ensureOverlayContainer((ViewGroup) decorView);
        ensureGlobalLayoutListener(decorView);
        ensureWindowInsetsListener();
        ensureWindowInsetsAnimationCallback();

        checkKeyboardAndUpdatePosition(decorView);
    }

    /**
     * Central decision step: it finds the IME top from the best available source, then positions,
     * presents, compensates for host pan or dismisses the bar according to the presentation state.
     */
    private void checkKeyboardAndUpdatePosition(View decorView) {
        if (decorView == null || mQuickFillView == null) return;

        // With no active email editor the bar is hidden, unless a dismissal is already waiting for
        // the IME hide to finish.
        if (mTargetEditText != null && !isAnyEmailEditorActive()) {
            if (mPresentationState == PRESENTATION_DISMISSING) return;
            hideQuickFillView();
            return;
        }

        // An active editor with a HIDDEN bar moves to PREPARING here, even without a focus
        // callback.
        if (mPresentationState == PRESENTATION_HIDDEN) {
            prepareQuickFillPresentation(decorView, "active_editor");
        }
        if (mPresentationState == PRESENTATION_DISMISSING) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets rootInsets = decorView.getRootWindowInsets();
            int imeBottomInset = 0;
            boolean imeVisible = false;
            if (rootInsets != null) {
                try {
                    imeVisible = rootInsets.isVisible(WindowInsets.Type.ime());
                    imeBottomInset = Math.max(0, rootInsets.getInsets(WindowInsets.Type.ime()).bottom);
                } catch (Throwable ignore) {
                }
            }

            // A presented bar is dismissed only when the IME reports hidden after being seen this
            // session and an animation is, or recently was, involved.
            if (mPresentationState == PRESENTATION_PRESENTED
                    && mSawImeVisibleEvidenceThisSession
                    && !imeVisible
                    && (mImeAnimationRunning || mImeAnimationStartedFromVisible || mAnimationImeUpperBound > 0)) {
                beginImeDrivenDismiss("ime_reported_hidden");
                // Without an animation running, onEnd will not arrive to finish the dismissal, so
                // it finishes here.
                if (!mImeAnimationRunning) {
                    finishImeDrivenDismiss("ime_reported_hidden_no_animation");
                }
                return;
            }

            int reliableImeTopOverlay = -1;
            String geometrySource = "none";
            boolean hasAnyImeEvidence = false;
            if (imeVisible) {
                mSawImeVisibleEvidenceThisSession = true;
                Rect imeBounds = getImeBoundingRectIfAvailable(rootInsets);
                if (imeBounds != null && !imeBounds.isEmpty()) {
                    reliableImeTopOverlay = frameYToOverlayY(imeBounds.top, rootInsets, decorView);
                    int insetsHeight = getInsetsFrameHeight(rootInsets, decorView);
                    // The bounding rect gives the IME height as frame height minus rect top, which
                    // is cached for later fallbacks.
                    if (insetsHeight > imeBounds.top) {
                        rememberReliableImeHeightIfValid(insetsHeight - imeBounds.top);
                    }
                    geometrySource = "boundingRect";
                    hasAnyImeEvidence = true;
                }

                // The ime() bottom inset is used only when the bounding rect gave no usable top.
                if (!isUsefulImeTop(reliableImeTopOverlay, decorView) && imeBottomInset > 0) {
                    reliableImeTopOverlay = imeBottomInsetToOverlayTop(rootInsets, imeBottomInset, decorView);
                    rememberReliableImeHeightIfValid(imeBottomInset);
                    geometrySource = "imeInsetsStable";
                    hasAnyImeEvidence = true;
                }
            }

            // During an animation, the upper bound from onStart gives the final IME top before the
            // insets report it.
            if (!isUsefulImeTop(reliableImeTopOverlay, decorView) && mAnimationImeUpperBound > 0
                    && (imeVisible || mImeAnimationRunning)) {
                reliableImeTopOverlay = imeBottomInsetToOverlayTop(rootInsets, mAnimationImeUpperBound, decorView);
                geometrySource = "animationUpperStable";
                hasAnyImeEvidence = true;
            }

            // A cached height is used only while the IME reports visible and the cached value
            // reaches the docked minimum.
            if (!isUsefulImeTop(reliableImeTopOverlay, decorView) && imeVisible) {
                int cachedImeHeight = getLastReliableImeHeight(decorView);
                if (cachedImeHeight >= dpToPx(decorView.getContext(), MIN_DOCKED_IME_INSET_DP)) {
                    reliableImeTopOverlay = imeBottomInsetToOverlayTop(rootInsets, cachedImeHeight, decorView);
                    geometrySource = "cachedImeHeight";
                    hasAnyImeEvidence = true;
                }
            }

            // Last resort: the IME top is the bottom of the visible display frame, trusted only
            // when the hidden area is large enough.
            if (!isUsefulImeTop(reliableImeTopOverlay, decorView)) {
                Rect visibleFrame = new Rect();
                int legacyKeyboardHeight = 0;
                try {
                    decorView.getWindowVisibleDisplayFrame(visibleFrame);
                    int overlayHeight = getOverlayHeight(decorView);
                    int overlayScreenY = getViewScreenY(mOverlayContainer);
                    int visibleInOverlay = visibleFrame.bottom - overlayScreenY;
                    Rect windowBounds = getCurrentWindowBounds();
                    if (windowBounds != null) {
                        legacyKeyboardHeight = Math.max(0, windowBounds.bottom - visibleFrame.bottom);
                    } else if (overlayHeight > 0) {
                        legacyKeyboardHeight = Math.max(0, overlayHeight - visibleInOverlay);
                    }
                    // The threshold is max(100, 15% of the decor height); a 2400 px decor gives
                    // 360 px, so smaller gaps such as navigation bars are ignored.
                    int threshold = Math.max(100, (int) (decorView.getHeight() * 0.15f));
                    if (legacyKeyboardHeight > threshold) {
                        reliableImeTopOverlay = screenYToOverlayY(visibleFrame.bottom);
                        mSawImeVisibleEvidenceThisSession = true;
                        geometrySource = "visibleFrame";
                        rememberReliableImeHeightIfValid(legacyKeyboardHeight);
                        hasAnyImeEvidence = true;
                    }
                } catch (Throwable ignore) {
                }
            }

            // Usable geometry: a presented bar goes through the presented-geometry path, otherwise
            // the bar is placed and presented.
            if (hasAnyImeEvidence && isUsefulImeTop(reliableImeTopOverlay, decorView)) {
                if (mPresentationState == PRESENTATION_PRESENTED) {
                    handlePresentedReliableImeGeometry(reliableImeTopOverlay, geometrySource, decorView);
                    return;
                }
                if (mOverlayContainer != null && mOverlayContainer.getParent() == decorView) {
                    mOverlayContainer.bringToFront();
                }
                positionQuickFillAboveImeTopInOverlay(reliableImeTopOverlay, decorView);
                debugCheckDecision("prepare:" + geometrySource, reliableImeTopOverlay, decorView);
                // During an animation the bar follows the IME but is not presented until onEnd
                // re-checks.
                if (mImeAnimationRunning) return;
                if (mPresentationState == PRESENTATION_PREPARING) {
                    scheduleQuickFillPresent(reliableImeTopOverlay, geometrySource, decorView);
                }
                return;
            }

            // A presented bar without usable geometry keeps its position and only compensates for
            // host pan using the screen anchor.
            if (mPresentationState == PRESENTATION_PRESENTED) {
                if (mHostPanSettling && mHostPanAnchorImeTopScreen >= 0) {
                    int anchorImeTopOverlay = screenYToOverlayY(mHostPanAnchorImeTopScreen);
                    if (isUsefulImeTop(anchorImeTopOverlay, decorView)) {
                        mPresentedImeTopOverlay = anchorImeTopOverlay;
                        mPresentedImeTopScreen = mHostPanAnchorImeTopScreen;
                        positionQuickFillAboveImeTopInOverlay(anchorImeTopOverlay, decorView);
                        if (mPendingHandoffImeTopOverlay >= 0) {
                            mPendingHandoffImeTopOverlay = anchorImeTopOverlay;
                        }
                    }
                    if (updateHostPanSettlingState(decorView)) {
                        finishHostPanSettling("presented_geometry_missing_overlay_stable");
                    }
                }
                debugCheckDecision("presentedFrozen:" + mPresentedGeometrySource,
                        mPresentedImeTopOverlay, decorView);
                return;
            }
            // Reads as (IME hidden after being seen this session) or (fallback not yet allowed);
            // either way the check waits for IME geometry.
            if (!imeVisible && mSawImeVisibleEvidenceThisSession
                    || !shouldForceTargetFallbackForThirdPartyIme()) {
                debugCheckDecision("preparingWaitImeEvidence", -1, decorView);
            } else {
                positionNearTargetEditText(decorView);
                debugCheckDecision("prepare:targetFallbackNoImeGeometry", -1, decorView);
                if (!mImeAnimationRunning) {
                    scheduleQuickFillPresent(-1, "targetFallbackNoImeGeometry", decorView);
                }
            }
        } else {
            // Below R only the visible display frame is available as keyboard evidence.
            int imeTopOverlay = -1;
            String geometrySource = "none";
            boolean hasGeometry = false;

            Rect visibleFrame = new Rect();
            try {
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int overlayHeight = getOverlayHeight(decorView);
                int overlayScreenY = getViewScreenY(mOverlayContainer);
                int visibleInOverlay = visibleFrame.bottom - overlayScreenY;
                // The hidden height is the overlay height minus the visible part inside the
                // overlay, floored at 0.
                int diff = overlayHeight > 0 ? Math.max(0, overlayHeight - visibleInOverlay) : 0;
                int threshold = Math.max(100, (int) (decorView.getHeight() * 0.15f));
                if (diff > threshold) {
                    imeTopOverlay = screenYToOverlayY(visibleFrame.bottom);
                    geometrySource = "legacyVisibleFrame";
                    hasGeometry = true;
                    mSawImeVisibleEvidenceThisSession = true;
                }
            } catch (Throwable ignore) {
            }

            if (hasGeometry && isUsefulImeTop(imeTopOverlay, decorView)) {
                positionQuickFillAboveImeTopInOverlay(imeTopOverlay, decorView);
                if (mPresentationState == PRESENTATION_PREPARING) {
                    scheduleQuickFillPresent(imeTopOverlay, geometrySource, decorView);
                }
                debugCheckDecision("prepare:" + geometrySource, imeTopOverlay, decorView);
            } else {
                // Without geometry, a presented bar is hidden at once; a preparing bar falls back
                // to the target only if the IME was never seen and the fallback timing allows it.
                if (mPresentationState == PRESENTATION_PRESENTED) {
                    hideQuickFillView();
                } else if (!mSawImeVisibleEvidenceThisSession
                        && shouldForceTargetFallbackForThirdPartyIme()) {
                    positionNearTargetEditText(decorView);
                    scheduleQuickFillPresent(-1, "legacyTargetFallback", decorView);
                }
            }
        }
    }

    // ── 调试辅助：只记录 IME / QuickFill 的关键几何与状态，不参与控制。──

    private void logCompactImeGeometry(String event, int rectTop, View decorView) {
    }

    /**
     * Logs one line with the event and a snapshot of window mode, presentation, handoff, focus,
     * IME and view geometry; any failure is logged in its place.
     */
    private void debugState(String tag, String extra) {
        try {
            View decorView = mWindow == null ? null : mWindow.getDecorView();
            View currentFocus = mWindow == null ? null : mWindow.getCurrentFocus();
            EditText quickText = mQuickFillView == null ? null : mQuickFillView.getQuickEditText();
            boolean imeVisible = false;
            int imeBottom = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && decorView != null) {
                WindowInsets insets = decorView.getRootWindowInsets();
                if (insets != null) {
                    try {
                        imeVisible = insets.isVisible(WindowInsets.Type.ime());
                        imeBottom = Math.max(0, insets.getInsets(WindowInsets.Type.ime()).bottom);
                    } catch (Throwable ignore) {
                    }
                }
            }
            int softInputMode = -1;
            try {
                if (mWindow != null) {
                    softInputMode = mWindow.getAttributes().softInputMode;
                }
            } catch (Throwable ignore) {
            }
            Log.w(DEBUG_JITTER_TAG, "H seq=" + (++sDebugSeq)
                    + " t=" + SystemClock.uptimeMillis()
                    + " event=" + tag
                    + (extra == null || extra.length() == 0 ? "" : (" " + extra))
                    + " softInputMode=0x" + Integer.toHexString(softInputMode)
                    + " originalSoftInputMode=" + (mOriginalSoftInputModeCaptured
                    ? "0x" + Integer.toHexString(mOriginalSoftInputMode) : "n/a")
                    + " adjustNothingApplied=" + mEmailAdjustNothingApplied
                    + " sawImeEvidence=" + mSawImeVisibleEvidenceThisSession
                    + " sessionAgeMs=" + (mEmailSessionStartUptime <= 0L
                    ? -1L : SystemClock.uptimeMillis() - mEmailSessionStartUptime)
                    + " presentation=" + presentationStateName(mPresentationState)
                    + " presentedSource=" + mPresentedGeometrySource
                    + " presentedImeTopScreen=" + mPresentedImeTopScreen
                    + " hostPanSettling=" + mHostPanSettling
                    + " hostPanStableFrames=" + mHostPanStableFrameCount
                    + " hostPanAnchorImeTopScreen=" + mHostPanAnchorImeTopScreen
                    + " handoff=" + handoffStateName(mEditorHandoffState)
                    + " handoffAttempt=" + mHandoffLayoutAttempts
                    + " pendingImeTop=" + mPendingHandoffImeTopOverlay
                    + " targetFocus=" + (mTargetEditText != null && mTargetEditText.hasFocus())
                    + " quickFocus=" + (quickText != null && quickText.hasFocus())
                    + " quickFocusable=" + (quickText != null && quickText.isFocusable())
                    + " currentFocus=" + debugView(currentFocus)
                    + " transferring=" + mTransferringFocusToQuickEditor
                    + " keyboardShowing=" + mIsKeyboardShowing
                    + " animRunning=" + mImeAnimationRunning
                    + " animStartedVisible=" + mImeAnimationStartedFromVisible
                    + " animCurrent=" + mAnimationCurrentImeBottom
                    + " animUpper=" + mAnimationImeUpperBound
                    + " imeVisible=" + imeVisible
                    + " imeBottom=" + imeBottom
                    + " decor=" + debugView(decorView)
                    + " overlay=" + debugView(mOverlayContainer)
                    + " target=" + debugView(mTargetEditText)
                    + " quickFill=" + debugView(mQuickFillView)
                    + " quickEditor=" + debugView(quickText));
        } catch (Throwable e) {
            Log.w(DEBUG_JITTER_TAG, "H debugState failed event=" + tag + " err=" + e);
        }
    }

    /**
     * Logs a global layout only when the screen positions or heights in the geometry key changed.
     */
    private void debugGeometryChanged(String tag, View decorView) {
        String key = debugGeometryKey(decorView);
        if (key.equals(mLastDebugGlobalLayoutKey)) return;
        mLastDebugGlobalLayoutKey = key;
        debugState(tag, "geometryChanged=true");
    }

    /**
     * Logs a check decision only when the source, IME top, geometry or states differ from the last
     * logged decision.
     */
    private void debugCheckDecision(String source, int imeTopOverlay, View decorView) {
        String key = source + ":" + imeTopOverlay + ":" + debugGeometryKey(decorView)
                + ":" + mPresentationState + ":" + mEditorHandoffState;
        if (key.equals(mLastDebugCheckKey)) return;
        mLastDebugCheckKey = key;
        debugState("CHECK_POSITIONED", "source=" + source + " imeTopOverlay=" + imeTopOverlay);
    }

    /**
     * Logs a position only when the margin, the screen Ys of the decor view, overlay or bar, or
     * the states changed.
     */
    private void debugPositionChanged(String source, int translationY) {
        View decorView = mWindow == null ? null : mWindow.getDecorView();
        String key = translationY + ":" + getViewScreenY(decorView)
                + ":" + getViewScreenY(mOverlayContainer)
                + ":" + getViewScreenY(mQuickFillView)
                + ":" + mPresentationState + ":" + mEditorHandoffState;
        if (key.equals(mLastDebugPositionKey)) return;
        mLastDebugPositionKey = key;
        debugState(source, "topMargin=" + translationY);
    }

    /**
     * Key of screen Ys and heights for the decor view, overlay, target, bar and quick editor, used
     * to suppress repeated log lines.
     */
    private String debugGeometryKey(View decorView) {
        EditText quickText = mQuickFillView == null ? null : mQuickFillView.getQuickEditText();
        return getViewScreenY(decorView)
                + ":" + getViewScreenY(mOverlayContainer)
                + ":" + getViewScreenY(mTargetEditText)
                + ":" + getViewScreenY(mQuickFillView)
                + ":" + getViewScreenY(quickText)
                + ":" + (mQuickFillView == null ? 0 : mQuickFillView.getHeight())
                + ":" + (quickText == null ? 0 : quickText.getHeight());
    }

    /**
     * Compact description of a view for logs, with its class, resource entry name or numeric id,
     * visibility, focus, locations, size and translation.
     */
    private String debugView(View view) {
        if (view == null) return "null";
        try {
            int[] screen = new int[2];
            int[] window = new int[2];
            try {
                view.getLocationOnScreen(screen);
            } catch (Throwable ignore) {
            }
            try {
                view.getLocationInWindow(window);
            } catch (Throwable ignore) {
            }
            String idName = "no-id";
            if (view.getId() != View.NO_ID) {
                try {
                    idName = view.getResources().getResourceEntryName(view.getId());
                } catch (Throwable ignore) {
                    idName = String.valueOf(view.getId());
                }
            }
            return view.getClass().getSimpleName() + "#" + idName
                    + "[vis=" + view.getVisibility()
                    + ",shown=" + view.isShown()
                    + ",focus=" + view.hasFocus()
                    + ",windowFocus=" + view.hasWindowFocus()
                    + ",xyS=" + screen[0] + "," + screen[1]
                    + ",xyW=" + window[0] + "," + window[1]
                    + ",wh=" + view.getWidth() + "x" + view.getHeight()
                    + ",trans=" + view.getTranslationX() + "," + view.getTranslationY()
                    + "]";
        } catch (Throwable e) {
            return view.getClass().getSimpleName() + "[debugErr]";
        }
    }

    /**
     * Keeps a presented bar on the IME: it compensates for host pan, holds still during
     * animations, and ignores small moves, updating fully only on real geometry changes.
     */
    private void handlePresentedReliableImeGeometry(int imeTopOverlay, String source, View decorView) {
        if (mPresentationState != PRESENTATION_PRESENTED || mQuickFillView == null
                || mOverlayContainer == null || !isUsefulImeTop(imeTopOverlay, decorView)) return;
        int screenImeTop = getViewScreenY(mOverlayContainer) + imeTopOverlay;
        if (mHostPanSettling) {
            // The first geometry report while settling anchors to the presented screen top when
            // known, otherwise to the current one.
            if (mHostPanAnchorImeTopScreen < 0) {
                mHostPanAnchorImeTopScreen = mPresentedImeTopScreen >= 0
                        ? mPresentedImeTopScreen : screenImeTop;
            }
            int anchorImeTopOverlay = screenYToOverlayY(mHostPanAnchorImeTopScreen);
            if (isUsefulImeTop(anchorImeTopOverlay, decorView)) {
                mPresentedImeTopOverlay = anchorImeTopOverlay;
                mPresentedImeTopScreen = mHostPanAnchorImeTopScreen;
                positionQuickFillAboveImeTopInOverlay(anchorImeTopOverlay, decorView);
                if (mPendingHandoffImeTopOverlay >= 0) {
                    mPendingHandoffImeTopOverlay = anchorImeTopOverlay;
                }
            }

            // Once the pan has settled, the fresh geometry replaces the anchor-based values.
            if (updateHostPanSettlingState(decorView)) {
                finishHostPanSettling("presented_overlay_stable");
                mPresentedImeTopOverlay = imeTopOverlay;
                mPresentedImeTopScreen = screenImeTop;
                mPresentedGeometrySource = source == null ? mPresentedGeometrySource : source;
                positionQuickFillAboveImeTopInOverlay(imeTopOverlay, decorView);
                if (mPendingHandoffImeTopOverlay >= 0) {
                    mPendingHandoffImeTopOverlay = imeTopOverlay;
                }
                debugState("PRESENTED_HOST_PAN_STABLE", "source=" + mPresentedGeometrySource
                        + " imeTopScreen=" + mPresentedImeTopScreen);
                return;
            }
            debugState("PRESENTED_HOST_PAN_COMPENSATE", "anchorImeTopScreen=" + mHostPanAnchorImeTopScreen
                    + " correctedImeTopOverlay=" + anchorImeTopOverlay
                    + " overlayScreenY=" + getViewScreenY(mOverlayContainer));
            return;
        }
        // The position stays frozen during an IME animation; onEnd re-checks afterwards.
        if (mImeAnimationRunning) {
            debugCheckDecision("presentedFreezeDuringImeAnimation", mPresentedImeTopOverlay, decorView);
            return;
        }
        // A handoff left waiting for the IME is scheduled again once the geometry is stable.
        if (mEditorHandoffState == HANDOFF_STATE_WAITING_IME_STABLE) {
            updateEditorHandoffAfterPosition(imeTopOverlay, decorView);
        }
        // Screen comparison ignores overlay movement; for example, at density 3 the tolerance is 6
        // px, so a move from 1500 to 1504 only re-syncs the overlay coordinate.
        int tolerance = dpToPx(mQuickFillView.getContext(), PRESENTED_IME_GEOMETRY_CHANGE_TOLERANCE_DP);
        if (mPresentedImeTopScreen >= 0 && Math.abs(screenImeTop - mPresentedImeTopScreen) <= tolerance) {
            if (imeTopOverlay != mPresentedImeTopOverlay) {
                mPresentedImeTopOverlay = imeTopOverlay;
                positionQuickFillAboveImeTopInOverlay(imeTopOverlay, decorView);
                if (mPendingHandoffImeTopOverlay >= 0) {
                    mPendingHandoffImeTopOverlay = imeTopOverlay;
                }
            }
            debugCheckDecision("presentedStable:" + mPresentedGeometrySource,
                    mPresentedImeTopOverlay, decorView);
            return;
        }

        // A change beyond the tolerance replaces the presented geometry and moves the bar and any
        // pending handoff target with it.
        int oldScreenImeTop = mPresentedImeTopScreen;
        mPresentedImeTopOverlay = imeTopOverlay;
        mPresentedImeTopScreen = screenImeTop;
        if (source != null) {
            mPresentedGeometrySource = source;
        }
        positionQuickFillAboveImeTopInOverlay(imeTopOverlay, decorView);
        if (mPendingHandoffImeTopOverlay >= 0) {
            mPendingHandoffImeTopOverlay = imeTopOverlay;
        }
        debugState("PRESENTED_IME_GEOMETRY_UPDATE", "source=" + mPresentedGeometrySource
                + " oldImeTopScreen=" + oldScreenImeTop
                + " newImeTopScreen=" + mPresentedImeTopScreen);
    }

    /**
     * Sends animation events with the reported values and the cached bottoms through Logger,
     * swallowing any failure.
     */
    private void logImeAnimationEvent(String event, int current, int upper) {
        try {
            Logger.w(TAG, "IME_ANIM event=" + event
                    + " value1=" + current
                    + " value2=" + upper
                    + " current=" + mAnimationCurrentImeBottom
                    + " upper=" + mAnimationImeUpperBound
                    + " running=" + mImeAnimationRunning);
        } catch (Throwable ignore) {
        }
    }
}
