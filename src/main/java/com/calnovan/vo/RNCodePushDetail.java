/*
 * A mutable name and md5 pair; WeiBangApi sends one apps entry per instance.
 */
package com.calnovan.vo;

public class RNCodePushDetail {
    private String name;
    private String md5;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
