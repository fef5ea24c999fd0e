package com.ralsatec.global.facebook;

public final class R {

    private R() {
    }
}
