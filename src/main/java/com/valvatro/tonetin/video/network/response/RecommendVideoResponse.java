/*
 * Gson model of the recommended video list, together with the base item type that the nearby, user
 * and picture-post lists extend. InfoBean holds the author, media, counts, like state and linked
 * goods, all as strings filled from keys of the same names. InfoBean and GoodsinfoBean are
 * Serializable, so a whole item can be put in an Intent; the outer class and DataBean are not.
 * Only zan_times and is_like have setters. Changing them alters the item in place, so every holder
 * of that object sees the new values.
 */
package com.valvatro.tonetin.video.network.response;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐短视频列表
 */
public class RecommendVideoResponse {

    public static class DataBean {
        private List<InfoBean> info;

        public List<InfoBean> getInfo() {
            return info;
        }

        public static class InfoBean implements Serializable {
            private String id;
            private String userid;
            private String username;
            private String img_head;
            private String link;
            private String pic;
            private String label;
            /**
             * A count kept as a string: parse it, add or subtract, then write it back with
             * setZan_times.
             */
            private String zan_times;
            private String zhuanfa;
            private String comment_counts;
            private String is_like;
            /**
             * Null when the key is absent or null in the JSON.
             */
            private GoodsinfoBean goodsinfo;

            public String getId() {
                return id;
            }

            public String getUserid() {
                return userid;
            }

            public String getUsername() {
                return username;
            }

            public String getImg_head() {
                return img_head;
            }

            public String getLink() {
                return link;
            }

            public String getPic() {
                return pic;
            }

            public String getLabel() {
                return label;
            }

            public String getZan_times() {
                return zan_times;
            }

            public void setZan_times(String zan_times) {
                this.zan_times = zan_times;
            }

            public String getZhuanfa() {
                return zhuanfa;
            }

            public String getComment_counts() {
                return comment_counts;
            }

            public String getIs_like() {
                return is_like;
            }

            public void setIs_like(String is_like) {
                this.is_like = is_like;
            }

            public GoodsinfoBean getGoodsinfo() {
                return goodsinfo;
            }

            /**
             * Must stay Serializable, together with all its field types, or serializing an
             * InfoBean throws NotSerializableException.
             */
            public static class GoodsinfoBean implements Serializable {
                private String goods_id;
                private String goods_name;
                private String goods_url;

                public String getGoods_id() {
                    return goods_id;
                }

                public String getGoods_name() {
                    return goods_name;
                }

                public String getGoods_url() {
                    return goods_url;
                }
            }
        }
    }
}
