/*
 * Gson model of a follow or unfollow answer; it carries only the resulting is_like state.
 */
package com.valvatro.tonetin.video.network.response;

/**
 * 关注/取消关注用户
 */
public class AttentionUserResponse {

    public static class DataBean {
        /**
         * "1" 已关注
         */
        private String is_like;

        public String getIs_like() {
            return is_like;
        }
    }
}
