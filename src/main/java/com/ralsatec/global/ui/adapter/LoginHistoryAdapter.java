/*
 * Feeds a list view with one row per stored SdkUser, showing its login-type icon, its display name
 * and "UID：" followed by its id. getView inflates a row layout once and reuses it through a
 * ViewHolder kept in the view's tag, then fills that holder from the user at the given position. A
 * delete icon is shown only for users whose showDeleteImg flag is set. A tap on that icon hands
 * the user to the callback given through setOnDeleteCallback.
 */
package com.ralsatec.global.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ResUtils;

import java.util.List;

public class LoginHistoryAdapter extends BaseAdapter {
    private final Context ctx;
    /**
     * The list is kept exactly as passed in rather than copied here, so edits the caller makes to
     * it appear once the list view is told to redraw.
     */
    private final List<SdkUser> mUsers;
    private final boolean isSwitchDialog ;

    /**
     * Typed with LoginNameAdapter's callback interface, so one listener type works for both
     * adapters; while it is null, delete taps do nothing.
     */
    private LoginNameAdapter.OnDeleteCallback onDeleteCallback;

    public LoginHistoryAdapter(Context ctx, List<SdkUser> mUsers, boolean isSwitchDialog) {
        this.ctx = ctx;
        this.mUsers = mUsers;
        this.isSwitchDialog = isSwitchDialog;
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public View getView(int position,  View view, ViewGroup parent) {

        ViewHolder holder ;
        // A null view means there is no recycled row, so a new one is inflated and its holder is
        // stored as the tag, letting later calls skip the findViewById lookups.
        if (view == null) {
	        holder = new ViewHolder();
	        view= View.inflate(ctx, ResUtils.id(ctx, R.layout.hg_sdk_dialog_login_history_new_item), null);
            holder.img_login = (ImageView) view.findViewById(ResUtils.id(ctx, R.id.img_login));
            holder.img_delete = (ImageView) view.findViewById(ResUtils.id(ctx, R.id.img_delete));
            holder.txt_name = (TextView) view.findViewById(ResUtils.id(ctx, R.id.txt_name));
            holder.txt_id = (TextView) view.findViewById(ResUtils.id(ctx, R.id.txt_id));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Captured by the click listener below, so each tap reports the user that was bound when
        // the listener was set.
        final SdkUser user = mUsers.get(position);
        CommonUtils.setUserTypeDrawable(holder.img_login, user.loginType);
        CommonUtils.setUserTypeName(ctx, holder.txt_name, user);
        holder.txt_id.setText("UID："+user.sdkUserId);
        // The delete icon is bound only for flagged users; others get it removed from layout with
        // GONE, so it takes no space.
        if(user.showDeleteImg){
            holder.img_delete.setVisibility(View.VISIBLE);
            holder.img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteCallback != null) {
                        onDeleteCallback.onDelete(user);
                    }
                }
            });
        }else{
            holder.img_delete.setVisibility(View.GONE);
        }
        return view;
    }

    public void setOnDeleteCallback(LoginNameAdapter.OnDeleteCallback onDeleteCallback) {
        this.onDeleteCallback = onDeleteCallback;
    }

    @Override
    public SdkUser getItem(int i) {
        return mUsers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so an item's id changes whenever entries before it are added or
        // removed.
        return i;
    }
    public static class ViewHolder{
        private ImageView img_login;
        private ImageView img_delete;
        private TextView txt_name;
        private TextView txt_id;
    }
    public interface OnDeleteCallback {
        void onDelete(SdkUser user);
    }
}
