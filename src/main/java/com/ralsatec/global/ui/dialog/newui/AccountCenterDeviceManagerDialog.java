/*
 * Shows the current account's login devices in a list and lets the user delete several of them at
 * once. The device list arrives in initData under "device_data", along with a "from_page" value,
 * and initView loads it into the adapter and wires the manage toggle and the back button. The
 * manage text toggles between browse and delete mode. In delete mode, a press with rows selected
 * opens a confirmation, then posts the joined ids and an access token to the delete endpoint. On
 * success the adapter drops the deleted rows and the mode switches back. If the current device was
 * among them, the session is ended in a way chosen by "from_page" and every dialog is closed.
 */
package com.ralsatec.global.ui.dialog.newui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.AccountCenterLoginDevices;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.ui.dialog.BaseFullscreenDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.ui.dialog.newui.adapter.DeviceManagerItemAdapter;
import com.ralsatec.global.utils.CacheUtils;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.LoginUtils;
import com.ralsatec.global.utils.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountCenterDeviceManagerDialog extends BaseFullscreenDialog  {
    /**
     * Device data taken from the "device_data" param; when it is null the list starts empty
     * instead of failing.
     */
    private AccountCenterLoginDevices accountCenterLoginDevices;
    /**
     * True while checkboxes are shown and the label reads as delete; only
     * updateManagerTextViewStatus flips it, so the flag, label and checkbox visibility stay in
     * step.
     */
    private boolean isDeleteStatus = false;
    private DeviceManagerItemAdapter adapter;
    private TextView tvManage;
    private ListView listView;

    //上一个界面
    private int mFromPage = 5;

    public AccountCenterDeviceManagerDialog(Activity context) {
        super(context);
    }

    @Override
    public int getContentViewId() {
        return R.layout.hg_sdk_dialog_account_center_devices;
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        accountCenterLoginDevices = (AccountCenterLoginDevices) params.get("device_data");
        // The cast unboxes the "from_page" param; its value later decides, in onSuccess, which
        // logout path runs when the current device is deleted.
        mFromPage = (Integer) getDataParam("from_page");
    }

    @Override
    protected void initView(Map<String, Object> params) {
        super.initView(params);
        tvManage = (TextView) findViewById(ResUtil.getId(mContext, "tv_dv_mg"));
        listView = (ListView) findViewById(ResUtil.getId(mContext, "lv_dvmg_list"));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        adapter = new DeviceManagerItemAdapter(mContext);
        listView.setAdapter(adapter);
        // A missing device object becomes an empty list, so the adapter always receives a list.
        adapter.updateData(accountCenterLoginDevices == null ? new ArrayList<AccountCenterLoginDevices.LoginDeviceItem>(): accountCenterLoginDevices.dataList);
        // Sets the label for the initial browse state before any click.
        updateManageTextStatus(isDeleteStatus);
        tvManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                managerClickEvent();
            }
        });
        //返回
        findViewById(ResUtil.getId(mContext, "ll_back_view")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.onBack(mContext);
            }
        });

        DataAnalyzeUtils.track(mContext,"global_device_enter_manage");
    }

    private void  managerClickEvent() {
        // In delete mode with at least one row selected, the click asks for confirmation and stays
        // in delete mode; with nothing selected it falls through and just leaves delete mode.
        if(isDeleteStatus) {
            List<AccountCenterLoginDevices.LoginDeviceItem> deviceItems = adapter.selectedDevices();
            if(!deviceItems.isEmpty()) {
                showDeleteTip(deviceItems);
                return;
            }
        }
        updateManagerTextViewStatus();
    }

    /**
     * Flips the mode, then makes the label and checkbox visibility follow the new flag.
     */
    private void updateManagerTextViewStatus() {
        isDeleteStatus = !isDeleteStatus;
        updateManageTextStatus(isDeleteStatus);
        adapter.showCheckbox(isDeleteStatus);
    }

    private void updateManageTextStatus(boolean isDelete) {
        if (isDelete) {
            tvManage.setText(mContext.getString(ResUtil.getStringId(mContext,"hg_sdk_dm_del_txt")));
        } else {
            tvManage.setText(mContext.getString(ResUtil.getStringId(mContext, "hg_sdk_login_history_manage_account")));
        }
    }


    private void showDeleteTip(final List<AccountCenterLoginDevices.LoginDeviceItem> selectedDevices) {
        new UserCustomTipDialog(mContext).setCTitle(mContext.getString(ResUtil.getStringId(mContext,"hg_str_reminder")))
                .setDividerVisible()
                .setContentGravityCenter()
                .setMessage(mContext.getString(ResUtil.getStringId(mContext,"hg_sdk_dm_del_tip_txt")))
                .setNegativeButton(mContext.getString(ResUtil.getStringId(mContext,"hg_str_cancel")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(mContext.getString(ResUtil.getStringId(mContext,"hg_sdk_dm_del_sure_txt")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The tip is dismissed before the request starts; the list deleted is the
                        // one captured when the tip was opened.
                        deleteSelectedDevices(selectedDevices);
                    }
                }).show();

    }


    private void deleteSelectedDevices(final List<AccountCenterLoginDevices.LoginDeviceItem> selectDevices) {
        //{"accessToken":"","ids":"1,2,3"}
        HashMap<String, Object> paramMap = new HashMap<>();
        // Joins the ids with commas, e.g. ids 1, 2 and 3 give "1,2,3," before the trailing comma
        // is removed below.
        StringBuilder ids = new StringBuilder();
        for(AccountCenterLoginDevices.LoginDeviceItem item : selectDevices) {
            ids.append(item.id).append(",");
        }
        // Needs at least one item, which holds because showDeleteTip is only reached with a
        // non-empty selection; an empty list would make the index -1.
        ids.deleteCharAt(ids.length()-1);
        paramMap.put("ids", ids);

        SdkUser sdkUser = new SdkUser();
        // Prefers the live login result for the token, suid and login type; without one, the most
        // recent user from login history supplies them instead.
        LoginResult auth = Global.getInstance().getLoginResult();
        String accessToken = "";
        if (auth != null) {
            accessToken = auth.getAccessToken();
            sdkUser.sdkUserId = auth.suid;
            sdkUser.loginType = auth.loginType;
        } else {
            sdkUser = LoginUtils.getHistoryLatestLoginSdkUser(mContext);
            auth = sdkUser.getLoginResult();
            accessToken = auth.getAccessToken();
        }

        paramMap.put("accessToken", accessToken);
        showProgress();
        // A final copy so the anonymous callback can capture the user chosen above.
        final SdkUser finalSdkUser = sdkUser;
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.DEL_DEVICE_ITEMS.url(), paramMap, new ResponseHandlerAdapter<Result>(Result.class) {

            @Override
            public void onFailure(int errCode, String errMsg) {
                // Failure only hides progress and logs; the list and delete mode stay as they
                // were, so the user can try again.
                closeProgress();
                Logger.d("del device err code:"+ errCode + ";err:"+errMsg);
            }

            @Override
            public void onSuccess(Result response, boolean fromCache) {
                Logger.d("del device success .");
                // The follow-up touches views, so it is posted to the UI thread.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgress();
                        DataAnalyzeUtils.track(mContext, "global_device_delete_success");
                        adapter.deleteRefresh();
                        // Leaves delete mode after the adapter has removed the deleted rows.
                        updateManagerTextViewStatus();

                        // Session handling applies only when the device currently logged in was
                        // deleted; otherwise the dialog stays open on the refreshed list.
                        if(isContainCurrentDevice(selectDevices)) {
                            Logger.d("del device contain current device..");
                            // With from_page 5 (the default) the in-memory login is cleared and
                            // this user is dropped from cached history; with 6 a logout notice is
                            // sent instead; with any other value neither happens, but all dialogs
                            // still close.
                            if(mFromPage == 5) {
                                Global.getInstance().setLoginResult(null);
                                removeSdkUserCache(finalSdkUser);
                            } else if (mFromPage == 6) {
                                Global.getInstance().noticeLogout(0, "");
                            }
                            DialogStack.exitAllDialog(mContext);
                        }
                    }
                });
            }

        });
    }

    private void removeSdkUserCache(SdkUser sdkUser) {
        Logger.d("hgsdk", "removeSdkUserCache suid:"+sdkUser.sdkUserId);
        List<SdkUser> userArrayList = CommonUtils.getHistoryUserList(getActivity());
        // With no saved history there is nothing to remove.
        if (userArrayList == null) {
            Logger.d("hgsdk", "removeSdkUserCache remove");
            return;
        } else {
            Logger.d("hgsdk", "removeSdkUserCache userArrayList size:"+userArrayList.size());
        }
        for (int i = 0; i < userArrayList.size(); i++) {
            SdkUser user = userArrayList.get(i);
            // A match needs both the same suid and the same login type; only the first match is
            // removed and the shortened list is written back under LOGIN_SWITCH_KEY.
            if (user.sdkUserId.equals(sdkUser.sdkUserId) && user.loginType == sdkUser.loginType) {
                Logger.d("hgsdk", "removeSdkUserCache return");
                userArrayList.remove(i);
                CacheUtils.get(mContext).put(ConstantUtils.LOGIN_SWITCH_KEY, userArrayList);
                return;
            }
        }
    }

    private boolean isContainCurrentDevice(List<AccountCenterLoginDevices.LoginDeviceItem> selectDevices) {
        // True as soon as any selected item is flagged as the current login device.
        for(AccountCenterLoginDevices.LoginDeviceItem item : selectDevices) {
            if (item.isCurLoginDevice)
                return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "";
    }
}
