/*
 * Holds one Android client's address, brand, model, device and Android release, plus progress and
 * status counters. Its identity is the address alone: equality and hashing ignore letter case and
 * the other fields, so beans for one address with different device details compare equal.
 */
package org.torvirex.bean;

import java.io.Serializable;

/**
 * 安卓客户端实体类
 */
public class ClientBean implements Serializable {

    /**
     * 地址
     */
    private String address;
    /**
     * 品牌
     */
    private String BRAND;
    /**
     * 产品
     */
    private String DEVICE;
    /**
     * 型号
     */
    private String MODEL;
    /**
     * Android 版本
     */
    private String RELEASE;
    /**
     * 进度
     */
    private int progress;
    /**
     * 状态
     */
    private int status;

    /**
     * Progress and status are not set here and stay 0 until their setters run. The arguments come
     * in the order brand, model, device, release, address, which differs from the field order, so
     * callers must follow this list.
     */
    public ClientBean(String BRAND, String MODEL, String DEVICE, String RELEASE, String address) {
        this.BRAND = BRAND;
        this.MODEL = MODEL;
        this.DEVICE = DEVICE;
        this.RELEASE = RELEASE;
        this.address = address;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (obj instanceof ClientBean) {
            ClientBean bean = (ClientBean) obj;
            // Only the other bean's address is trimmed before the case-insensitive comparison. A
            // null address on either bean throws NullPointerException instead of returning false.
            return this.address.equalsIgnoreCase(bean.getAddress().trim());
        } else {
            return false;
        }

    }

    /**
     * Hashes the trimmed address, each char case-folded as equalsIgnoreCase compares it, so equal
     * beans hash alike.
     */
    @Override
    public int hashCode() {
        int h = 0;
        for (char c : address.trim().toCharArray()) {
            // Upper- then lower-casing each char folds case the way equalsIgnoreCase does. For
            // example, "Ab" and "AB" both become 'a','b', so h = 97, then 31*97+98 = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
        }
        return h;
    }

    public String getAddress() {
        return address;
    }

    public String getBRAND() {
        return BRAND;
    }

    public String getDEVICE() {
        return DEVICE;
    }

    public String getMODEL() {
        return MODEL;
    }

    public int getProgress() {
        return progress;
    }

    public String getRELEASE() {
        return RELEASE;
    }

    public int getStatus() {
        return status;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBRAND(String BRAND) {
        this.BRAND = BRAND;
    }

    public void setDEVICE(String DEVICE) {
        this.DEVICE = DEVICE;
    }

    public void setMODEL(String MODEL) {
        this.MODEL = MODEL;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRELEASE(String RELEASE) {
        this.RELEASE = RELEASE;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
