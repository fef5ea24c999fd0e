/*
 * Keeps a mirrored email input and a host editor in step, and offers one-tap domain suffix buttons
 * and a next button. init inflates the view's own layout and wires up the suffix views, the quick
 * editor and the next button. attachToEditText hooks a host editor, and two text watchers then
 * copy text and caret between the two editors, with mIsSyncingText stopping each copy from echoing
 * back. Suffix taps rewrite everything from the first '@' onward in both editors, and each text
 * change re-highlights the matching suffix. The quick editor starts unfocusable until
 * requestQuickEditorFocusFromAttached enables it, and performNextAction copies its text to the
 * host before calling the listeners.
 */
package com.ralsatec.global.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.utils.ResUtil;
import com.ralsatec.global.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EmailSuffixQuickFillView extends LinearLayout
{

    /**
     * Order must match the views added in init: entry i supplies both the click text and the
     * highlight comparison for mSuffixTextViews.get(i). Each entry includes the leading '@' so it
     * can be compared directly with the text from '@' onward.
     */
    private static final String[] DEFAULT_SUFFIXES = new String[]{
            "@icloud.com",
            "@hotmail.com",
            "@naver.com",
            "@outlook.com",
            "@gmail.com"
    };

    /**
     * Tag for every Log.w line from debugState; sDebugSeq is static, so sequence numbers keep
     * rising across all instances and let log lines be ordered.
     */
    private static final String DEBUG_JITTER_TAG = "EmailEditorJitterV4";
    private static int sDebugSeq = 0;


    /**
     * The host editor; it is null until attachToEditText runs or after detachFromEditText, and
     * most methods return early while it is null.
     */
    private EditText mAttachedEditText;

    private EditTextWithDel mQuickEditText;

    private TextView mTvNext;

    private View mViewDivider;

    /**
     * Filled in init in the same order as DEFAULT_SUFFIXES, so the two are paired by index.
     */
    private final List<TextView> mSuffixTextViews = new ArrayList<>();

    // Guards against feedback loops between the two editors' text watchers.
    private boolean mIsSyncingText = false;

    /**
     * Watcher registered on the host editor; a non-null value tells attachToEditText that the
     * current target is already hooked.
     */
    private TextWatcher mAttachedTextWatcher;

    /**
     * Watcher on the quick editor that pushes the user's typing into the host editor.
     */
    private TextWatcher mQuickTextWatcher;

    private OnNextClickListener mOnNextClickListener;

    /**
     * Called by performNextAction after the quick text has been copied into the host and before
     * the next listener; anything it throws is swallowed.
     */
    private OnBeforeNextActionListener mOnBeforeNextActionListener;

    /**
     * Notified from the quick editor's focus listener, after text or caret has been synced for
     * that change.
     */
    private OnEditorFocusStateListener mOnEditorFocusStateListener;

    public interface OnNextClickListener
    {
        /**
         * Receives the trimmed result of getEmailText, which performNextAction has already checked
         * to be non-empty.
         */
        void onNextClick(String emailText);
    }

    public interface OnBeforeNextActionListener
    {
        void onBeforeNextAction();
    }

    public interface OnEditorFocusStateListener
    {
        void onEditorFocusChanged(boolean focused);
    }

    /**
     * Like the other two constructors, this delegates all setup to init after the superclass
     * constructor.
     */
    public EmailSuffixQuickFillView(Context context)
    {
        super(context);
        init(context);
    }

    public EmailSuffixQuickFillView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public EmailSuffixQuickFillView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Copies the host's input filters and typeface, so the quick editor applies the same input
     * limits and looks the same. If either call throws, the quick editor keeps whatever
     * configuration it had.
     */
    private void copyEditorConfigFromAttached()
    {
        if (mAttachedEditText != null && mQuickEditText != null)
        {
            try
            {
                mQuickEditText.setFilters(mAttachedEditText.getFilters());
                mQuickEditText.setTypeface(mAttachedEditText.getTypeface());
            }
            catch (Throwable ignored)
            {
            }
        }
    }

    /**
     * Writes one warning-level snapshot line: an incremented sequence number, the uptime in ms,
     * the event, an optional detail, the sync flag, and summaries of the host, quick and root
     * views. If building the line fails, a short fallback line is logged instead.
     */
    private void debugState(String reason, String detail)
    {
        try
        {
            Log.w(DEBUG_JITTER_TAG, "QF seq=" + (++sDebugSeq) + " t=" + SystemClock.uptimeMillis()
                    + " event=" + reason + (detail == null || detail.length() == 0 ? "" : " " + detail)
                    + " syncing=" + mIsSyncingText
                    + " attached=" + debugView(mAttachedEditText)
                    + " quick=" + debugView(mQuickEditText)
                    + " root=" + debugView(this));
        }
        catch (Throwable ignored)
        {
            Log.w(DEBUG_JITTER_TAG, "QF debugState failed event=" + reason + " err=" + ignored);
        }
    }

    /**
     * Builds a one-line summary of a view: class, resource entry name or id, visibility, shown and
     * focus flags, screen and window position, and size. Each location lookup is guarded on its
     * own, so a failed lookup leaves that pair at 0,0.
     */
    private String debugView(View view)
    {
        if (view == null)
        {
            return "null";
        }
        try
        {
            int[] screen = new int[2];
            int[] window = new int[2];
            try { view.getLocationOnScreen(screen); } catch (Throwable ignored) {}
            try { view.getLocationInWindow(window); } catch (Throwable ignored) {}
            String idName = "no-id";
            try
            {
                if (view.getId() != View.NO_ID)
                {
                    idName = view.getResources().getResourceEntryName(view.getId());
                }
            }
            catch (Throwable ignored)
            {
                // Used when the id has no resource entry name, so the raw numeric id is logged
                // instead.
                idName = String.valueOf(view.getId());
            }
            return view.getClass().getSimpleName()
                    + "#" + idName
                    + "[vis=" + view.getVisibility()
                    + ",shown=" + view.isShown()
                    + ",focus=" + view.hasFocus()
                    + ",focusable=" + view.isFocusable()
                    + ",windowFocus=" + view.hasWindowFocus()
                    + ",xyS=" + screen[0] + "," + screen[1]
                    + ",xyW=" + window[0] + "," + window[1]
                    + ",wh=" + view.getWidth() + "x" + view.getHeight()
                    + "]";
        }
        catch (Throwable e)
        {
            return view.getClass().getSimpleName() + "[debugErr]";
        }
    }

    private void init(Context context)
    {
        setOrientation(VERTICAL);
        // Attaching to this view makes the inflated children its own, which is why the
        // findViewById calls below succeed on this view.
        LayoutInflater.from(context).inflate(R.layout.hg_sdk_view_email_suffix_quick_fill, this, true);

        mQuickEditText = findViewById(R.id.tv_quick_email_input);
        if (mQuickEditText != null)
        {
            // The quick editor starts unfocusable and only gains focus through
            // requestQuickEditorFocusFromAttached.
            setQuickEditorFocusEnabled(false);
        }
        mTvNext = findViewById(R.id.tv_quick_next);
        mViewDivider = findViewById(R.id.view_divider);

        // These five views must stay in DEFAULT_SUFFIXES order, because the loop below pairs them
        // by index.
        mSuffixTextViews.add(findViewById(R.id.tv_suffix_icloud));
        mSuffixTextViews.add(findViewById(R.id.tv_suffix_hotmail));
        mSuffixTextViews.add(findViewById(R.id.tv_suffix_naver));
        mSuffixTextViews.add(findViewById(R.id.tv_suffix_outlook));
        mSuffixTextViews.add(findViewById(R.id.tv_suffix_gmail));

        for (int i = 0; i < mSuffixTextViews.size(); i++)
        {
            // Copied into a final local on each pass so that each click listener keeps its own
            // suffix.
            final String suffix = DEFAULT_SUFFIXES[i];
            mSuffixTextViews.get(i).setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onSuffixClicked(suffix);
                }
            });
        }

        installQuickEditorListeners();
        installJitterDebugLayoutListeners();

        // The layout must provide tv_quick_next, because the listener is set here without a null
        // check.
        mTvNext.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                performNextAction();
            }
        });
    }


    /**
     * Logs ROOT_LAYOUT and QUICK_LAYOUT events only when the bounds actually change, so relayouts
     * that keep the same bounds add no noise.
     */
    private void installJitterDebugLayoutListeners()
    {
        addOnLayoutChangeListener(new OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom)
                {
                    debugState("ROOT_LAYOUT", "old=(" + oldLeft + "," + oldTop + "," + oldRight + "," + oldBottom + ") new=(" + left + "," + top + "," + right + "," + bottom + ")");
                }
            }
        });
        if (mQuickEditText != null)
        {
            mQuickEditText.addOnLayoutChangeListener(new OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom)
                    {
                        debugState("QUICK_LAYOUT", "old=(" + oldLeft + "," + oldTop + "," + oldRight + "," + oldBottom + ") new=(" + left + "," + top + "," + right + "," + bottom + ")");
                    }
                }
            });
        }
    }

    private void installQuickEditorListeners()
    {
        if (mQuickEditText == null)
        {
            return;
        }

        mQuickTextWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Skips edits made by this class's own sync code, which would otherwise bounce
                // between the two watchers.
                if (mIsSyncingText)
                {
                    return;
                }
                // The caret is read before anything is written to the host, so it still reflects
                // where the user is typing in the quick editor.
                String currentText = s == null ? "" : s.toString();
                int selectionStart = safeSelectionStart(mQuickEditText, currentText.length());
                int selectionEnd = safeSelectionEnd(mQuickEditText, currentText.length());

                mIsSyncingText = true;
                try
                {
                    if (mAttachedEditText != null)
                    {
                        String attachedText = mAttachedEditText.getText() == null ? "" : mAttachedEditText.getText().toString();
                        if (!TextUtils.equals(attachedText, currentText))
                        {
                            mAttachedEditText.setText(currentText);
                        }

                        // Reads the host text again, since its filters or other watchers may have
                        // changed what was set. If they did, the quick editor adopts that text and
                        // its caret is clamped: for example, "abcdef" with the caret at 6 becomes
                        // "abcde" with the caret at 5.
                        attachedText = mAttachedEditText.getText() == null ? "" : mAttachedEditText.getText().toString();
                        if (!TextUtils.equals(attachedText, currentText))
                        {
                            mQuickEditText.setText(attachedText);
                            currentText = attachedText;
                            selectionStart = Math.min(selectionStart, attachedText.length());
                            selectionEnd = Math.min(selectionEnd, attachedText.length());
                            setSelectionSafely(mQuickEditText, selectionStart, selectionEnd);
                        }

                        // Mirrors the quick caret onto the host, clamped to the host's length.
                        setSelectionSafely(mAttachedEditText,
                                Math.min(selectionStart, mAttachedEditText.length()),
                                Math.min(selectionEnd, mAttachedEditText.length()));
                    }
                }
                finally
                {
                    mIsSyncingText = false;
                }

                // Runs after the flag is cleared and uses the final agreed text, including text
                // the host adjusted.
                updateSuffixHighlightState(currentText);
            }
        };
        mQuickEditText.addTextChangedListener(mQuickTextWatcher);

        mQuickEditText.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                debugState("QUICK_FOCUS", "hasFocus=" + hasFocus);
                // Gaining focus pulls text and caret from the host, and losing focus pushes the
                // caret back, so the caret position carries over between the two editors.
                if (hasFocus)
                {
                    syncFromAttachedEditText(true);
                }
                else
                {
                    syncSelectionToAttachedEditText();
                }
                if (mOnEditorFocusStateListener != null)
                {
                    mOnEditorFocusStateListener.onEditorFocusChanged(hasFocus);
                }
            }
        });

        mQuickEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The IME next action triggers the next step at once. A hardware Enter key fires
                // it only on ACTION_UP, so one press fires once, but true is returned for both
                // down and up so the whole key is consumed.
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    performNextAction();
                    return true;
                }
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                    {
                        performNextAction();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * If this editor is already hooked, only the text (not the caret) and the config are
     * refreshed, so no second watcher is added. Otherwise the old host is released before the new
     * one is hooked, and passing null simply detaches.
     */
    public void attachToEditText(EditText editText)
    {
        debugState("ATTACH_TARGET", "same=" + (mAttachedEditText == editText));
        if (mAttachedEditText == editText && mAttachedTextWatcher != null)
        {
            syncFromAttachedEditText(false);
            copyEditorConfigFromAttached();
            return;
        }

        detachFromEditText();
        mAttachedEditText = editText;
        if (mAttachedEditText == null)
        {
            return;
        }

        copyEditorConfigFromAttached();

        mAttachedTextWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (mIsSyncingText)
                {
                    return;
                }
                mIsSyncingText = true;
                try
                {
                    String text = s == null ? "" : s.toString();
                    String quickText = mQuickEditText.getText() == null ? "" : mQuickEditText.getText().toString();
                    if (!TextUtils.equals(quickText, text))
                    {
                        // The quick caret is read before setText resets it, and it falls back to
                        // the new text length when there is no selection.
                        int selectionStart = safeSelectionStart(mQuickEditText, text.length());
                        int selectionEnd = safeSelectionEnd(mQuickEditText, text.length());
                        mQuickEditText.setText(text);
                        // If the quick editor has focus, the user is working there, so its own
                        // caret is kept and clamped; otherwise the host's caret is copied.
                        if (mQuickEditText.hasFocus())
                        {
                            setSelectionSafely(mQuickEditText,
                                    Math.min(selectionStart, text.length()),
                                    Math.min(selectionEnd, text.length()));
                        }
                        else
                        {
                            int attachedSelectionStart = safeSelectionStart(mAttachedEditText, text.length());
                            int attachedSelectionEnd = safeSelectionEnd(mAttachedEditText, text.length());
                            setSelectionSafely(mQuickEditText, attachedSelectionStart, attachedSelectionEnd);
                        }
                    }
                    // Runs even when the texts already match, so the highlight follows every
                    // change in the host.
                    updateSuffixHighlightState(text);
                }
                finally
                {
                    mIsSyncingText = false;
                }
            }
        };
        mAttachedEditText.addTextChangedListener(mAttachedTextWatcher);

        syncFromAttachedEditText(false);
    }

    /**
     * Both fields are cleared even if removing the watcher throws, so the next attach starts
     * fresh.
     */
    public void detachFromEditText()
    {
        if (mAttachedEditText != null && mAttachedTextWatcher != null)
        {
            try
            {
                mAttachedEditText.removeTextChangedListener(mAttachedTextWatcher);
            }
            catch (Throwable ignored)
            {
            }
        }
        mAttachedTextWatcher = null;
        mAttachedEditText = null;
    }

    /**
     * Copies the host text into the quick editor while the flag is set, so the quick watcher does
     * not echo it back. The caret is copied only when syncSelection is true, and the highlight is
     * refreshed afterwards. Nothing happens, not even a highlight update, while either editor is
     * missing.
     */
    public void syncFromAttachedEditText(boolean syncSelection)
    {
        if (mAttachedEditText == null || mQuickEditText == null)
        {
            return;
        }

        String text = mAttachedEditText.getText() == null ? "" : mAttachedEditText.getText().toString();
        mIsSyncingText = true;
        try
        {
            String quickText = mQuickEditText.getText() == null ? "" : mQuickEditText.getText().toString();
            if (!TextUtils.equals(quickText, text))
            {
                mQuickEditText.setText(text);
            }

            if (syncSelection)
            {
                // The fallback is the text length, so the caret goes to the end when the host
                // reports no selection.
                int selectionStart = safeSelectionStart(mAttachedEditText, text.length());
                int selectionEnd = safeSelectionEnd(mAttachedEditText, text.length());
                setSelectionSafely(mQuickEditText, selectionStart, selectionEnd);
            }
        }
        finally
        {
            mIsSyncingText = false;
        }
        updateSuffixHighlightState(text);
    }

    /**
     * Copies only the caret, not the text; the fallback and the clamp both use the host's length,
     * so a quick caret at 10 against a 6-character host lands at 6.
     */
    public void syncSelectionToAttachedEditText()
    {
        if (mAttachedEditText == null || mQuickEditText == null)
        {
            return;
        }
        int selectionStart = safeSelectionStart(mQuickEditText, mAttachedEditText.length());
        int selectionEnd = safeSelectionEnd(mQuickEditText, mAttachedEditText.length());
        setSelectionSafely(mAttachedEditText, selectionStart, selectionEnd);
    }

    /**
     * Clearing focus also fires the focus listener, which syncs the caret too. Disabling focus
     * afterwards keeps touch or key navigation from giving the editor focus again until it is
     * re-enabled.
     */
    public void clearQuickEditorFocus(boolean syncBackFirst)
    {
        debugState("CLEAR_QUICK_FOCUS", "syncSelection=" + syncBackFirst);
        if (mQuickEditText == null)
        {
            return;
        }
        if (syncBackFirst)
        {
            syncSelectionToAttachedEditText();
        }
        mQuickEditText.clearFocus();
        setQuickEditorFocusEnabled(false);
    }

    /**
     * Order matters: text and caret are synced first, then focus is enabled, because requestFocus
     * on an unfocusable view returns false. Returns the requestFocus result, or false when the
     * quick editor is missing.
     */
    public boolean requestQuickEditorFocusFromAttached()
    {
        debugState("REQUEST_QUICK_FOCUS_ENTER", "");
        if (mQuickEditText == null)
        {
            return false;
        }
        syncFromAttachedEditText(true);
        setQuickEditorFocusEnabled(true);
        debugState("REQUEST_QUICK_FOCUS_BEFORE", "");
        boolean focused = mQuickEditText.requestFocus();
        debugState("REQUEST_QUICK_FOCUS_AFTER", "result=" + focused);
        return focused;
    }

    /**
     * All four flags are switched together, so a disabled quick editor can be neither focused nor
     * clicked nor long-clicked.
     */
    public void setQuickEditorFocusEnabled(boolean enabled)
    {
        debugState("SET_QUICK_FOCUS_ENABLED", "enabled=" + enabled);
        if (mQuickEditText == null)
        {
            return;
        }
        mQuickEditText.setFocusable(enabled);
        mQuickEditText.setFocusableInTouchMode(enabled);
        mQuickEditText.setClickable(enabled);
        mQuickEditText.setLongClickable(enabled);
    }

    public EditText getAttachedEditText()
    {
        return mAttachedEditText;
    }

    public EditText getQuickEditText()
    {
        return mQuickEditText;
    }

    public boolean isQuickEditorFocused()
    {
        return mQuickEditText != null && mQuickEditText.hasFocus();
    }

    public String getEmailText()
    {
        if (mQuickEditText != null && mQuickEditText.hasFocus())
        {
            return mQuickEditText.getText() == null ? "" : mQuickEditText.getText().toString().trim();
        }
        if (mAttachedEditText != null)
        {
            return mAttachedEditText.getText() == null ? "" : mAttachedEditText.getText().toString().trim();
        }
        if (mQuickEditText != null)
        {
            return mQuickEditText.getText() == null ? "" : mQuickEditText.getText().toString().trim();
        }
        return "";
    }

    public void setOnNextClickListener(OnNextClickListener listener)
    {
        mOnNextClickListener = listener;
    }

    public void setOnBeforeNextActionListener(OnBeforeNextActionListener listener)
    {
        mOnBeforeNextActionListener = listener;
    }

    public void setOnEditorFocusStateListener(OnEditorFocusStateListener listener)
    {
        mOnEditorFocusStateListener = listener;
    }

    /**
     * Empty or whitespace-only text returns false without syncing or calling any listener.
     * Otherwise the text is pushed to the host, then the before-listener (guarded) and the next
     * listener (not guarded) are called, the keyboard hide is posted, and true is returned.
     */
    public boolean performNextAction()
    {
        String emailText = getEmailText();
        if (TextUtils.isEmpty(emailText))
        {
            return false;
        }

        // Makes sure the host holds the same text and caret before the listeners run and possibly
        // read it.
        syncQuickTextToAttachedNow();

        if (mOnBeforeNextActionListener != null)
        {
            try
            {
                mOnBeforeNextActionListener.onBeforeNextAction();
            }
            catch (Throwable ignored)
            {
            }
        }
        if (mOnNextClickListener != null)
        {
            mOnNextClickListener.onNextClick(emailText);
        }
        if (mQuickEditText != null)
        {
            // Posted so it runs after the current work on the message queue, and focus is checked
            // again at that point, so the keyboard is hidden only if the quick editor still has
            // focus.
            mQuickEditText.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mQuickEditText != null && mQuickEditText.hasFocus())
                    {
                        StringUtils.hideSoftInputMethod(getContext(), mQuickEditText);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Copies quick text and caret into the host no matter which editor has focus. The flag keeps
     * the host watcher from rewriting the quick editor, and no highlight update is made here.
     */
    private void syncQuickTextToAttachedNow()
    {
        if (mQuickEditText == null || mAttachedEditText == null)
        {
            return;
        }

        Editable quickEditable = mQuickEditText.getText();
        String quickText = quickEditable == null ? "" : mQuickEditText.getText().toString();

        int selectionStart = safeSelectionStart(mQuickEditText, quickText.length());
        int selectionEnd = safeSelectionEnd(mQuickEditText, quickText.length());

        mIsSyncingText = true;
        try
        {
            String attachedText = mAttachedEditText.getText() == null ? "" : mAttachedEditText.getText().toString();
            if (!TextUtils.equals(attachedText, quickText))
            {
                mAttachedEditText.setText(quickText);
            }
            setSelectionSafely(mAttachedEditText,
                    Math.min(selectionStart, mAttachedEditText.length()),
                    Math.min(selectionEnd, mAttachedEditText.length()));
        }
        finally
        {
            mIsSyncingText = false;
        }
    }

    /**
     * Worked cases, with suffix S: "" becomes S with the caret at 0; "bob@ab" becomes "bob"+S with
     * the caret at the end; "bob" becomes "bob"+S with the caret at the end.
     */
    private void onSuffixClicked(String suffix)
    {
        if (mQuickEditText == null)
        {
            return;
        }

        String current = mQuickEditText.getText() == null ? "" : mQuickEditText.getText().toString();
        String newText;
        int selection;
        if (TextUtils.isEmpty(current))
        {
            // Cursor stays at the start so the user can type the name before the suffix.
            newText = suffix;
            selection = 0;
        }
        else if (current.contains("@"))
        {
            // Only the first '@' counts, so "a@b@c" keeps "a" before the new suffix.
            int atIndex = current.indexOf('@');
            newText = current.substring(0, atIndex) + suffix;
            selection = newText.length();
        }
        else
        {
            newText = current + suffix;
            selection = newText.length();
        }

        setQuickEditorTextInternal(newText, selection);
    }

    /**
     * Writes the same text to both editors with the flag set, so neither watcher tries to sync.
     * The caret is clamped to the host's length there, and the highlight is refreshed afterwards.
     */
    private void setQuickEditorTextInternal(String text, int selection)
    {
        if (mQuickEditText == null)
        {
            return;
        }
        mIsSyncingText = true;
        try
        {
            mQuickEditText.setText(text);
            setSelectionSafely(mQuickEditText, selection, selection);
            if (mAttachedEditText != null)
            {
                mAttachedEditText.setText(text);
                setSelectionSafely(mAttachedEditText, Math.min(selection, mAttachedEditText.length()), Math.min(selection, mAttachedEditText.length()));
            }
        }
        finally
        {
            mIsSyncingText = false;
        }
        updateSuffixHighlightState(text);
    }

    private void updateSuffixHighlightState(String text)
    {
        String currentSuffix = "";
        if (!TextUtils.isEmpty(text) && text.contains("@"))
        {
            int atIndex = text.indexOf('@');
            currentSuffix = text.substring(atIndex).toLowerCase();
        }

        for (int i = 0; i < mSuffixTextViews.size(); i++)
        {
            TextView textView = mSuffixTextViews.get(i);
            String suffix = DEFAULT_SUFFIXES[i].toLowerCase();
            boolean selected = !TextUtils.isEmpty(currentSuffix) && suffix.equals(currentSuffix);
            textView.setSelected(selected);

            if (selected)
            {
                textView.setTextColor(Color.parseColor("#2D93FF"));
                textView.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                // The unselected color is looked up by resource name through ResUtil on every
                // update.
                textView.setTextColor(getContext().getColor(ResUtil.getColorId(getContext(), "hg_sdk_ac_auth_txt_color_v2")));
                textView.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * Returns the editor's selection start, or max(0, fallback) when the editor is null, the start
     * is negative (no selection) or the call throws; a fallback of -3 gives 0.
     */
    private static int safeSelectionStart(EditText editText, int fallback)
    {
        if (editText == null)
        {
            return Math.max(0, fallback);
        }
        try
        {
            int value = editText.getSelectionStart();
            return value < 0 ? Math.max(0, fallback) : value;
        }
        catch (Throwable ignored)
        {
            return Math.max(0, fallback);
        }
    }

    /**
     * Works like safeSelectionStart but for the selection end.
     */
    private static int safeSelectionEnd(EditText editText, int fallback)
    {
        if (editText == null)
        {
            return Math.max(0, fallback);
        }
        try
        {
            int value = editText.getSelectionEnd();
            return value < 0 ? Math.max(0, fallback) : value;
        }
        catch (Throwable ignored)
        {
            return Math.max(0, fallback);
        }
    }

    /**
     * Clamps both ends to the range 0 to the length before setting them, so (8, 12) on a
     * 5-character editor becomes (5, 5); anything the call throws is ignored.
     */
    private static void setSelectionSafely(EditText editText, int selectionStart, int selectionEnd)
    {
        if (editText == null)
        {
            return;
        }
        try
        {
            int maxLen = editText.length();
            int safeStart = Math.max(0, Math.min(selectionStart, maxLen));
            int safeEnd = Math.max(0, Math.min(selectionEnd, maxLen));
            editText.setSelection(safeStart, safeEnd);
        }
        catch (Throwable ignored)
        {
        }
    }
}
