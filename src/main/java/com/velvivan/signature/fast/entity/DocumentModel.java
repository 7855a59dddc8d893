/*
 * Stores a file path with a reminder time as a LitePal-backed record, so instances can be saved
 * and queried through LitePalSupport, and it also implements Serializable.
 */
package com.velvivan.signature.fast.entity;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class DocumentModel extends LitePalSupport implements Serializable {

    private long id;
    private String path;//文件路径
    private long notifyTime;//提醒时间

    public long getId() {
        return id;
    }

    public long getNotifyTime() {
        return notifyTime;
    }

    public String getPath() {
        return path;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNotifyTime(long notifyTime) {
        this.notifyTime = notifyTime;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
