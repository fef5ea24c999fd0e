/*
 * Shows the accounts found for a lookup as list rows, one of which is selected at a time.
 * updateFindInfos loads the rows. A tap on a row calls choose, which stores its position in
 * mCurPos and redraws so that only that row's check box is ticked. getSelectedCacheInfo then hands
 * back the chosen entry. Row views are reused through a ViewHolder stored in each view's tag, so
 * child lookups happen once per inflated view.
 */
package com.ralsatec.global.ui.dialog.newui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.ui.dialog.newui.domain.FindAccountData;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountCenterFindAdapter extends BaseAdapter {
    private final List<FindAccountData> mFindAccountDataList;
    private Context mContext;
    /**
     * Index of the selected row. It starts at 0, so the first row counts as chosen as soon as data
     * is loaded, even before any tap.
     */
    private int mCurPos = 0;

    public AccountCenterFindAdapter(Context context) {
        mContext = context;
        mFindAccountDataList = new ArrayList<>();
    }

    /**
     * The position is not range-checked here, and the whole list is redrawn so the old and new
     * rows both update their check boxes.
     */
    public void choose(int pos) {
        mCurPos = pos;
        this.notifyDataSetChanged();
    }

    /**
     * Reads straight from the list, so a position outside the loaded rows makes ArrayList.get
     * throw.
     */
    public FindAccountData getCacheInfo(int pos) {
        return mFindAccountDataList.get(pos);
    }

    @Override
    public int getCount() {
        return mFindAccountDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFindAccountDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across updateFindInfos calls.
        return position;
    }

    /**
     * Returns null only when the list is empty. If mCurPos is past the end, get throws
     * IndexOutOfBoundsException.
     */
    public FindAccountData getSelectedCacheInfo() {
        if (!mFindAccountDataList.isEmpty()) {
            return mFindAccountDataList.get(mCurPos);
        }
        return null;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and view lookups run only when there is no recycled view to reuse; a recycled
        // view brings its holder back through the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, ResUtil.getLayoutId(mContext, "hg_sdk_dialog_account_center_find_item"),
                    null);
            holder = new ViewHolder();
            holder.item_name = convertView.findViewById(ResUtil.getId(mContext, "find_item_name"));
            holder.checkBox = convertView.findViewById(ResUtil.getId(mContext, "find_item_cb"));
            holder.item_role = convertView.findViewById(ResUtil.getId(mContext, "find_item_role"));
            holder.item_time = convertView.findViewById(ResUtil.getId(mContext, "find_item_login_time"));
            holder.item_icon = convertView.findViewById(ResUtil.getId(mContext, "item_icon"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener is set again on every bind because a recycled view may still hold a
        // listener for a different position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(position);
            }
        });

        FindAccountData cacheInfoData = mFindAccountDataList.get(position);

        CommonUtils.setUserTypeDrawable(holder.item_icon, cacheInfoData.getUserType());

        // Tourist rows show a localized label followed by the nickname. Other rows fall back to
        // the suid when the nickname is empty; for example, nickname "" and suid "8812" shows
        // "8812".
        if (cacheInfoData.getUserType() == ThirdChannel.TOURIST.getValueInt()) {
            holder.item_name.setText(ResUtil.getString(mContext, "hg_str_tourist") + cacheInfoData.getNickName());
        } else {
            holder.item_name.setText(
                    TextUtils.isEmpty(cacheInfoData.getNickName()) ? cacheInfoData.getSuid() :
                            cacheInfoData.getNickName());
        }
        holder.item_role.setText(ResUtil.getString(mContext, "hg_sdk_account_center_recover_item_role") + cacheInfoData.getRoleName());

        holder.item_time.setText(ResUtil.getString(mContext, "hg_sdk_account_center_recover_item_login_time") + cacheInfoData.getLastLoginTime());

        // The check box only mirrors mCurPos and has no listener of its own; selection changes
        // come from the row click.
        holder.checkBox.setChecked(position == mCurPos);
        return convertView;
    }

    /**
     * The list is copied into the adapter's own list, so later changes to the caller's list are
     * not seen. mCurPos is kept unless it is past the end of the new list, then it goes back to 0.
     */
    public void updateFindInfos(List<FindAccountData> lists) {
        mFindAccountDataList.clear();
        mFindAccountDataList.addAll(lists);
        if (mCurPos >= mFindAccountDataList.size()) {
            mCurPos = 0;
        }
        // This invalidates the data set rather than calling notifyDataSetChanged, because the
        // whole list was replaced.
        this.notifyDataSetInvalidated();
    }

    public static class ViewHolder {
        public ImageView item_icon;
        public TextView item_name;
        public TextView item_role;
        public TextView item_time;
        public CheckBox checkBox;
    }
}
