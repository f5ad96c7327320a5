/*
 * Gson model of the forward answer; its data has no fields, so any content in it is ignored.
 */
package com.valvatro.tonetin.video.network.response;

/**
 * 转发
 */
public class TranspondResponse {

    public static class DataBean {
    }
}
