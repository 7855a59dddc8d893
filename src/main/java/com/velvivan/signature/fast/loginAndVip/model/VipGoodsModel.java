/*
 * Read-only record of one membership good: it has only getters, and its fields keep their
 * empty-string and 0 defaults until filled from the goods reply. BasePayActivity makes the last
 * item with isSelect 1 the default choice. It sends productKey both with the payment and as
 * vipType to modifyVip.
 */
package com.velvivan.signature.fast.loginAndVip.model;

import java.io.Serializable;

/**
 * One VIP good; passed between screens as a Serializable extra.
 */
public class VipGoodsModel implements Serializable {

    private String accName = "";
    private String productPrice = "";
    private String productOriginalPrice = "";
    private String paperWork = "";
    private String zPrice = "";
    private String zPaperWork = "";
    private String productKey = "";
    private int isSelect;

    public String getAccName() {
        return accName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }

    public String getPaperWork() {
        return paperWork;
    }

    public String getZPrice() {
        return zPrice;
    }

    public String getZPaperWork() {
        return zPaperWork;
    }

    public String getProductKey() {
        return productKey;
    }

    public int getIsSelect() {
        return isSelect;
    }
}
