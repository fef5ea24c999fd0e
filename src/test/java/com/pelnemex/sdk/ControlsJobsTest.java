/*
 * Builds the platform SDK's input controls against a set-up Activity under Robolectric and checks
 * their behaviour. The password controls are checked for cutting input to their length and for
 * reporting completion, match and mismatch through listeners that append to one shared list. The
 * edit controls are given a real size by an explicit measure and layout pass; the test then checks
 * that the caret sits at the end of the text and that taps reach the clear icon.
 */
package com.pelnemex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnemex.sdk.control.KeepEditText;
import com.pelnemex.sdk.control.PasswordEditText;
import com.pelnemex.sdk.control.ResettableEditText;
import com.pelnemex.sdk.widget.PasswordInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform SDK's password and edit controls, in an activity's window.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsJobsTest {

    @Test
    public void passwordControlsStopAtTheirLengthAndCompare() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        // The maxCount attribute, set to 4, limits the view to four characters.
        PasswordInputView input = new PasswordInputView(host,
                Robolectric.buildAttributeSet().addAttribute(R.attr.maxCount, "4").build());
        input.setComparePassword(new PasswordInputView.OnPasswordCompareListener() {
            @Override
            public void onPasswordMatched(String password) {
                heard.add("matched " + password);
            }

            @Override
            public void onPasswordMismatched(String comparePsd, String inputPsd) {
                heard.add("mismatched " + comparePsd + " " + inputPsd);
            }

            @Override
            public void onInputComplete(String inputPsd) {
                heard.add("complete " + inputPsd);
            }
        });
        // "123456" is cut to "1234". With no compare password set yet, this first fill only
        // produces "complete 1234".
        input.setText("123456");
        assertEquals("1234", input.getPasswordString());
        input.setComparePassword("1234");
        // Trace: compare password "1234" plus input "1234" gives "matched 1234". The later "9999"
        // against "1234" gives "mismatched 9999 1234".
        input.setText("1234");
        input.setComparePassword("9999");
        input.setText("1234");
        assertEquals(List.of("complete 1234", "matched 1234", "mismatched 9999 1234"), heard);

        PasswordEditText pin = new PasswordEditText(host);
        pin.setPasswordLength(4);
        pin.setOnFinishListener(() -> heard.add("finished " + pin.getText()));
        // "123" is one short of the length of 4, so the finish listener fires only after append
        // adds "4". The list size of 4 proves that it fired once.
        pin.setText("123");
        pin.append("4");
        assertEquals("finished 1234", heard.get(heard.size() - 1));
        assertEquals(4, heard.size());
    }

    @Test
    public void editControlsKeepTheCaretAtTheEndAndClearThroughTheirIcon() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(host);
        // A null AttributeSet builds each control with its defaults.
        KeepEditText keep = new KeepEditText(host, null);
        ResettableEditText reset = new ResettableEditText(host, null);
        root.addView(keep, new LinearLayout.LayoutParams(600, 120));
        root.addView(reset, new LinearLayout.LayoutParams(600, 120));
        host.setContentView(root);
        // The explicit measure and layout give both fields their 600 by 120 size in this pass, so
        // the tap coordinates below land in known places.
        root.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 600, 240);

        keep.setText("hello");
        // 5 is the length of "hello", so the caret ends up after the last character.
        assertEquals(5, keep.getSelectionStart());

        // Index 2 of getCompoundDrawables is the right-hand drawable; it is absent while the field
        // is empty.
        assertNull(reset.getCompoundDrawables()[2]);
        reset.setText("player@example.com");
        assertNotNull("clear icon shown", reset.getCompoundDrawables()[2]);
        // a tap beside the icon edits the text; a tap on the icon empties the field
        tap(reset, 10, 60);
        assertEquals("player@example.com", reset.getText().toString());
        // The x value lies 5 pixels inside the right padding, where the icon is drawn. For
        // example, a right padding of 40 gives x = 555.
        tap(reset, 600 - reset.getPaddingRight() - 5, 60);
        assertEquals("", reset.getText().toString());
        assertNull("clear icon hidden", reset.getCompoundDrawables()[2]);
    }

    /**
     * Sends a down event and an up event at the same point, 50 ms apart, straight to the view,
     * then recycles both events.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
