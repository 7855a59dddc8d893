package com.velvivan.signature.fast.entity.event;

/**
 * EventBus message carrying a code (10000 = VIP retention dialog closed).
 */
public class EventBusBean {

    /**
     * Receivers compare this value. 10000 is the only code named here.
     */
    private final int code;

    public EventBusBean(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
