/*
 * Binds a list of login platforms to RecyclerView rows, inflating one row layout per item with an
 * icon and a name. The showName flag shows or hides the name. Each row forwards clicks and long
 * clicks, with its platform id, to the current click listener. The list is held by reference, not
 * copied, so later changes to it show only after the adapter is notified.
 */
package com.pelnemex.sdk.widget.platform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnemex.sdk.R;
import com.pelnemex.sdk.data.LoginPlatform;

import java.util.List;

/**
 * The login screen's platform list: one icon (and, if wanted, name) per platform; clicks report the
 * platform id.
 */
public class PlatformAdapter extends RecyclerView.Adapter<PlatformAdapter.PlatformHolder> {

    private final Context context;
    private final List<LoginPlatform> platforms;
    private final boolean showName;
    /**
     * Optional; it can be set or replaced after binding, since the row lambdas read the field at
     * click time.
     */
    private PlatformClickListener platformClickListener;

    public PlatformAdapter(Context context, List<LoginPlatform> platforms, boolean showName) {
        this.context = context;
        this.platforms = platforms;
        this.showName = showName;
    }

    public void setPlatformClickListener(PlatformClickListener listener) {
        this.platformClickListener = listener;
    }

    @Override
    public PlatformHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pelnemex_item_login_platform, parent, false);
        return new PlatformHolder(view);
    }

    @Override
    public void onBindViewHolder(PlatformHolder holder, int position) {
        // The platform is captured per bind, so a recycled row reports the entry it currently
        // shows.
        final LoginPlatform platform = platforms.get(position);
        holder.icon.setImageResource(platform.getIconRes());
        holder.name.setText(platform.getName());
        // The name is set even when hidden; showName only toggles its visibility.
        holder.name.setVisibility(showName ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (platformClickListener != null) {
                platformClickListener.onPlatformClick(platform.getPlatformId());
            }
        });
        // Returns false without a listener so the long click is not consumed; otherwise the
        // listener's answer decides.
        holder.itemView.setOnLongClickListener(v -> platformClickListener != null
                && platformClickListener.onPlatformLongClick(platform.getPlatformId()));
    }

    @Override
    public int getItemCount() {
        return platforms.size();
    }

    /**
     * Finds the two child views once, when the row is created, so binding does not search the row
     * again.
     */
    static class PlatformHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        PlatformHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_platform_icon);
            name = itemView.findViewById(R.id.tv_platform_name);
        }
    }
}
