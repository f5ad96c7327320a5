/*
 * Gson model of a short-video comment list: DataBean.commentList holds the comments, and each
 * comment carries its own replyList. There are only getters, so Gson fills the private fields from
 * keys with the same names. A missing key leaves its field null, lists included.
 */
package com.valvatro.tonetin.bean;

import java.util.List;

/**
 * 短视频评论列表，每条评论带它的回复
 */
public class CommentListEntity {

    public static class DataBean {
        /**
         * Null, not empty, when the key is absent.
         */
        private List<CommentListBean> commentList;

        public List<CommentListBean> getCommentList() {
            return commentList;
        }

        public static class CommentListBean {
            private String commentID;
            private String userName;
            private String userIMG;
            private String commentContent;
            /**
             * 秒
             */
            private String commentTime;
            /**
             * Null when the answer has no replyList key for this comment.
             */
            private List<ReplyListBean> replyList;

            public String getCommentID() {
                return commentID;
            }

            public String getUserName() {
                return userName;
            }

            public String getUserIMG() {
                return userIMG;
            }

            public String getCommentContent() {
                return commentContent;
            }

            /**
             * Seconds as a string; DateUtil.translateDate takes milliseconds, so parse it and
             * multiply by 1000 first, e.g. "1600000000" becomes 1600000000000L.
             */
            public String getCommentTime() {
                return commentTime;
            }

            public List<ReplyListBean> getReplyList() {
                return replyList;
            }

            public static class ReplyListBean {
                private String replyID;
                /**
                 * Carries a commentID of its own alongside its comment's.
                 */
                private String commentID;
                private String userName;
                private String userIMG;
                private String replyContent;
                private String replyTime;

                public String getReplyID() {
                    return replyID;
                }

                public String getCommentID() {
                    return commentID;
                }

                public String getUserName() {
                    return userName;
                }

                public String getUserIMG() {
                    return userIMG;
                }

                public String getReplyContent() {
                    return replyContent;
                }

                public String getReplyTime() {
                    return replyTime;
                }
            }
        }
    }
}
