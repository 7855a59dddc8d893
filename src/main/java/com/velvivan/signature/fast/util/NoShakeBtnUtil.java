package com.velvivan.signature.fast.util;

/**
 * Debounce for buttons: a second tap within 500 ms counts as a double click.
 */
public class NoShakeBtnUtil {

    private static final long MIN_CLICK_INTERVAL = 500;
    /**
     * One static timestamp is shared by all buttons. A tap anywhere within 500 ms of the last
     * accepted tap is rejected.
     */
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
