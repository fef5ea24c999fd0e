package com.mirevia.data.callback;

/**
 * Result of HeroBDC.init for the caller.
 */
public interface InitCallBack {
    void bdcSuccess();

    /**
     * msg tells the caller why HeroBDC.init failed.
     */
    void bdcFail(String msg);
}
