/*
 * Gson model of a user's videos in three lists: info, dtInfo and likeInfo. Every item type is a
 * RecommendVideoResponse item under another name, so all of them parse the same keys.
 */
package com.valvatro.tonetin.video.network.response;

import java.util.List;

/**
 * 用户的视频：作品、动态、喜欢
 */
public class GetUserVideoResponse {

    public static class DataBean {
        private List<InfoBean> info;
        private List<DtInfoBean> dtInfo;
        private List<LikeInfoBean> likeInfo;

        public List<InfoBean> getInfo() {
            return info;
        }

        public List<DtInfoBean> getDtInfo() {
            return dtInfo;
        }

        public List<LikeInfoBean> getLikeInfo() {
            return likeInfo;
        }

        public static class InfoBean extends RecommendVideoResponse.DataBean.InfoBean {
            /**
             * Returns the same object typed as the base class, for code that takes recommended
             * items.
             */
            public RecommendVideoResponse.DataBean.InfoBean toBeRecommend() {
                return this;
            }
        }

        /**
         * Adds nothing; it gives the dtInfo list its own element type while the fields stay the
         * same.
         */
        public static class DtInfoBean extends InfoBean {
        }

        public static class LikeInfoBean extends InfoBean {
        }
    }
}
