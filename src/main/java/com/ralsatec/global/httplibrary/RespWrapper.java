package com.ralsatec.global.httplibrary;

import com.ralsatec.global.domain.Result;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.utils.FreqUtil;
import com.ralsatec.global.utils.Logger;

/**
 * Wraps a caller's handler before it goes into the request chain; an expired login (-101) also
 * goes to Global.handleTokenExpiredLogic. A throw from the caller's
 * onSuccess still reaches ConnectionUtils (which turns it into onFailure); a throw from onFailure,
 * the end of the chain, is logged instead of crashing the thread that delivers it.
 */
public final class RespWrapper {

    private RespWrapper() {
    }

    public static <T extends Result> ResponseHandler<T> createRespHandler(final ResponseHandler<T> handler) {
        if (handler == null) {
            // A null handler stays null, so the chain receives no callback at all.
            return null;
        }
        return new ResponseHandler<T>() {
            @Override
            public T getResponseResultObject() {
                return handler.getResponseResultObject();
            }

            @Override
            public void onSuccess(T result, boolean fromCache) {
                handler.onSuccess(result, fromCache);
            }

            @Override
            public void onFailure(int code, String msg) {
                // -101: the server ended the login (ConnectionUtils); the SDK logs the player out.
                if (code == -101 && !FreqUtil.isInvalidAndMark(FreqUtil.SimpleFreq.TOKEN_EXPIRED)) {
                    Global.getInstance().handleTokenExpiredLogic(msg);
                }
                // Throwable is caught, errors included, and only logged.
                try {
                    handler.onFailure(code, msg);
                } catch (Throwable t) {
                    Logger.e("hgsdk", "response onFailure threw: " + t);
                }
            }
        };
    }
}
