package com.velvivan.signature.fast.loginAndVip.ui;

/**
 * Which purchase screen a payment comes from.
 */
public enum PageTypeEnum {
    /**
     * Each screen is identified by its int type, not by its ordinal.
     */
    PAGE_TYPE_VIP(1),
    PAGE_TYPE_DIALOG_RETENTION_VIP(2);

    private final int type;

    PageTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
