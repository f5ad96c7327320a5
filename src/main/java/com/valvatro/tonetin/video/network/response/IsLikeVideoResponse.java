package com.valvatro.tonetin.video.network.response;

/**
 * 点赞/取消点赞
 */
public class IsLikeVideoResponse {

    public static class DataBean {
        /**
         * "1" 已点赞，"2" 已取消
         */
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
