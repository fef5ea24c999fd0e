/*
 * Groups payment channels whose PayType has a parent into one selectable entry, and builds the
 * list of channels to show for the current network. genList drops unsupported or invalid channels
 * and places each parent group in the list at the position of its first member. After sel picks a
 * child, getType and getPayChannel answer for that child instead of for the group.
 */
package com.ralsatec.global.third.pay;

import android.content.Context;

import com.ralsatec.global.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class PayChannelTree extends PayChannel {

    private Context context;
    private List<PayChannel> children;
    private int sel;
    private PayChannel child;

    public PayChannelTree(PayChannel pc, Context context) {
        // The tree takes the parent type as its own, so pc must have a non-null parent; genList
        // only calls this for such channels.
        this.type = pc.type.getParent();
        this.context = context;
        this.children = new ArrayList<>(1);
        this.children.add(pc);
        this.sel = -1;
    }

    private void add(PayChannel pc) {
        children.add(pc);
    }

    public static List<PayChannel> genList(PayChannel[] payChannels, Context context) {

        int netType = NetworkUtils.getNetworkType(context);

        List<PayChannel> list = new ArrayList<>();
        if(payChannels!= null) {
            List<PayChannelTree> map = new ArrayList<>();
            for (PayChannel pc : payChannels) {
                if (!pc.getType().isSupport()) {
                    continue;
                }
                if (!pc.isValid(netType)) {
                    continue;
                }
                PayType parentType = pc.type.getParent();
                if (parentType == null) {
                    list.add(pc);
                    continue;
                }
                PayChannelTree tree = null;
                // This is a linear search by parent type, giving one tree per parent. For example,
                // the input HMS, MYCARDBILLING_ZH839, MYCARDBILLING_TGD yields an HMS channel
                // followed by a tree of type MY_CARD that holds both billing channels.
                for (PayChannelTree tmp : map) {
                    if (tmp.type != parentType) {
                        continue;
                    }
                    tree = tmp;
                    break;
                }
                if (tree == null) {
                    tree = new PayChannelTree(pc, context);
                    map.add(tree);
                    // The tree is added to list only once, when it is created, so later members
                    // join it without moving it. A group with a single member is still wrapped in
                    // a tree.
                    list.add(tree);
                } else {
                    tree.add(pc);
                }
            }
        }

        return list;
    }

    public static List<PayChannel> genList(List<PayChannel> payChannelList, Context context) {
       return genList(payChannelList.toArray(new PayChannel[0]),context);
    }

    public List<PayChannel> getChildren() {
        return children;
    }

    public CharSequence[] getChildrenTitle() {
        int num = children.size();
        String[] titles = new String[num];
        for (int i = 0; i < num; i++) {
            titles[i] = children.get(i).channelName;
        }
        return titles;
    }

    @Override
    public PayType getType() {
        return child == null ? type : child.getType();
    }

    @Override
    public PayChannel getPayChannel() {
        // Returns null until sel chooses a valid position, so callers must select a child before
        // placing an order through a tree.
        return child == null ? null : child.getPayChannel();
    }

    public void sel(int pos) {
        if(pos >= 0 && pos < children.size() ) {
            this.child = children.get(pos);
        }
        else {
            this.child = null;
        }
        // pos is stored even when it is out of range; getSelPos reports -1 for such a value.
        this.sel = pos;
    }

    public int getSelPos() {
        return sel >= 0 && sel < children.size() ? sel : -1;
    }

}
