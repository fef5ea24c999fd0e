/*
 * List dialog showing one row per bindable platform, built on the base dialog's row rendering and
 * bind flows. The RecyclerView is filled after the dialog shows, and each row looks up its
 * PlatBindInfo and hands it to notifyBindPlatUIChanged. Server refreshes rebind the whole list, a
 * failed bind rebinds only the matching rows, and closing the dialog sends "refresh" to the
 * listener passed in the params.
 */
package com.ralsatec.global.ui.dialog.newui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsatec.global.R;
import com.ralsatec.global.bean.PlatBindInfo;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.domain.BindStatus;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.recycler.BaseAdapter;
import com.ralsatec.global.recycler.BaseViewHolder;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtil;

import java.util.List;
import java.util.Map;

public class AccountCenterBindItemDialog extends AccountCenterBaseDialog {

    /**
     * Created in setUpRecycler, so notifyRefreshData and tryBindThirdFailedAfter depend on
     * showAfter having run first.
     */
    private BaseAdapter<ThirdChannel> mAdapter;


    private RecyclerView ptfRV;
    /**
     * Optional caller listener taken from the "listener" param; it is told "refresh" in onDestroy.
     */
    private IResultListener listener;

    public AccountCenterBindItemDialog(Activity mActivity) {
        super(mActivity);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_account_center_bind_item;
    }

    @Override
    protected void initView(Map<String, Object> params) {
        super.initView(params);
        ptfRV = this.findView(R.id.rv_ptf_list);
    }

    /**
     * 执行init方法之前更新调用这个方法更新数据
     *
     * @param params 参数
     */
    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        listener = this.getDataParam("listener");
    }

    @Override
    public void showAfter() {
        super.showAfter();
        setUpRecycler();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void setUpRecycler() {
        // The platform list is fetched once here; each row reads its bind info again whenever it
        // is bound, so data changes show after a notify.
        final List<ThirdChannel> thirdChannels = ThirdChannel.availableBindPlat(mContext);
        Logger.d("绑定界面平台数量：" + thirdChannels.size());
        mAdapter = new BaseAdapter<ThirdChannel>(mContext, thirdChannels) {

            @Override
            public int getItemLayoutId(int viewType) {
                return ResUtil.getLayoutId(mContext, "hg_sdk_dialog_already_relate_item");
            }

            @Override
            public void bindData(BaseViewHolder holder, int position, ThirdChannel bindPlat) {
                Logger.d("AccountCenterBindItemDialog#bindData ...bindPlat:" + bindPlat.toString());
                holder.getImageView(ResUtil.getId(mContext, "iv")).setImageResource(ResUtil.getDrawableId(mContext, bindPlat.getDrawableIdName()));
                final TextView tvName = holder.getTextView(ResUtil.getId(mContext, "tv_name"));
                final TextView tvToRelation = holder.getTextView(ResUtil.getId(mContext, "tv_to_relation"));
                PlatBindInfo platBindInfo = BindStatus.findPlatWithId(bindPlat.getValueInt());
                // Platforms without a bind record keep the item layout's default text and get no
                // click handler.
                if (platBindInfo != null) {
                    notifyBindPlatUIChanged(platBindInfo, tvName, tvToRelation);
                }
            }
        };
        ptfRV.setAdapter(mAdapter);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        linearLayoutManager.setInitialPrefetchItemCount(BindStatus.allPlatBindStats.size());
        ptfRV.setLayoutManager(linearLayoutManager);
        ptfRV.setHasFixedSize(true);
        ptfRV.setNestedScrollingEnabled(false);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void notifyRefreshData(BindStatus bindStatus, SdkUser loginUser) {
        Logger.d("AccountCenterBindItemDialog#notifyRefreshData...");
        // Rebinds every row, and each row reads its current bind info again.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setUIData() {
        // Redraws by querying the server, which ends in notifyRefreshData.
        refreshUIData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            listener.onRet("refresh");
        }
    }

    @Override
    protected void tryBindThirdFailedAfter(ThirdChannel channel) {
        Logger.d("AccountCenterBindItemDialog#tryBindThirdFailedAfter ...");
        // Marks the platform unbound with its bind-attempt flag set, so notifyBindPlatUIChanged
        // shows the bind-failed text and colour.
        PlatBindInfo platBindInfo = BindStatus.findPlatWithId(channel.getValueInt());
        if (platBindInfo == null) {
            return;
        }
        platBindInfo.setHasBind(false);
        // 更改状态，让列表中存在的item显示回 "绑定失败" 的红色
        platBindInfo.setBindAction(true);
        // 更新与该三方平台相关的item
        final List<ThirdChannel> thirdChannels = ThirdChannel.availableBindPlat(mContext);
        // Notifies each position whose channel is the same enum constant as the failed one, using
        // positions from a freshly fetched platform list.
        for (int i = 0; i < thirdChannels.size(); i++) {
            final ThirdChannel thirdChannel = thirdChannels.get(i);
            if (thirdChannel == channel) {
                mAdapter.notifyItemChanged(i);
            }
        }
    }


}
