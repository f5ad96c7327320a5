/*
 * Gson model of nearby videos: each item is a recommended item plus jvli.
 */
package com.valvatro.tonetin.video.network.response;

import java.util.List;

/**
 * 附近的短视频列表
 */
public class NearVideoListResponse {

    public static class DataBean {
        private List<InfoBean> info;

        public List<InfoBean> getInfo() {
            return info;
        }

        /**
         * The same video as a recommended item, with its distance from the requested point.
         */
        public static class InfoBean extends RecommendVideoResponse.DataBean.InfoBean {
            /**
             * A string as the server sends it; null when the key is missing.
             */
            private String jvli;

            public String getJvli() {
                return jvli;
            }

            /**
             * The same object typed as the base class; a cast back to this type keeps jvli
             * reachable.
             */
            public RecommendVideoResponse.DataBean.InfoBean toBeRecommend() {
                return this;
            }
        }
    }
}
