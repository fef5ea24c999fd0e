/*
 * Lists the devices recorded as logged in, newest first, with optional check boxes for picking
 * several at once. updateData sorts and replaces the rows, and showCheckbox shows or hides the
 * boxes. Each item's checked flag holds the selection: selectedDevices reads it, and deleteRefresh
 * drops the checked items. Binding also compares each item's device id with this device's id to
 * mark the current device.
 */
package com.ralsatec.global.ui.dialog.newui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralsatec.global.bean.AccountCenterLoginDevices;
import com.ralsatec.global.utils.ResUtil;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.fancybuttons.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DeviceManagerItemAdapter extends BaseAdapter {
    /**
     * A single holder field is reassigned on every getView call instead of being a local, so it
     * only points at the row being bound at that moment.
     */
    ViewHolder holder = null;
    private Context context;
    private List<AccountCenterLoginDevices.LoginDeviceItem> mList;

    private boolean showCheckBox;

    public DeviceManagerItemAdapter(Context context) {
        this.context = context;
        mList = new ArrayList<>();
    }

    private String buildIpText(AccountCenterLoginDevices.LoginDeviceItem item) {
        String ip = item.ip;
        int dot = ip.lastIndexOf(".");
        if (dot < 0) {
            return item.regionCode + "(***)";
        }
        String ipPre = ip.substring(0, dot);
        return item.regionCode + "(" + ipPre + ".***)";
    }

    /**
     * Keeps the unchecked items in their current order. updateData then re-sorts them and
     * refreshes the list.
     */
    public void deleteRefresh() {
        List<AccountCenterLoginDevices.LoginDeviceItem> tmp = new ArrayList<>();
        for (AccountCenterLoginDevices.LoginDeviceItem item : mList) {
            if (item.checked) {
                continue;
            }
            tmp.add(item);
        }
        updateData(tmp);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows are removed or re-sorted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "hg_sdk_adapter_account_center_devices_item"), parent, false);
            holder.cb = convertView.findViewById(ResUtil.getId(context, "cb_ac_di"));
            holder.tvCurLogin = convertView.findViewById(ResUtil.getId(context, "tv_ac_di"));
            holder.tvModel = convertView.findViewById(ResUtil.getId(context, "tv_ac_di_model"));
            holder.tvOS = convertView.findViewById(ResUtil.getId(context, "tv_ac_di_os"));
            holder.tvTime = convertView.findViewById(ResUtil.getId(context, "tv_ac_di_time"));
            holder.tvIp = convertView.findViewById(ResUtil.getId(context, "tv_ac_di_ip"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AccountCenterLoginDevices.LoginDeviceItem device = mList.get(position);
        holder.tvModel.setText(TextUtils.isEmpty(device.model) ? context.getString(ResUtil.getStringId(context, "hg_sdk_dm_unknown_txt")) :
                device.model);

        // The UNKNOWN platform shows the same localized unknown text as a missing model; any other
        // platform shows its getPlat value.
        String plat = device.platType == AccountCenterLoginDevices.LoginDeviceItem.PlatType.UNKNOWN ?
                context.getString(ResUtil.getStringId(context, "hg_sdk_dm_unknown_txt")) :
                device.platType.getPlat();
        holder.tvOS.setText(plat);
        holder.tvTime.setText(StringUtils.loginTimeFormat(device.timestamp));
        holder.tvIp.setText(buildIpText(device));

        // isCurLoginDevice is written back into the item on every bind, so it reflects the last
        // time that row was drawn.
        String curDeviceId = Utils.getDeviceID(this.context);
        device.isCurLoginDevice = TextUtils.equals(device.deviceId, curDeviceId);
        holder.tvCurLogin.setVisibility(device.isCurLoginDevice ? View.VISIBLE : View.GONE);
        holder.cb.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        if (showCheckBox) {
            // The position goes in the box's tag so the listener can find which item to update.
            // The old listener is cleared before setChecked, so restoring a recycled box's state
            // does not fire a listener left from another row and overwrite that item's flag.
            holder.cb.setTag(position);
            holder.cb.setOnCheckedChangeListener(null);
            holder.cb.setChecked(device.checked);
            holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int index = (int) buttonView.getTag();
                    mList.get(index).checked = isChecked;
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    /**
     * Builds a new list of the checked items in display order; it is empty when nothing is
     * checked.
     */
    public List<AccountCenterLoginDevices.LoginDeviceItem> selectedDevices() {
        List<AccountCenterLoginDevices.LoginDeviceItem> items = new ArrayList<>();
        for (AccountCenterLoginDevices.LoginDeviceItem item : mList) {
            if (item.checked) {
                items.add(item);
            }
        }
        return items;
    }

    public void showCheckbox(boolean isVisible) {
        showCheckBox = isVisible;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored and leaves the current rows in place. The caller's list is sorted in
     * place, so the caller sees the new order, and its items are then copied into mList.
     */
    public void updateData(List<AccountCenterLoginDevices.LoginDeviceItem> dataList) {
        if (dataList == null) {
            return;
        }
        dataList.sort(new Comparator<AccountCenterLoginDevices.LoginDeviceItem>() {
            @Override
            public int compare(AccountCenterLoginDevices.LoginDeviceItem o1, AccountCenterLoginDevices.LoginDeviceItem o2) {
                // Sorts by timestamp, newest first. Only the sign of the long difference is
                // returned, since the comparator must return an int. For example, if o2 is newer
                // then diff is greater than 0 and the result is 1, so o1 is placed after o2.
                long diff = o2.timestamp - o1.timestamp;
                if (diff > 0) {
                    return 1;
                } else if (diff == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        mList.clear();
        mList.addAll(dataList);
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        CheckBox cb;
        TextView tvCurLogin;
        TextView tvModel;
        TextView tvOS;
        TextView tvTime;
        TextView tvIp;
    }
}
