/*
 * Shows the third-party login chooser as a list of the available login channels, whose column
 * count and container size depend on orientation and channel count. createLoginList fetches the
 * channels, binds them into the RecyclerView through an anonymous adapter and resizes the
 * measuring container, and tapping a cell passes that channel to loginByMode. When PC mode and the
 * Play Games name option are both on and no name is cached, initView first signs in through the
 * Play Games channel. It stores the returned id, name and token on the GooglePC singleton and then
 * rebuilds the list.
 */
package com.ralsatec.global.ui.dialog.newui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsatec.global.R;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.pc.GooglePC;
import com.ralsatec.global.recycler.BaseAdapter;
import com.ralsatec.global.recycler.BaseViewHolder;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtil;
import com.ralsatec.global.utils.ResUtils;

import java.util.List;
import java.util.Map;

public class LoginModelOneDialog extends BaseLoginNewDialog {

    private static final String TAG = "LoginModelOneDialog";

    public LoginModelOneDialog(Activity context) {
        super(context);
    }

    /**
     * Binds each channel's rectangle icon and long name, both looked up by resource name, into one
     * cell. The same list is captured by the adapter and the click handler, so a clicked position
     * indexes straight into it.
     */
    private void createNewLoginUI(RecyclerView recyclerView, List<ThirdChannel> list) {
        BaseAdapter adapter = new BaseAdapter<ThirdChannel>(mContext, list) {
            @Override
            public int getItemLayoutId(int itemType) {
                return ResUtil.getLayoutId(mContext, "hg_sdk_item_login_mode");
            }

            @Override
            public void bindData(BaseViewHolder holder, int position, ThirdChannel item) {
                holder.getImageView(ResUtil.getId(mContext, "img")).setImageResource(ResUtil.getDrawableId(mContext, item.getRectangleDrawableIdName()));
                holder.getTextView(ResUtil.getId(mContext, "text")).setText(mContext.getString(ResUtil.getStringId(mContext, item.getLongLoginName())));
                // In wide mode each cell gets 1dp of left padding and 20dp of right padding, which
                // spaces the two columns apart; in single-column mode the padding is zero.
                holder.getView(ResUtil.getId(mContext, "ll_root")).setPadding(isMostMode(list) ? dp2px(1) : 0, 0, isMostMode(list) ? dp2px(20) : 0, 0);
            }
        };
        // Wide mode gives two columns and any other case gives one: landscape with 5 channels
        // gives 2 columns, while portrait with 5 channels gives 1.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, isMostMode(list) ? 2 : 1, RecyclerView.VERTICAL, false));

        adapter.setOnItemClickListener((View view, int position) -> {
            ThirdChannel item = list.get(position);
            loginByMode(item);
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Signs in through Play Games only to fetch the profile. Cancel and failure do nothing, so the
     * list is not rebuilt in those cases.
     */
    private void getPlayGameInfo() {
        Logger.d(TAG, "getPlayGameInfo.");
        ThirdController.loginThird(mContext, ThirdChannel.PLAY_GAME, new OnLoginListener() {
            @Override
            public void onLoginSucceed(ThirdChannel thirdChannel, LoginResult loginResult) {
                Logger.d(TAG, "getPlayGameInfo success, start to query.");
                GooglePC.getInstance().setPlayGameId(loginResult.getOpenId());
                GooglePC.getInstance().setPlayGameName(loginResult.getUsername());
                GooglePC.getInstance().setPlayGameToken(loginResult.getAccessToken());
                // Rebuilds the login list only after the id, name and token have been stored on
                // the singleton.
                createLoginList();
            }

            @Override
            public void onLoginCancel(ThirdChannel thirdChannel) {

            }

            @Override
            public void onLoginFailed(ThirdChannel thirdChannel, String s) {

            }
        });
    }

    /**
     * Wide mode needs landscape and more than four channels, so 4 channels in landscape still use
     * the single-column layout.
     */
    private boolean isMostMode(List<ThirdChannel> list) {
        return isLandscape() && list.size() > 4;
    }

    private boolean showPlayGameName() {
        return GooglePC.getInstance().isPCMode() && Global.getInstance().isShowPlayGame();
    }

    @Override
    public void createLoginList() {
        super.createLoginList();
        List<ThirdChannel> list = ThirdChannel.availableLoginPlat(mContext);
        RecyclerView recyclerView = findViewById(R.id.rv_login_mode);
        FrameLayout measureLayout = findViewById(R.id.measure_layout);
        createNewLoginUI(recyclerView, list);

        // Wide mode gives a 511×155dp container with a 49dp top margin, centred horizontally.
        // Otherwise the container is 355dp wide with wrap-content height and centred on both axes.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dp2px(isMostMode(list) ? 511 : 355), isMostMode(list) ? dp2px(155) : ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, isMostMode(list) ? dp2px(49) : 0, 0, 0);
        layoutParams.gravity = isMostMode(list) ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER;
        measureLayout.setLayoutParams(layoutParams);

        // In PC mode the list area keeps at least 320×250dp, even when it holds few channels.
        if (GooglePC.getInstance().isPCMode()) {
            recyclerView.setMinimumHeight(dp2px(250));
            recyclerView.setMinimumWidth(dp2px(320));
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_login_new_model_one;
    }

    @Override
    public void initData(Map<String, Object> map) {
        super.initData(map);
    }

    @Override
    protected void initView(Map<String, Object> map) {
        super.initView(map);
        // The Play Games sign-in is skipped whenever a name is already cached, so it runs at most
        // until one sign-in succeeds.
        if (showPlayGameName() &&
                TextUtils.isEmpty(GooglePC.getInstance().getPlayGameName())) {
            getPlayGameInfo();
        }
    }

    @Override
    protected void setLayoutBaseBackground() {
        FrameLayout layout_base = findViewById(R.id.layout_base);
        ImageView login_logo_img = findViewById(R.id.login_logo_img);
        // isShowBack selects the theme: with the back button, the v2 background and logo two are
        // used; without it, the model-one background and logo one. The close icon is the same in
        // both branches.
        if (isShowBack) {
            layout_base.setBackgroundColor(getColor(R.color.hg_sdk_login_bg_color_v2));
            login_logo_img.setImageResource(ResUtils.id(mContext, R.drawable.hg_sdk_new_img_logo_two));
            ((ImageView) imgTBack).setImageResource(ResUtils.id(mContext, R.drawable.hg_sdk_ic_back_new));
            ((ImageView) imgTClose).setImageResource(ResUtils.id(mContext, R.drawable.hg_sdk_ic_close_new_write));
        } else {
            login_logo_img.setImageResource(ResUtils.id(mContext, R.drawable.hg_sdk_new_img_logo_one));
            layout_base.setBackgroundColor(getColor(R.color.hg_sdk_login_model_one_bg_color_one));
            ((ImageView) imgTBack).setImageResource(ResUtils.id(mContext, R.drawable.hg_sdk_ic_back_new_write));
            ((ImageView) imgTClose).setImageResource(ResUtils.id(mContext, R.drawable.hg_sdk_ic_close_new_write));
        }
    }

    @Override
    public void showAfter() {
        super.showAfter();
    }
}
