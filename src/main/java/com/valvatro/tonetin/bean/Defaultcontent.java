/*
 * Default text, title and image for sharing a video; the image URL is built from Request.HOST when
 * the class loads and ignores the tonetin.host setting.
 */
package com.valvatro.tonetin.bean;

import com.valvatro.tonetin.video.network.base.Request;

/**
 * 分享的默认内容
 */
public class Defaultcontent {
    public static String text = "分享一个好看的短视频，";
    public static String title = "短视频";
    public static String imageurl = Request.HOST + "/Public/home/images/share.png";
}
