/*
 * Gson model of picture-and-text posts. The outer class and DataBean only group InfoBean, and
 * everything is Serializable, so an item can travel in an Intent or Bundle.
 */
package com.valvatro.tonetin.video.network.response;

import java.io.Serializable;
import java.util.List;

/**
 * 图文推荐：一条带多张图片的动态
 */
public class NearVideoListResponse2 implements Serializable {

    public static class DataBean implements Serializable {

        /**
         * The author, counts, like state and link as in a recommended item, with the post's text,
         * time, pictures and whether the author is followed.
         */
        public static class InfoBean extends RecommendVideoResponse.DataBean.InfoBean {
            private String article;
            private String addtime;
            /**
             * Picture URLs in the order the JSON gives them; null, not empty, when the key is
             * missing.
             */
            private List<String> imgs;
            private String is_guanzhu;

            public String getArticle() {
                return article;
            }

            public String getAddtime() {
                return addtime;
            }

            public List<String> getImgs() {
                return imgs;
            }

            public String getIs_guanzhu() {
                return is_guanzhu;
            }
        }
    }
}
