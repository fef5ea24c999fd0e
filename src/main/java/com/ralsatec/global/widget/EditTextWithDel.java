/*
 * Text field that strips spaces as the user types and shows a clear icon on the right only while
 * it has focus and text. A tap on that icon empties the field. setAlwaysHideDelete stops the icon
 * from appearing.
 */
package com.ralsatec.global.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ralsatec.global.utils.ResUtil;
import com.ralsatec.global.widget.fancybuttons.Utils;

public class EditTextWithDel extends EditText {
	

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init(context);
	}
    public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context);
	}
    public EditTextWithDel(Context context) {
		super(context);
        init(context);
	}
    
    private Drawable mImgNormal;
    private Boolean mAlwaysHideDelete = false;
    /**
     * Only ever goes from true to false, the first time the text becomes non-empty.
     */
    private Boolean mIsBuryPoint = true;
    
    @SuppressLint("UseCompatLoadingForDrawables")
	private  void init(Context ctx){
        // The clear icon is looked up by resource name rather than by a generated id.
        mImgNormal = ctx.getResources().getDrawable(ResUtil.getDrawableId(ctx,"hg_dl_del_default"), null);
        setCompoundDrawablePadding(Utils.dpToPx(ctx,2));
        this.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			    if (mIsBuryPoint && s != null && s.length() > 0) {
					mIsBuryPoint = false;
			    }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					String str = s.toString();
					if (str.contains(" ")) {
						// The replace triggers this watcher again. The second pass finds no space
						// and stops, so pasting "a b" settles as "ab".
						s.replace(0, s.length(), str.replace(" ", ""));
					}
				} catch (Throwable e) {
				}
				// Runs after stripping, so length() reflects the cleaned text.
				setDrawable();
			}
		});
        // The text is still empty at construction, so this starts with no icon.
        setDrawable();
    }
    
	private void setDrawable() {
		if (mAlwaysHideDelete) {
			setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			return;
		}
		try {
			if (length() < 1 || !hasFocus()) {
				setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			} else {
				setCompoundDrawablesWithIntrinsicBounds(null, null, mImgNormal, null);
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	public void hideDelete() {
		// One-shot: the next text change or focus gain can show the icon again unless
		// setAlwaysHideDelete(true) was called.
		setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}
	
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    	super.onFocusChanged(focused, direction, previouslyFocusedRect);
    	if (mAlwaysHideDelete) {
    		return;
    	}
    	if (!focused) {
    		setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    	} else {
    		// Gaining focus with empty text sets nothing, since losing focus already cleared the
    		// icon.
    		if(length() > 0){
    			setCompoundDrawablesWithIntrinsicBounds(null, null, mImgNormal, null);
    		}
    	}
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mAlwaysHideDelete) {
			if(mImgNormal != null){
			    switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Index 2 is the right-hand drawable, which is present only while the icon is
					// shown.
					if (getCompoundDrawables()[2] != null) {
						int x = (int) event.getX();
						int y = (int) event.getY();
						// Hit zone between the start of the total right padding, which holds the
						// icon, and the plain padding edge. With width 300, total right padding 60
						// and padding 10, x must fall between 240 and 290.
						boolean isInnerWidth = (x > (getWidth() - getTotalPaddingRight()) && (x < (getWidth() - getPaddingRight())));
						int drawableHeight = getCompoundDrawables()[2].getBounds().height();
						// Assumes the icon is centred vertically in the view.
						int drawableTop =  (getHeight() - drawableHeight)/2;
						boolean isInnerHeight = (y > drawableTop && y < (drawableTop + drawableHeight));
						if(isInnerWidth && isInnerHeight){
							// The event still goes on to super below, so the tap is also handled
							// as a normal touch.
							setText("");
						}
					}
					break;
				default:
					break;
				}
				
			}
		}
		return super.onTouchEvent(event);
	}
	
	public void setAlwaysHideDelete(Boolean value) {
		mAlwaysHideDelete = value;
	}
}
