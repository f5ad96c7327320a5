/*
 * Gson model of the upload token answer: VideoRecordActivity passes token to the upload and puts
 * domain in front of the uploaded key.
 */
package com.valvatro.tonetin.video.network.response;

/**
 * 七牛上传token
 */
public class GetUPTokenResponse {

    public static class DataBean {
        private String token;
        /**
         * 上传后文件的访问域名，文件地址为 domain + key
         */
        private String domain;

        public String getToken() {
            return token;
        }

        public String getDomain() {
            return domain;
        }
    }
}
