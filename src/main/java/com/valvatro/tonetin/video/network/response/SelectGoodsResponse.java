/*
 * Gson model of the user's own goods list, each GoodsBean with its id, name, picture and price as
 * strings.
 */
package com.valvatro.tonetin.video.network.response;

import java.util.List;

/**
 * 用户自己的商品，发布视频时选择
 */
public class SelectGoodsResponse {

    public static class DataBean {
        private List<GoodsBean> goods;

        public List<GoodsBean> getGoods() {
            return goods;
        }

        public static class GoodsBean {
            private String id;
            private String name;
            private String pic;
            private String price;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPic() {
                return pic;
            }

            public String getPrice() {
                return price;
            }
        }
    }
}
