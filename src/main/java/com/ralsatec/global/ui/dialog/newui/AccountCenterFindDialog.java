/*
 * Lists the accounts found for recovery and lets the user pick one to sign into. The list comes
 * from the "findAccounts" param; initView sizes the grid and fills the adapter, or goes back at
 * once when nothing was found. Confirm routes the chosen account by user type. Tourist accounts go
 * through a confirmation tip and then a tourist login by suid. Email accounts go to email login
 * with the nickname, and any other type opens the login page.
 */
package com.ralsatec.global.ui.dialog.newui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ralsatec.global.R;
import com.ralsatec.global.httplibrary.HttpApi;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.ui.dialog.newui.adapter.AccountCenterFindAdapter;
import com.ralsatec.global.ui.dialog.newui.domain.FindAccountData;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountCenterFindDialog extends BaseLoginDialog {

    private FancyButton btnConfirm;
    GridView gvAccount;
    List<FindAccountData> accountList;

    public AccountCenterFindDialog(Activity context) {
        super(context);
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        // Null when the param is absent; initView replaces it with an empty list.
        accountList = getDataParam("findAccounts", null);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_account_center_find;
    }

    @Override
    protected void initView(Map<String, Object> params) {
        super.initView(params);
        btnConfirm = (FancyButton) findView(R.id.btn_confirm);
        gvAccount = (GridView) findView(R.id.gv_account_list);
        // Clicks reach onClick, where super.onClick runs before the confirm check.
        btnConfirm.setOnClickListener(this);
        AccountCenterFindAdapter accountCenterMigrateAdapter = new AccountCenterFindAdapter(mContext);
        if (accountList == null) {
            accountList = new ArrayList<>();
        }
        // Two columns only in landscape with more than one account, e.g. landscape with 3 accounts
        // gives 2 columns, while landscape with 1 account or any portrait case gives one column
        // fixed at 278dp wide.
        if (isLandscape() && accountList != null && accountList.size() > 1) {
            gvAccount.setNumColumns(2);
        } else {
            gvAccount.setNumColumns(1);
            ViewGroup.LayoutParams layoutParams = gvAccount.getLayoutParams();
            layoutParams.width = dp2px(278.0F);
            gvAccount.setLayoutParams(layoutParams);
        }
        gvAccount.setAdapter(accountCenterMigrateAdapter);
        // An empty result leaves via onClickBack instead of showing an empty grid.
        if (null == accountList || accountList.isEmpty()) {
            onClickBack();
        } else {
            accountCenterMigrateAdapter.updateFindInfos(accountList);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnConfirm) {
            AccountCenterFindAdapter findAdapter = (AccountCenterFindAdapter) gvAccount.getAdapter();
            FindAccountData findAccountData = findAdapter.getSelectedCacheInfo();
            // With no account selected, confirm does nothing.
            if (null == findAccountData) return;
            if (findAccountData.getUserType() == ThirdChannel.TOURIST.getValueInt()) {
                showTip(findAccountData);
            } else if (findAccountData.getUserType() == ThirdChannel.EMAIL_LOGIN.getValueInt()) {
                // The account's nickname is passed as the email login argument.
                doLoginWithEmail(findAccountData.getNickName());
            } else {
                CommonUtils.startLoginPage(mContext, true, false);
            }
        }
    }

    private void showTip(final FindAccountData findAccountData) {
        UserCustomTipDialog userCustomTipDialog = new UserCustomTipDialog(mContext);
        userCustomTipDialog.setCTitle(getString(R.string.hg_sdk_account_center_recover_tip_title))
                .setDividerVisible()
                .setContentGravityCenter()
                .setMessage(getString(R.string.hg_sdk_account_center_recover_tip_content))
                .setNegativeButton(getString(R.string.hg_str_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.hg_sdk_login_history_manage_account_tip_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("suid", findAccountData.getSuid());
                        showProgress();
                        // Progress is shown first, and this dialog is passed as the response
                        // handler for the tourist login.
                        HttpApi.getInstance().goTouristLogin(mContext, params, AccountCenterFindDialog.this);
                    }
                })
                .show();
    }

}
