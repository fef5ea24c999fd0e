package com.misaza.time.wallet.heromvp.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Model base that fans its results out to every registered callback.
 */
public class BaseModel<C> {

    private final List<C> callBacks = new CopyOnWriteArrayList<>();

    public void addCallBack(C callBack) {
        if (callBack != null && !callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }

    /**
     * A snapshot-safe list, so a callback may be added while the list is being notified.
     */
    protected List<C> getCallBacks() {
        return callBacks;
    }
}
