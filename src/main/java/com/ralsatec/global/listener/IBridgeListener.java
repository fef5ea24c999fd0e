package com.ralsatec.global.listener;

/**
 * Bridge callback: receives a value of type P and answers with R (Void when nothing is answered).
 */
public interface IBridgeListener<R, P> {
    /**
     * Return null when R is Void.
     */
    R onBridge(P param);
}
