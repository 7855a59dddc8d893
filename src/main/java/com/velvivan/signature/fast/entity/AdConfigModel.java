/*
 * Holds one API response: a status code, a message, a string-to-string map payload and an int flag
 * for closing ads, each set and read through plain accessors.
 */
package com.velvivan.signature.fast.entity;

import java.util.Map;

/**
 * api返回数据类
 */

public class AdConfigModel {
    /**
     * Status values for code; an int field starts at 0, so a response that never sets code reads
     * as ERRORCODE.
     */
    public static final int USEREXISTCODE = 1;
    public static final int SUCCESSCODE = 200;
    public static final int ERRORCODE = 0;

    private int closeAd;//是否关闭广告
    private int code;
    private String msg;
    private Map<String, String> obj;

    public int getCloseAd() {
        return closeAd;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public void setCloseAd(int closeAd) {
        this.closeAd = closeAd;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(Map<String, String> obj) {
        this.obj = obj;
    }
}
