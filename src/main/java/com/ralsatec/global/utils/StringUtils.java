/*
 * Text helpers for the SDK's forms: email password rules, showing and hiding the soft keyboard, a
 * login time formatter, and clickable agreement texts. The link helpers end in
 * setProtocolLinkClick, which parses the text as HTML and puts a ClickableSpan on each HTML anchor
 * or, when there are none, on each bracketed segment paired with a list of URLs. A tap hands the
 * URLSpan to an OnLinkClickListener; setEmailLinkClick uses this to open the tapped URL in
 * ProtocolsDialog.
 */
package com.ralsatec.global.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralsatec.global.ui.dialog.ProtocolDialog;
import com.ralsatec.global.ui.dialog.ProtocolsDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text checks (email passwords), soft keyboard and agreement-link helpers.
 */
public class StringUtils {

    /** Called when a link inside an agreement text is tapped. */
    public interface OnLinkClickListener {
        /**
         * Receives the URLSpan of the tapped link, which holds the URL from the anchor or from the
         * list given to setProtocolLinkClick.
         */
        void onClick(View widget, URLSpan urlSpan);
    }

    /** A text segment in these brackets is a link when the text carries no HTML anchors. */
    private static final Pattern BRACKETED = Pattern.compile("《[^》]*》|\\[[^\\]]*\\]|「[^」]*」");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Email password: 8 to 20 printable ASCII characters without spaces.
     */
    public static boolean emailPwdRegFull(String pwd) {
        // The range 0x21-0x7E is printable ASCII without the space, so "abc 12345" fails while
        // "abc12345" (8 characters) passes.
        return pwd != null && pwd.matches("[\\x21-\\x7E]{8,20}");
    }

    /**
     * At least two kinds among letters, digits and symbols.
     */
    public static boolean emailPwdRegGreatThan2Type(String pwd) {
        if (pwd == null) {
            return false;
        }
        int kinds = 0;
        // matches needs the whole string to match, hence the .* on both sides. The symbol class
        // covers all printable ASCII other than letters and digits, so "abcdefgh" counts one kind
        // and fails, while "abcd1234" counts two and passes.
        if (pwd.matches(".*[A-Za-z].*")) kinds++;
        if (pwd.matches(".*[0-9].*")) kinds++;
        if (pwd.matches(".*[\\x21-\\x2F\\x3A-\\x40\\x5B-\\x60\\x7B-\\x7E].*")) kinds++;
        return kinds >= 2;
    }

    /**
     * A password the email account server accepts: both rules above.
     */
    public static boolean isEmailPwd(String pwd) {
        return emailPwdRegFull(pwd) && emailPwdRegGreatThan2Type(pwd);
    }

    public static void hideSoftInputMethod(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInputMethod(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // showSoftInput acts only on a focused view, so focus is requested first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * "yyyy-MM-dd HH:mm"; a value below 10^12 is taken as seconds, otherwise as milliseconds.
     */
    public static String loginTimeFormat(long timestamp) {
        // Example: 1700000000 is below 10^12, so it is read as seconds and becomes 1700000000000
        // ms; 1700000000000 is used as it is. The text uses the device's default locale and time
        // zone.
        long millis = timestamp < 1000000000000L ? timestamp * 1000L : timestamp;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Underlines the text; a tap opens the user agreement.
     */
    public static void setLinkClick(final Context context, TextView textView) {
        if (textView == null) {
            return;
        }
        // Adds the underline flag to the paint's existing flags instead of replacing them.
        textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(v -> {
            // Only an Activity can host the dialog; with any other context, a tap does nothing.
            if (context instanceof Activity) {
                DialogStack.startDialog((Activity) context, ProtocolDialog.class, DialogStack.createParams()
                        .putNew("key_overlay", true).putNew("protocol_type", ProtocolDialog.TYPE_USER_AGREEMENT));
            }
        });
    }

    /**
     * Links in the email agreement text: the first link opens the user agreement, the second the
     * privacy policy (HTML anchors keep their own URL).
     */
    public static void setEmailLinkClick(final Context context, TextView textView) {
        if (textView == null) {
            return;
        }
        // The text is read back as a plain string and parsed again as HTML, so any spans already
        // on the view are lost.
        String text = textView.getText() == null ? "" : textView.getText().toString();
        // Order matters: the first bracketed segment gets the user agreement URL and the second
        // gets the privacy policy URL.
        List<String> urls = Arrays.asList(ProtocolDialog.getProtocolUrl(ProtocolDialog.TYPE_USER_AGREEMENT),
                ProtocolDialog.getProtocolUrl(ProtocolDialog.TYPE_PRIVACY));
        setProtocolLinkClick(context, textView, text, urls, (widget, urlSpan) -> {
            if (context instanceof Activity) {
                DialogStack.startDialog((Activity) context, ProtocolsDialog.class,
                        DialogStack.createParams().putNew("protocol_url", urlSpan.getURL()));
            }
        });
    }

    public static void setProtocolLinkClick(Context context, TextView textView, String text, String[] agrUrls,
                                            OnLinkClickListener listener) {
        // A null array stays null, which turns off bracket linking.
        setProtocolLinkClick(context, textView, text, agrUrls == null ? null : Arrays.asList(agrUrls), listener);
    }

    /**
     * Shows text (HTML allowed) with clickable links. HTML anchors are used as they are; without
     * anchors, the bracketed segments (《…》, […], 「…」) are linked in order to agrUrls.
     */
    public static void setProtocolLinkClick(Context context, TextView textView, String text, List<String> agrUrls,
                                            final OnLinkClickListener listener) {
        if (textView == null) {
            return;
        }
        if (text == null) {
            text = "";
        }
        // FROM_HTML_MODE_LEGACY on API 24+ gives the same parsing that the one-argument fromHtml
        // does on older versions.
        Spanned spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(text);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);
        URLSpan[] anchors = ssb.getSpans(0, ssb.length(), URLSpan.class);
        List<URLSpan> links = new ArrayList<>();
        List<int[]> ranges = new ArrayList<>();
        // When the text has any anchor, agrUrls is ignored entirely.
        if (anchors.length > 0) {
            for (URLSpan span : anchors) {
                // The range is read before removeSpan, because a removed span no longer has a
                // start or end. Removing the URLSpan also keeps its own default click from firing
                // next to the ClickableSpan.
                ranges.add(new int[]{ssb.getSpanStart(span), ssb.getSpanEnd(span)});
                links.add(span);
                ssb.removeSpan(span);
            }
        } else if (agrUrls != null) {
            // Matching runs on the text after HTML parsing, so match offsets are offsets in ssb;
            // the brackets themselves fall inside the linked range.
            Matcher m = BRACKETED.matcher(ssb.toString());
            int i = 0;
            while (m.find() && i < agrUrls.size()) {
                String url = agrUrls.get(i++);
                // An empty URL still uses up its bracketed segment, which then stays plain. For
                // "《A》 and 《B》" with URLs ["", u], only 《B》 is linked, and segments beyond the
                // list's size stay plain.
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                ranges.add(new int[]{m.start(), m.end()});
                links.add(new URLSpan(url));
            }
        }
        // links and ranges are filled together, so index i pairs each URL with its own range.
        for (int i = 0; i < links.size(); i++) {
            final URLSpan urlSpan = links.get(i);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // With a null listener, the links are still drawn underlined but a tap does
                    // nothing.
                    if (listener != null) {
                        listener.onClick(widget, urlSpan);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            }, ranges.get(i)[0], ranges.get(i)[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(ssb);
        // The transparent highlight hides the selection color on tap; LinkMovementMethod is what
        // lets the ClickableSpans receive taps.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
