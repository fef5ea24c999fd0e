package com.ralsatec.global.google;

public final class R {

    private R() {
    }
}
