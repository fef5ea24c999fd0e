/*
 * RecyclerView holder that looks up child views of its item view by id and caches them, with typed
 * getters and chaining setters for background, click listener and text.
 */
package com.ralsatec.global.recycler;

import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

  /**
   * 存放控件
   */
  private final SparseArray<View> mViews = new SparseArray<>();

  public BaseViewHolder(View itemView) {
    super(itemView);
  }

  /**
   * 通过viewId获取控件
   *
   * @param viewId view id
   */
  private <T extends View> T findViewById(int viewId) {
    // The first lookup for an id searches the item view and caches the result; a missing id caches
    // null, so each later call searches again.
    View view = mViews.get(viewId);
    if (view == null) {
      view = itemView.findViewById(viewId);
      mViews.put(viewId, view);
    }
    // Unchecked cast: a wrong target type fails with ClassCastException where the caller assigns
    // the result, as in setText.
    return (T) view;
  }

  /**
   * Typed getters cast the cached view and throw ClassCastException if the id belongs to another
   * widget type.
   */
  public Button getButton(int viewId) {
    return (Button) getView(viewId);
  }

  public EditText getEditText(int viewId) {
    return (EditText) getView(viewId);
  }

  public ImageButton getImageButton(int viewId) {
    return (ImageButton) getView(viewId);
  }

  public ImageView getImageView(int viewId) {
    return (ImageView) getView(viewId);
  }

  public TextView getTextView(int viewId) {
    return (TextView) getView(viewId);
  }

  public View getView(int viewId) {
    return findViewById(viewId);
  }

  /**
   * 设置控件的背景
   *
   * @param resId 要设置的图片的id
   */
  public BaseViewHolder setBackground(int viewId, int resId) {
    findViewById(viewId).setBackgroundResource(resId);
    return this;
  }

  /**
   * 设置控件的点击事件
   */
  public BaseViewHolder setClickListener(int viewId, View.OnClickListener clickListener) {
    findViewById(viewId).setOnClickListener(clickListener);
    return this;
  }

  /**
   * 设置控件上的文本
   *
   * @param text 要显示的文本
   */
  public BaseViewHolder setText(int viewId, String text) {
    TextView view = findViewById(viewId);
    view.setText(text);
    return this;
  }
}
