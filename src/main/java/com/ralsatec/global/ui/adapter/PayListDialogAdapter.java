/*
 * Lists payment channels as rounded boxes that show the channel name, drawing the chosen one in a
 * different text and border color. choose stores an index and redraws. getView compares each
 * position with that index to pick the colors, and sets the border through the RoundLinearLayout's
 * delegate. updatePayChannels swaps in a new list and leaves the stored index as it is.
 */
package com.ralsatec.global.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.third.pay.PayChannel;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.widget.roundview.RoundLinearLayout;
import com.ralsatec.global.widget.roundview.RoundViewDelegate;

import java.util.List;

public class PayListDialogAdapter extends BaseAdapter {

    private final int mOrientation;
    /**
     * -1 means no choice; choose does no range check, so an index outside the list just highlights
     * nothing.
     */
    private int mCurPos = -1;
    private Context mContext;
    private List<PayChannel> mPayChannels;

    public PayListDialogAdapter(Context context, List<PayChannel> payChannels, int orientation) {
        mContext = context;
        mPayChannels = payChannels;
        mOrientation = orientation;
    }

    public void choose(int pos) {
        this.mCurPos = pos;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPayChannels == null ? 0 : mPayChannels.size();
    }

    @Override
    public Object getItem(int position) {
        if (mPayChannels == null || position < 0 || position >= mPayChannels.size()) {
            return null;
        }

        return mPayChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mPayChannels == null) {
            return convertView;
        }

        ViewHolder holder;
        // Inflates only when there is no recycled row, keeping the holder in the view's tag for
        // later calls.
        if (convertView == null) {
            convertView = View.inflate(mContext, ResUtils.id(mContext, R.layout.hg_sdk_layout_paylist_dialog_item), null);
            holder = new ViewHolder();
            holder.root = convertView.findViewById(ResUtils.id(mContext, R.id.root));
            holder.name = convertView.findViewById(ResUtils.id(mContext, R.id.name));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The name comes only from channelName, with no fallback to the channel type's default
        // name.
        PayChannel payChannel = (PayChannel) getItem(position);
        holder.name.setText(payChannel.channelName);
        // The border color is set on the delegate, which draws the rounded outline of the root
        // layout.
        RoundViewDelegate delegate = holder.root.getDelegate();
        // On the selected row the text and the border share one color; on other rows the text and
        // border each get their own color.
        if (position == mCurPos) {
            holder.name.setTextColor(Color.parseColor("#fff33a48"));
            delegate.setStrokeColor(Color.parseColor("#fff33a48"));
        } else {
            holder.name.setTextColor(Color.parseColor("#ff393d40"));
            delegate.setStrokeColor(Color.parseColor("#ffe3e3e3"));
        }

        return convertView;
    }

    class ViewHolder {
        public RoundLinearLayout root;
        public TextView name;
    }

    /**
     * notifyDataSetInvalidated makes the list rebuild its rows; mCurPos is kept and applies to the
     * same index in the new list.
     */
    public void updatePayChannels(List<PayChannel> payChannels) {
        mPayChannels = payChannels;
        notifyDataSetInvalidated();
    }
}
