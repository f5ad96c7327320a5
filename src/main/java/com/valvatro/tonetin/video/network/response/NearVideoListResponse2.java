package com.valvatro.tonetin.video.network.response;

import java.io.Serializable;
import java.util.List;

/**
 * 图文推荐：一条带多张图片的动态
 */
public class NearVideoListResponse2 implements Serializable {

    public static class DataBean implements Serializable {

        public static class InfoBean implements Serializable {
            private String id;
            private String userid;
            private String username;
            private String img_head;
            private String label;
            private String article;
            private String addtime;
            private List<String> imgs;
            private String link;
            private String zan_times;
            private String zhuanfa;
            private String comment_counts;
            private String is_like;
            private String is_guanzhu;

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

            public String getLabel() {
                return label;
            }

            public String getArticle() {
                return article;
            }

            public String getAddtime() {
                return addtime;
            }

            public List<String> getImgs() {
                return imgs;
            }

            public String getLink() {
                return link;
            }

            public String getZan_times() {
                return zan_times;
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

            public String getIs_guanzhu() {
                return is_guanzhu;
            }
        }
    }
}
