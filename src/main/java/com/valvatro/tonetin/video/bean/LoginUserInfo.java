/*
 * Only userid and img_head are read, and other keys in the stored JSON are ignored.
 */
package com.valvatro.tonetin.video.bean;

/**
 * 保存在 "currentUserInfo" 里的登录用户
 */
public class LoginUserInfo {
    private String userid;
    private String img_head;

    public String getUserid() {
        return userid;
    }

    public String getImg_head() {
        return img_head;
    }
}
