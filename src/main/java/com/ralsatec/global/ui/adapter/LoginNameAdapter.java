/*
 * Backs a drop-down of saved accounts, where each row shows a login-type icon, a name, a "common
 * use" marker, the last-login time and a delete control. The adapter owns its own list, which
 * update adds to or refreshes and remove shrinks. Both end in notifyDataSetChanged so the view
 * redraws. Entries are matched by their toString text. A tap on a row's delete area passes the
 * user at that position to the OnDeleteCallback the caller has set.
 */
package com.ralsatec.global.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.oversea.Utils;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginNameAdapter extends BaseAdapter {

	private List<SdkUser> mUsers;
	private Context mContext;

	/**
	 * The elements are added to a new list, so later update and remove calls leave the caller's
	 * list untouched; users must not be null, since addAll is called on it.
	 */
	public LoginNameAdapter(Context activity,ArrayList<SdkUser> users) {
		this.mContext = activity;
		mUsers = new ArrayList<SdkUser>();
		mUsers.addAll(users);
	}

	public int getCount() {
		return mUsers.size();
	}

	public SdkUser getItem(int position) {
		return mUsers.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = View.inflate(mContext, ResUtils.id(mContext, R.layout.hg_sdk_item_login_history_popwindow), null);
			viewHolder = new ViewHolder(view);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		SdkUser temp = getItem(position);
		// A null entry keeps its row's space but hides the content, because INVISIBLE still takes
		// part in layout, unlike GONE.
		if (temp == null) {
			viewHolder.itemContent.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.itemContent.setVisibility(View.VISIBLE);
			CommonUtils.setUserTypeName(mContext, viewHolder.txtName, temp);
			CommonUtils.setUserTypeDrawable(viewHolder.imgIcon, temp.loginType);
			if (temp.isCommonUse) {
				viewHolder.txtCommon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.txtCommon.setVisibility(View.GONE);
			}
			String time = Utils.getDatePoor(mContext, temp.lastLoginTime);
			if (!TextUtils.isEmpty(time)) {
				viewHolder.txtTime.setText(mContext.getString(ResUtils.id(mContext, R.string.hg_str_last_login))+ "：" + time);
			}
			viewHolder.layoutDel.setVisibility(View.VISIBLE);
			// The user is looked up in mUsers at tap time, using the position captured when the
			// row was bound.
			viewHolder.layoutDel.setOnClickListener(v -> {
                if (onDeleteCallback != null) {
                    onDeleteCallback.onDelete(mUsers.get(position));
                }
            });
		}
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Building a holder also stores it as the view's tag, which is how getView gets it back from a
	 * recycled row.
	 */
	public class ViewHolder {
		public final View root;
		public final ImageView imgIcon;
		public final TextView txtName;
		public final TextView txtTime;
		public final TextView txtCommon;
		public final LinearLayout layoutDel;
		public final LinearLayout itemContent;

		public ViewHolder(View view) {
			Context context = view.getContext();
			imgIcon = view.findViewById(ResUtils.id(context, R.id.imgAcIcon));
			txtName = view.findViewById(ResUtils.id(context, R.id.txtName));
			txtTime = view.findViewById(ResUtils.id(context, R.id.txtTime));
			txtCommon = view.findViewById(ResUtils.id(context, R.id.txtCommon));
			layoutDel = view.findViewById(ResUtils.id(context, R.id.layout_del_account));
			itemContent = view.findViewById(ResUtils.id(context, R.id.item_content));
			root = view;
			root.setTag(this);
		}
	}

	/**
	 * For each non-null entry: an identical toString returns at once with no redraw; the same
	 * loginName, ignoring case, with the same loginType copies the password onto the stored entry
	 * and stops; if neither matches, the account is appended. Example: with "Bob" of type 2
	 * stored, updating with "bob" of type 2 and a new password changes that entry and adds
	 * nothing.
	 */
	public void update(SdkUser account) {
		for (SdkUser acc : mUsers) {
			if (acc == null) {
				continue;
			}
			if (acc.toString().equals(account.toString())) {//equals or not
				return;
			} else if (acc.loginName.equalsIgnoreCase(account.loginName) && acc.loginType == account.loginType) {//only update data
				acc.password = account.password;
				acc.loginType = account.loginType;
				// Clearing account marks it as merged, so the append below is skipped.
				account = null;
				break;

			}
		}
		if (account != null) {//add new account
			mUsers.add(account);
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first entry whose toString matches the given account; a null account
	 * returns with no redraw.
	 */
	public void remove(SdkUser account) {
		if (account == null) {
			return;
		}
		for (SdkUser user : mUsers) {
			if (user == null) {
				continue;
			}
			if (user.toString().equals(account.toString())) {
				mUsers.remove(user);
				// Breaking right after the removal stops the for-each from advancing over the
				// changed list, which would throw ConcurrentModificationException.
				break;
			}
		}

		notifyDataSetChanged();
	}

	public interface OnDeleteCallback {
		void onDelete(SdkUser account);
	}

	private OnDeleteCallback onDeleteCallback;

	public void setOnDeleteCallback(OnDeleteCallback onDeleteCallback) {
		this.onDeleteCallback = onDeleteCallback;
	}
}
