package com.ralsatec.global.ui.dialog.newui;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ResUtil;
import com.ralsatec.global.widget.CustomHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseEmailLoginDialog extends BaseLoginNewDialog {
    /**
     * Assigned in createLoginList and null before it runs.
     */
    public View bottomLayout;
    public View emailPageLayout;

    public BaseEmailLoginDialog(Activity context) {
        super(context);
    }

    /**
     * Inflates one item view per channel; the label text is set but hidden, so only the icon
     * shows.
     */
    private void createLoginUI(LinearLayout rootView, List<ThirdChannel> channels) {
        DataAnalyzeUtils.track(mContext, "g_l_view_createUI");
        for (ThirdChannel channel : channels) {
            View view = LayoutInflater.from(this.mContext).inflate(ResUtil.getLayoutId(this.mContext, "hg_sdk_login_model_two_bottom_item"), null);
            ImageView imgView = (ImageView) view.findViewById(ResUtil.getId(this.mContext, "item_img"));
            imgView.setImageResource(ResUtil.getDrawableId(this.mContext, channel.getDrawableIdName()));
            TextView txtView = (TextView) view.findViewById(ResUtil.getId(this.mContext, "item_text"));
            txtView.setVisibility(View.GONE);
            txtView.setText(channel.getLoginName());
            LinearLayout.LayoutParams params;
            // Fewer than four items get wrap-content width with 19dp side margins; four or more
            // get a fixed width of a quarter of 246dp, so if 246dp is 738px each item is 184px
            // wide.
            if (channels.size() < 4) {
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                int margin = dp2px(19);
                params.setMargins(margin, 0, margin, 0);
            } else {
                int margin = dp2px(246) / 4;
                params = new LinearLayout.LayoutParams(margin, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            params.gravity = Gravity.CENTER_HORIZONTAL;
            view.setLayoutParams(params);
            rootView.addView(view);
            // The channel tag is what the inherited onClick reads to start that channel's login.
            view.setOnClickListener(this);
            view.setTag(channel);
        }
    }

    @Override
    public void createLoginList() {
        super.createLoginList();
        List<ThirdChannel> channels = ThirdChannel.availableLoginPlat(mContext);
        bottomLayout = findViewById(R.id.bottom_layout);
        emailPageLayout = findViewById(R.id.linear_email_page);
        if (CommonUtils.loginPageModelOne()) {
            bottomLayout.setVisibility(View.GONE);
            emailPageLayout.setPadding(0, 0, 0, dp2px(30));
        } else {
            List<ThirdChannel> newChannels = new ArrayList<>();
            for (ThirdChannel tmp : channels) {
                // Only the email channel is removed; all other channels keep their order.
                if (tmp == ThirdChannel.EMAIL_LOGIN) {
                    continue;
                }
                newChannels.add(tmp);
            }
            channels = newChannels;
            if (channels.isEmpty()) {
                bottomLayout.setVisibility(View.GONE);
                return;
            }
            bottomLayout.setVisibility(View.VISIBLE);
            final FrameLayout flScrollBar = (FrameLayout) this.findViewById(R.id.fl_scroll_bar);
            final CustomHorizontalScrollView horizontalScrollView = (CustomHorizontalScrollView) this.findViewById(R.id.horizontal_scroll_login_way);
            LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.ll_login_way);
            // A one-element array lets the scroll lambda store layout params, since captured
            // locals must be effectively final.
            final FrameLayout.LayoutParams[] linearLayouts = new FrameLayout.LayoutParams[1];
            this.createLoginUI(linearLayout, channels);
            // With exactly four channels the bar is INVISIBLE, not GONE, so it still takes up its
            // space.
            if (channels.size() > 4) {
                flScrollBar.setVisibility(View.VISIBLE);
            } else {
                flScrollBar.setVisibility(View.INVISIBLE);
            }
            final ImageView imageView = (ImageView) this.findViewById(R.id.img_scroll_bar);
            final ImageView imageViewbgr = (ImageView) this.findViewById(R.id.backView);
            // Moves the scroll bar thumb in proportion to the scroll position
            horizontalScrollView.setOnScrollListener((l, t) -> {
                // 0 is View.VISIBLE, so the thumb moves only when the bar is shown.
                if (flScrollBar.getVisibility() == 0) {
                    linearLayouts[0] = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                    // Thumb travel is the track width minus the thumb width; the margin is travel
                    // scaled by l/t in integer math, so travel 100 with l 30 and t 60 gives a
                    // start margin of 50.
                    int i = ((FrameLayout.LayoutParams) imageViewbgr.getLayoutParams()).width - linearLayouts[0].width;
                    linearLayouts[0].setMarginStart(i * l / t);
                    imageView.setLayoutParams(linearLayouts[0]);
                }
            });
        }
    }

}
