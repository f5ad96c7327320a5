package com.valvatro.tonetin.video.network.response;

/**
 * 是否登录：当前会话的用户
 */
public class IsUserLoginResponse {

    public static class DataBean {
        private String userid;
        private String img_head;
        /**
         * 代理等级，大于0才能发布视频
         */
        private String zsdl_jb;

        public String getUserid() {
            return userid;
        }

        public String getImg_head() {
            return img_head;
        }

        public String getZsdl_jb() {
            return zsdl_jb;
        }
    }
}
