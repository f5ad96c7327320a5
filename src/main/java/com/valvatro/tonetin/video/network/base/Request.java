/*
 * Declares the Retrofit HTTP API for the short-video feature. Every call is a POST to a path
 * relative to HOST. Each one returns an RxJava Observable of the package's own Response wrapper,
 * typed with the DataBean the caller expects. Most calls pass the session cookie as a "cookie"
 * header. Calls marked FormUrlEncoded send their @Field arguments as a form body. Callers such as
 * BindVideoUpInfoActivity unwrap the result with ResponseTransformer.handleResult() and then apply
 * SchedulerProvider's schedulers.
 */
package com.valvatro.tonetin.video.network.base;

import com.valvatro.tonetin.bean.CommentListEntity;
import com.valvatro.tonetin.bean.VideoGoodResponse;
import com.valvatro.tonetin.video.network.response.AttentionUserResponse;
import com.valvatro.tonetin.video.network.response.GetUPTokenResponse;
import com.valvatro.tonetin.video.network.response.GetUserVideoResponse;
import com.valvatro.tonetin.video.network.response.IsLikeVideoResponse;
import com.valvatro.tonetin.video.network.response.IsUserLoginResponse;
import com.valvatro.tonetin.video.network.response.NearVideoListResponse;
import com.valvatro.tonetin.video.network.response.RecommendVideoResponse;
import com.valvatro.tonetin.video.network.response.SelectGoodsResponse;
import com.valvatro.tonetin.video.network.response.TranspondResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface Request {
    /**
     * Interface fields are implicitly public static final, so this flag and the URLs below are
     * compile-time constants shared by every user of Request.
     */
    boolean isDebug = false;

    //外网地址
    String HEAD_LOCATION = "https://www.videoshop.example/Public/home/wap/heads/";
    /**
     * GoodsAdapter in BindVideoUpInfoActivity also uses HOST as a prefix, turning the relative
     * goods picture paths returned by selectgood into full image URLs.
     */
    String HOST = "https://www.videoshop.example";

    /**
     * app启动是否登陆接口
     */
    @POST("/shop/dspinfo/islogin")
    Observable<Response<IsUserLoginResponse.DataBean>> isLogin(@Header("cookie") String cookie);

    /**
     * 定位并获取视频列表数据
     * @param cookie    cookie
     * @param longitude 经度
     * @param latitude  纬度
     * @param page      页数
     */
    @FormUrlEncoded
    @POST("/Shop/Dspinfo/dsplist")
    Observable<Response<NearVideoListResponse.DataBean>> getNearVideoList(@Header("cookie") String cookie,
                                                                          @Field("longitude") String longitude,
                                                                          @Field("latitude") String latitude,
                                                                          @Field("page") int page);

    /**
     * 获取七牛上传token
     */
    @POST("/Shop/Dspinfo/qnToken")
    Observable<Response<GetUPTokenResponse.DataBean>> getQiNiuUpToken();

    /**
     * 获取短视频评论
     * @param dsp_id 视频id
     */
    @FormUrlEncoded
    @POST("/Shop/dspinfo/getcontent")
    Observable<Response<CommentListEntity.DataBean>> getComments(@Field("dsp_id") String dsp_id);


    /**
     * 发布短视频
     * @param cookie    cookie
     * @param videoPath 视频地址
     * @param label     描述标签
     * @param videoPic  视频图片
     */
    @FormUrlEncoded
    @POST("/Shop/Dspinfo/index")
    Observable<Response<Object>> upVideoToServer(@Header("cookie") String cookie,
                                                 @Field("link") String videoPath,
                                                 @Field("label") String label,
                                                 @Field("pic") String videoPic,
                                                 @Field("longitude") String longitude,
                                                 @Field("latitude") String latitude,
                                                 @Field("goods_id") String goodsId);


    /**
     * 推荐短视频列表请求
     * @param cookie    cookie
     * @param page      页数
     */
    @FormUrlEncoded
    @POST("/Shop/dspinfo/recommendvideo")
    Observable<Response<RecommendVideoResponse.DataBean>> getRecommendVideoList(@Header("cookie") String cookie,
                                                                                @Field("page") int page);


    /**
     * 判断短视频是否喜欢
     * @param cookie    cookie
     * @param videoId   视频id
     */
    @FormUrlEncoded
    @POST("/Shop/dspinfo/islikevideo")
    Observable<Response<IsLikeVideoResponse.DataBean>> isLikeVideo(@Header("cookie") String cookie,
                                                                   @Field("id") String videoId);

    /**
     * 转发
     * @param videoId 视频id
     */
    @FormUrlEncoded
    @POST("/Shop/dspinfo/transpond")
    Observable<Response<TranspondResponse.DataBean>> transpond(@Field("id") String videoId);


    /**
     * 发布评论
     * @param content 评论内容
     * @param dsp_id 视频id
     */
    @POST("/Shop/dspinfo/publicontent")
    @FormUrlEncoded
    Observable<Response<Object>> publicontent(@Header("cookie") String sessionCode, @Field("content") String content, @Field("dsp_id") String dsp_id);

    /**
     * 回复评论
     * @param cid 评论id
     * @param content 评论内容
     */
    @POST("/Shop/dspinfo/replycontent")
    @FormUrlEncoded
    Observable<Response<Object>> replycontent(@Header("cookie") String sessionCode, @Field("comment_id") String cid, @Field("content") String content);

    /**
     * 评论的回复
     * @param cid 评论id
     * @param rid 回复id
     * @param content 回复内容
     */
    @POST("/Shop/dspinfo/replycontent")
    @FormUrlEncoded
    Observable<Response<Object>> replycontent(@Header("cookie") String sessionCode, @Field("comment_id") String cid, @Field("reply_id") String rid, @Field("content") String content);

    /**
     * 用户视频
     * @param cookie    cookie
     * @param userid    用户id
     */
    @FormUrlEncoded
    @POST("/Shop/dspinfo/uservideo")
    Observable<Response<GetUserVideoResponse.DataBean>> getUserVideo(@Header("cookie") String cookie,
                                                                     @Field("userid") String userid);

    /**
     * 保存deviceToken
     * @param cookie 用户令牌
     * @param deviceToken 设备token
     */
    @FormUrlEncoded
    @POST("/Shop/GetdeviceToken/savedeviceToken")
    Observable<Response<Object>> savedeviceToken(@Header("cookie") String cookie, @Field("device_tokens") String deviceToken);

    /**
     * Fetches the goods the logged-in user can attach to a new video. It sends only the cookie
     * header, so there is no form body. BindVideoUpInfoActivity copies the returned goods list
     * into its picker, and the chosen item's id becomes the goods_id field of upVideoToServer.
     */
    @POST("/shop/dspinfo/selectgood")
    Observable<Response<SelectGoodsResponse.DataBean>> selectgood(@Header("cookie") String cookie);

    /**
     * 关注/取消关注用户
     * @param cookie    cookie
     * @param userid    被关注的用户id
     */
    @FormUrlEncoded
    @POST("/Shop/dspinfo/attentionuser")
    Observable<Response<AttentionUserResponse.DataBean>> attentionuser(@Header("cookie") String cookie,
                                                                       @Field("userid") String userid);

    /**
     * 视频关联的商品
     * @param cookie    cookie
     * @param id        视频id
     */
    @FormUrlEncoded
    @POST("/Shop/dspinfo/getdspgoods")
    Observable<Response<VideoGoodResponse.DataBean>> getdspgoods(@Header("cookie") String cookie,
                                                                 @Field("id") String id);
}
