/*
 * Gson model of the goods linked to a video. DataBean.goodinfo lists them, each with its id, name,
 * price, picture and URL. All values are kept as strings and filled by key name, so a renamed
 * field silently stays null.
 */
package com.valvatro.tonetin.bean;

import java.util.List;

/**
 * 视频关联的商品
 */
public class VideoGoodResponse {

    public static class DataBean {
        private List<GoodinfoBean> goodinfo;

        public List<GoodinfoBean> getGoodinfo() {
            return goodinfo;
        }

        public static class GoodinfoBean {
            private String goods_id;
            private String goods_name;
            private String goods_price;
            private String goods_pic;
            private String goods_url;

            public String getGoods_id() {
                return goods_id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public String getGoods_price() {
                return goods_price;
            }

            public String getGoods_pic() {
                return goods_pic;
            }

            public String getGoods_url() {
                return goods_url;
            }
        }
    }
}
