/*
 * Shows the channel list that PayIndexLayout passes under the key channels, keeps the chosen
 * channel in curChannel, and places the order when the commit button is tapped. select highlights
 * a grid entry in the adapter: a plain channel, or a childless tree that has its own channel,
 * becomes curChannel at once, while a tree with children opens PayListDialog to pick a child.
 * updataShow writes the chosen channel's goods, price and name onto the labels. tryOrder validates
 * the choice through checkOrder, then calls PayOrderHelper.tryOrder; back presses either report -1
 * directly or go through the cancel tip dialog first.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.third.interfaces.OnPayExitListener;
import com.ralsatec.global.third.pay.PayChannel;
import com.ralsatec.global.third.pay.PayChannelTree;
import com.ralsatec.global.third.pay.PayOrderHelper;
import com.ralsatec.global.third.pay.PayTypeHelper;
import com.ralsatec.global.ui.adapter.PayListAdapter;
import com.ralsatec.global.ui.dialog.PayCancelTipDialog;
import com.ralsatec.global.ui.dialog.PayListDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.widget.fancybuttons.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayListLayout extends BaseLayout implements View.OnClickListener {

    private TextView texCommit, texEmail, texAmount, texGoods, texWelcome;
    private GridView mGridView;
    private List<PayChannel> payChannels;
    private PayListAdapter mAdapter;
    private PayChannel curChannel;

    public PayListLayout(Activity context) {
        super(context);
        DataAnalyzeUtils.track(mContext, "g_p_view_start");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_layout_paylist;
    }


    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        // Falls back to an empty list, so a missing param leaves the grid empty and select(0)
        // returns early.
        payChannels = getDataParam("channels", new ArrayList());
    }

    @Override
    protected void initView() {
        setTitle(Utils.getAppName(mContext));
        texCommit = (TextView) findView(R.id.commit);
        texWelcome = (TextView) findView(R.id.welcome);
        texAmount = (TextView) findView(R.id.amount);
        texGoods = (TextView) findView(R.id.goods);
        texEmail = (TextView) findView(R.id.email);

        texCommit.setOnClickListener(this);


        // Requires a login result: its suid fills the welcome text.
        String suid = Global.getInstance().getLoginResult().getSuid();
        texWelcome.setText(String.format(getString(R.string.hg_str_welcome_pay_center), suid));
        String helpEmail = Global.getInstance().getHelpEmail();
        texEmail.setText(String.format(getString(R.string.hg_str_pay_email), helpEmail == null ? "" : helpEmail));

        texEmail.setText("");
        mGridView = (GridView) findView(R.id.gridview);

        int orientation = Utils.getOrientation(mContext);
        mAdapter = new PayListAdapter(mContext, payChannels, orientation);
        mGridView.setAdapter(mAdapter);

        //默认选择用户的支付渠道
        select(0);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });

    }

    /**
     * 选择
     *
     * @param pos pos
     */
    private void select(int pos) {
        // Positions past the end, such as 0 on an empty list, are ignored without changing the
        // highlight or curChannel.
        if (payChannels == null || pos >= payChannels.size()) {
            Logger.d("payChannels == null || pos > payChannels.size()");
            return;
        }
        // The adapter's chosen item is what checkOrder falls back to while curChannel is still
        // null.
        mAdapter.choose(pos);
        final PayChannel channel = payChannels.get(pos);
        if (channel instanceof PayChannelTree) {
            PayChannelTree payChannel = (PayChannelTree) channel;

            // A tree with children defers the choice to the dialog and leaves curChannel
            // unchanged; a childless tree uses its own channel, and nothing changes if it has
            // none.
            final List<PayChannel> children = payChannel.getChildren();
            if (children != null && !children.isEmpty()) {
                showSelectDialog(children);
            } else {
                if (payChannel.getPayChannel() != null) {
                    curChannel = payChannel.getPayChannel();
                    updataShow(payChannel.getPayChannel());
                }
            }
        } else {

            curChannel = channel;
            updataShow(channel);
        }
    }

    /**
     * showSelectDialog
     *
     * @param children children
     */
    private void showSelectDialog(final List<PayChannel> children) {

        PayListDialog dialog = new PayListDialog(mContext, children);
        dialog.setOnSelectListener(new PayListDialog.OnSelectListener() {
            @Override
            public void onSelect(int pos) {
                // The picked child becomes curChannel, so the next commit orders it directly
                // without checkOrder's fallback.
                curChannel = children.get(pos);
                updataShow(children.get(pos));
                //统计
                DataAnalyzeUtils.selectPayMethod(mContext, null, mOrderInfo,
                        curChannel.getType().getDefName());
            }
        });
        dialog.show();
    }


    /**
     * tryOrder
     */
    private void tryOrder() {
        DataAnalyzeUtils.track(mContext, "g_p_click_pay");
        // 支付点击
        if (!checkOrder()) {
            // Without a usable channel nothing is ordered; only an error event and a debug log are
            // produced.
            DataAnalyzeUtils.payError(mContext, "g_p_check_pay_err", "curChannel is null");
            Logger.d("checkOrder failed");
            return;
        }

        // Progress is closed on every result, and only -2 shows its message as a toast; nothing
        // here closes the layout.
        showProgress();
        PayOrderHelper.tryOrder(mContext, curChannel, mOrderInfo, new PayOrderHelper.OnOrderListener() {
            @Override
            public void onResult(int code, String message, int errorCode) {
                closeProgress();
                if (code == -2) {

                    showToast(message);
                }
            }
        });
    }

    /**
     * checkOrder
     *
     * @return boolean
     */
    private boolean checkOrder() {
        //检查用户选择
        if (curChannel == null) {
            // With no explicit choice, the adapter's selected item is used. A tree without its own
            // channel resets curChannel, reopens the child dialog and waits for the next tap; a
            // tree with its own channel is replaced by that channel.
            curChannel = mAdapter.getSelectItem();
            if (curChannel == null) {
                return false;
            }
            if (curChannel instanceof PayChannelTree) {
                PayChannelTree temp = (PayChannelTree) curChannel;
                if (temp.getPayChannel() == null) {
                    curChannel = null;
                    showSelectDialog(temp.getChildren());
                    return false;
                } else {
                    curChannel = temp.getPayChannel();
                    //统计
                    DataAnalyzeUtils.selectPayMethod(mContext, null, mOrderInfo,
                            curChannel.getType().getDefName());
                }
            }
        }
        return true;
    }

    /**
     * updataShow
     *
     * @param channel channel
     */
    private void updataShow(PayChannel channel) {
        // Null is ignored. Otherwise the amount is the currency name, a space and the price, and
        // the button shows the channel name, two spaces and that amount.
        if (channel == null) {
            return;
        }
        final String name = channel.channelName;
        String currency = PayTypeHelper.getCurrencyName(channel.currency);
        final String amount = currency + " " + channel.price;

        texGoods.setText(channel.propName);
        texAmount.setText(amount);
        texCommit.setText(name + "  " + amount);

        //统计
        DataAnalyzeUtils.selectPayMethod(mContext, null, mOrderInfo,
                channel.getType().getDefName());
    }

    @Override
    public boolean onBackPressed() {

        // When the tip dialog is to be skipped, back reports -1 with no message at once. Otherwise
        // only the dialog's exit choice reports -1, and continue leaves the list open; both paths
        // return true.
        if (PayCancelTipDialog.notShowTipDialog(mContext)) {
            Logger.d("不展示支付挽留弹窗...");
            notifyPayResult(-1, null);
            return true;
        }
        DialogStack.CMap<String, Object> params = DialogStack.createParams()
                .putNew("key_overlay", true)
                .putNew("onPayExitListener", new OnPayExitListener() {
                    @Override
                    public void onPayExit() {
                       notifyPayResult(-1, null);
                    }

                    @Override
                    public void onPayContinue() {

                    }
                });
        DialogStack.startDialog(mContext, PayCancelTipDialog.class, params, true);
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = getId(view);
        if (id == R.id.commit) {
            tryOrder();
        }
    }

    /**
     * 展示上级界面隐藏之后
     */
    @Override
    public void showAfter() {
        super.showAfter();
        DataAnalyzeUtils.track(mContext, "g_p_view_end");
    }
}
