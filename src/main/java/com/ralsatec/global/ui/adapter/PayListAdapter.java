/*
 * Lists payment channels, each with an icon, a name and a checked or unchecked mark, with divider
 * lines placed by the orientation given at construction. choose stores the tapped index and
 * redraws. getSelectItem turns that index back into a PayChannel after range checking it.
 * updatePayChannels swaps in a whole new list but does not clear the stored index, which is why
 * the index is checked against the current list each time it is read.
 */
package com.ralsatec.global.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.third.pay.PayChannel;
import com.ralsatec.global.third.pay.PayTypeHelper;
import com.ralsatec.global.utils.ResUtils;

import java.util.List;

public class PayListAdapter extends BaseAdapter {

    private final int mOrientation;
    /**
     * -1 means nothing is chosen; choose may store any value, and range checking happens only in
     * getSelect.
     */
    private int mCurPos = -1;
    private Context mContext;
    private List<PayChannel> mPayChannels;

    public PayListAdapter(Context context, List<PayChannel> payChannels, int orientation) {
        mContext = context;
        mPayChannels = payChannels;
        mOrientation = orientation;
    }

    /**
     * Returns mCurPos only when it indexes the current list, else -1; for example, mCurPos 3 with
     * three channels gives -1.
     */
    private int getSelect() {
        if (mCurPos < 0 || mPayChannels == null || mCurPos >= mPayChannels.size()) {
            return -1;
        }

        return mCurPos;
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

    public PayChannel getSelectItem() {
        int select = getSelect();
        // Null when nothing valid is chosen, so callers must handle a missing selection.
        return select != -1 ? mPayChannels.get(select) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no list getCount is 0, so this path just returns whatever view it was given.
        if (mPayChannels == null) {
            return convertView;
        }

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, ResUtils.id(mContext, R.layout.hg_sdk_layout_paylist_item), null);
            holder = new ViewHolder();
            holder.logo = convertView.findViewById(ResUtils.id(mContext, R.id.logo));
            holder.name = convertView.findViewById(ResUtils.id(mContext, R.id.name));
            holder.check = convertView.findViewById(ResUtils.id(mContext, R.id.check));
            holder.horizontalDivider = convertView.findViewById(ResUtils.id(mContext, R.id.horizontalDivider));
            holder.verticalDivider = convertView.findViewById(ResUtils.id(mContext, R.id.verticalDivider));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PayChannel payChannel = mPayChannels.get(position);
        holder.logo.setBackgroundResource(ResUtils.id(mContext, PayTypeHelper.getPayTypeIcon(payChannel.getType())));
        // Falls back to the channel type's default name when the channel has no name of its own.
        if (!TextUtils.isEmpty(payChannel.channelName)) {
            holder.name.setText(payChannel.channelName);
        } else {
            holder.name.setText(payChannel.getType().getDefName());
        }
        // In landscape the items are taken in pairs: with an even count the last two positions
        // hide the horizontal divider, with an odd count only the last one does. Example: with 4
        // channels the divider shows on 0 and 1 and is hidden on 2 and 3; with 5 channels it shows
        // on 0 to 3 and is hidden on 4.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getCount() % 2 == 0) {
                if (position < getCount() - 2) {
                    holder.horizontalDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.horizontalDivider.setVisibility(View.GONE);
                }
            } else {
                if (position < getCount() - 1) {
                    holder.horizontalDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.horizontalDivider.setVisibility(View.GONE);
                }
            }
        } else {
            // In any other orientation only the last item hides its horizontal divider.
            if (position < getCount() - 1) {
                holder.horizontalDivider.setVisibility(View.VISIBLE);
            } else {
                holder.horizontalDivider.setVisibility(View.GONE);
            }
        }

        // In landscape the vertical divider shows on even positions (0, 2, 4…) and is hidden on
        // odd ones; in any other orientation it is always hidden.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (position % 2 == 0) {
                holder.verticalDivider.setVisibility(View.VISIBLE);
            } else {
                holder.verticalDivider.setVisibility(View.GONE);
            }
        } else  {
            holder.verticalDivider.setVisibility(View.GONE);
        }

        // Compares against the raw mCurPos, so a selection outside the list simply marks no row as
        // checked.
        if (position == mCurPos) {
            holder.check.setBackgroundResource(ResUtils.id(mContext, R.drawable.hg_sdk_icon_pay_check));
        } else {
            holder.check.setBackgroundResource(ResUtils.id(mContext, R.drawable.hg_sdk_icon_pay_uncheck));
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView logo;
        public TextView name;
        public ImageView check;
        public TextView horizontalDivider;
        public TextView verticalDivider;
    }

    /**
     * Calls notifyDataSetInvalidated, not notifyDataSetChanged; mCurPos is kept and now points at
     * the same index in the new list.
     */
    public void updatePayChannels(List<PayChannel> payChannels) {
        mPayChannels = payChannels;
        notifyDataSetInvalidated();
    }
}
