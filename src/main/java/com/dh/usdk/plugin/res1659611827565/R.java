package com.dh.usdk.plugin.res1659611827565;

public final class R {
    private R() {
    }
}
