/*
 * Shows the channels of a list in a grid and passes the picked position to an OnSelectListener.
 * Everything is built in the constructor: a transparent window, the content view, and then
 * initView, which needs those views to exist. Its only constructor takes the channel list as well
 * as the Activity, so it is created and shown directly, not through DialogStack.startDialog, which
 * looks for an (Activity) constructor.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralsatec.global.R;
import com.ralsatec.global.third.pay.PayChannel;
import com.ralsatec.global.ui.adapter.PayListDialogAdapter;
import com.ralsatec.global.ui.dialog.manger.HgDialog;
import com.ralsatec.global.utils.ResUtils;

import java.util.List;

/**
 * Lets the user pick one channel of a pay channel group (layout hg_sdk_layout_paylist_dialog,
 * items by PayListDialogAdapter). A pick is marked, reported to the OnSelectListener with its
 * position in the given list, and closes the dialog.
 */
public class PayListDialog extends HgDialog {
    private final Activity mActivity;
    private final List<PayChannel> mPayChannels;
    private PayListDialogAdapter mAdapter;
    private OnSelectListener mOnSelectListener;

    public PayListDialog(Activity context, List<PayChannel> payChannels) {
        super(context, ResUtils.id(context, R.style.HgThemeAppDialog));
        mActivity = context;
        mPayChannels = payChannels;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(ResUtils.id(context, R.layout.hg_sdk_layout_paylist_dialog));
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        // Read once when the dialog is built; the column count and the adapter keep this
        // orientation even if the screen turns while the dialog is open.
        int orientation = mActivity.getResources().getConfiguration().orientation;
        findViewById(ResUtils.id(mActivity, R.id.img_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        GridView gridView = (GridView) findViewById(ResUtils.id(mActivity, R.id.gridview));
        // Two columns side by side in landscape, one list in portrait.
        gridView.setNumColumns(orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
        mAdapter = new PayListDialogAdapter(mActivity, mPayChannels, orientation);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is marked in the adapter before the listener gets the position and
                // the dialog closes; with no listener set, a pick just closes the dialog.
                mAdapter.choose(position);
                if (mOnSelectListener != null) {
                    mOnSelectListener.onSelect(position);
                }
                dismiss();
            }
        });
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    @Override
    public void show() {
        // Nothing is shown for an activity that is already finishing; the call just returns.
        if (mActivity.isFinishing()) {
            return;
        }
        super.show();
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }
}
