/*
 * Custom view of three NumberPicker wheels for year, month and day, inflated from a layout and
 * styled from XML attributes. setDate loads the wheels, and updateRanges then shortens the month
 * and day ranges to fit the chosen year, the month's length and the max date. Each wheel change
 * runs updateRanges again and reports the possibly clamped date to the listener. setMaxDate
 * reapplies the current date so that it is clamped to the new cap.
 */
package com.ralsatec.global.widget.datapicker.date;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.ralsatec.global.R;
import com.ralsatec.global.utils.ResUtils;

import java.util.Calendar;

/**
 * Year, month and day wheels (layout hg_sdk_layout_date_picker, three NumberPickers). Months and
 * days are 1-based. The ranges follow the chosen year and month and never pass the max date; each
 * change is reported to the OnDateSelectedListener.
 */
public class DatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

    private static final int START_YEAR = 1900;

    private NumberPicker mYearPicker;
    private NumberPicker mMonthPicker;
    private NumberPicker mDayPicker;
    /**
     * Long.MAX_VALUE means no max date has been set; getMaxCalendar checks for this exact value.
     */
    private long mMaxDate = Long.MAX_VALUE;
    private OnDateSelectedListener mOnDateSelectedListener;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        View.inflate(context, ResUtils.id(context, R.layout.hg_sdk_layout_date_picker), this);
        mYearPicker = findViewById(ResUtils.id(context, R.id.yearPicker_layout_date));
        mMonthPicker = findViewById(ResUtils.id(context, R.id.monthPicker_layout_date));
        mDayPicker = findViewById(ResUtils.id(context, R.id.dayPicker_layout_date));
        initAttrs(context, attrs);
        for (NumberPicker picker : new NumberPicker[]{mYearPicker, mMonthPicker, mDayPicker}) {
            // Keeps the wheels' inner edit fields from taking focus, so values change only by
            // scrolling and the keyboard does not open.
            picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            picker.setOnValueChangedListener(this);
        }
        Calendar now = Calendar.getInstance();
        // Runs while mMaxDate is still unset, so the starting date is today, capped only by the
        // default limit.
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // ResUtils.id returns each id unchanged, so this array holds the styleable's own attribute
        // ids in the same order, and the index constants read below still apply to it.
        int[] styleable = new int[R.styleable.Hg_data_DatePicker.length];
        for (int i = 0; i < styleable.length; i++) {
            styleable[i] = ResUtils.id(context, R.styleable.Hg_data_DatePicker[i]);
        }
        TypedArray a = context.obtainStyledAttributes(attrs, styleable);
        boolean cyclic = a.getBoolean(R.styleable.Hg_data_DatePicker_hg_data_wheelCyclic, false);
        int textColor = a.getColor(R.styleable.Hg_data_DatePicker_hg_data_itemTextColor, 0);
        // The selected color defaults to the item color, and 0 counts as unset. A size of 0
        // (neither size attribute given) leaves the wheels at their own size.
        int selectedTextColor = a.getColor(R.styleable.Hg_data_DatePicker_hg_data_selectedTextColor, textColor);
        float textSize = a.getDimension(R.styleable.Hg_data_DatePicker_hg_data_selectedTextSize,
                a.getDimension(R.styleable.Hg_data_DatePicker_hg_data_itemTextSize, 0));
        a.recycle();
        for (NumberPicker picker : new NumberPicker[]{mYearPicker, mMonthPicker, mDayPicker}) {
            picker.setWrapSelectorWheel(cyclic);
            // NumberPicker.setTextColor and setTextSize exist only from API 29, so on older
            // versions only the cyclic setting applies.
            if (Build.VERSION.SDK_INT >= 29) {
                if (selectedTextColor != 0) {
                    picker.setTextColor(selectedTextColor);
                }
                if (textSize > 0) {
                    picker.setTextSize(textSize);
                }
            }
        }
    }

    /**
     * @param month 1-12
     */
    public void setDate(int year, int month, int day) {
        Calendar max = getMaxCalendar();
        int maxYear = max.get(Calendar.YEAR);
        // The year range is set before setValue so that a year within 1900..max is kept;
        // NumberPicker clamps a value outside its range.
        mYearPicker.setMinValue(START_YEAR);
        mYearPicker.setMaxValue(Math.max(START_YEAR, maxYear));
        mYearPicker.setValue(year);
        mMonthPicker.setMinValue(1);
        mMonthPicker.setMaxValue(12);
        mMonthPicker.setValue(month);
        // The day is first set against a wide 1..31 range; updateRanges then narrows the range,
        // and NumberPicker clamps the day to the new maximum.
        mDayPicker.setMinValue(1);
        mDayPicker.setMaxValue(31);
        mDayPicker.setValue(day);
        updateRanges();
    }

    public void setMaxDate(long maxDate) {
        mMaxDate = maxDate;
        setDate(getYear(), getMonth(), getDay());
    }

    public int getYear() {
        return mYearPicker.getValue();
    }

    public int getMonth() {
        return mMonthPicker.getValue();
    }

    public int getDay() {
        return mDayPicker.getValue();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mOnDateSelectedListener = listener;
    }

    private Calendar getMaxCalendar() {
        Calendar max = Calendar.getInstance();
        if (mMaxDate != Long.MAX_VALUE) {
            max.setTimeInMillis(mMaxDate);
        } else {
            // With no max date, the cap is the current month and day in the year 2100.
            max.set(Calendar.YEAR, 2100);
        }
        return max;
    }

    /**
     * Caps the month and day wheels by the chosen year and month and by the max date.
     */
    private void updateRanges() {
        Calendar max = getMaxCalendar();
        int year = getYear();
        // In the max date's year, the month wheel ends at the max date's month (Calendar months
        // are 0-based, hence +1); earlier years keep all 12 months.
        int maxMonth = year >= max.get(Calendar.YEAR) ? max.get(Calendar.MONTH) + 1 : 12;
        mMonthPicker.setMaxValue(maxMonth);
        Calendar c = Calendar.getInstance();
        c.clear();
        // getMonth is read after the month maximum is set, so it is already clamped. Calendar
        // months are 0-based, hence -1, and clear() drops the time of day. February gives 28 in a
        // common year and 29 in a leap year.
        c.set(year, getMonth() - 1, 1);
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // In the max date's own month, the day wheel also stops at the max date's day; a max on
        // day 15 of a 31-day month caps the day at 15.
        if (year >= max.get(Calendar.YEAR) && getMonth() >= max.get(Calendar.MONTH) + 1) {
            maxDay = Math.min(maxDay, max.get(Calendar.DAY_OF_MONTH));
        }
        mDayPicker.setMaxValue(maxDay);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Ranges are updated before reporting, so the listener gets values that are already
        // clamped; moving from day 31 to month 2 reports day 28 or 29.
        updateRanges();
        if (mOnDateSelectedListener != null) {
            mOnDateSelectedListener.onDateSelected(getYear(), getMonth(), getDay());
        }
    }

    /**
     * Called after every wheel change with the year, the 1-based month and the day.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }
}
