package com.misaza.market.flatten.core;

import android.app.Application;

import com.misaza.market.flatten.app.AppState;
import com.syvinor.market.MkConfig;

/**
 * Read-only view of the market SDK state; the data lives in AppState, which MarketSDK.init fills.
 */
public class MarketManager {
    /**
     * Holds no state; every getter reads AppState, so the values follow whenever MarketSDK.init
     * runs.
     */
    private static final MarketManager INSTANCE = new MarketManager();

    public static MarketManager getInstance() {
        return INSTANCE;
    }

    public Application getApplication() {
        return AppState.getInstance().getApplication();
    }

    public MkConfig getConfig() {
        return AppState.getInstance().getConfig();
    }
}
