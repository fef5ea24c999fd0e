package com.misaza.global;

public final class R {

    private R() {
    }
}
