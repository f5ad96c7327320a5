/*
 * Binds recommended-video items to list rows and drives playback for those rows by position. Each
 * row gets a looping video, a cover, an author avatar, a like button, a forward button, a goods
 * tag and a comment count. The playback methods find views through getViewByPosition, so they act
 * only on rows the bound RecyclerView has laid out, and the hosting fragment must call
 * bindToRecyclerView first. currentSelect is shared state: setVideoViewPlay records it when a row
 * starts, the setCurrentVideo methods act on it, and the share callbacks use it to pick which
 * item's forward count to raise. Like and forward requests go through NetWorkManager and update
 * the row text on success; a like also updates the item.
 */
package com.valvatro.tonetin.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valvatro.tonetin.R;
import com.valvatro.tonetin.activity.LoginActivity;
import com.valvatro.tonetin.bean.Defaultcontent;
import com.valvatro.tonetin.util.Otin;
import com.valvatro.tonetin.util.SharedPreferencesHelper;
import com.valvatro.tonetin.video.PersonActivity;
import com.valvatro.tonetin.video.network.Exception.ExceptionUtils;
import com.valvatro.tonetin.video.network.NetWorkManager;
import com.valvatro.tonetin.video.network.base.ResponseTransformer;
import com.valvatro.tonetin.video.network.response.RecommendVideoResponse;
import com.valvatro.tonetin.video.network.schedulers.SchedulerProvider;
import com.valvatro.tonetin.video.record.utils.ToastUtils;
import com.valvatro.tonetin.video.widget.DrawableTextView;
import com.valvatro.tonetin.video.widget.LineView;
import com.valvatro.tonetin.video.widget.VideoPlayerView;
import com.valvatro.tonetin.view.likebutton.LikeButton;
import com.valvatro.tonetin.view.likebutton.OnLikeListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

/**
 * Serves as its own share callback, so every share started from forwardVideo reports back to
 * onResult, onError or onCancel.
 */
public class VideoListAdapter
        extends BaseQuickAdapter<RecommendVideoResponse.DataBean.InfoBean, BaseViewHolder>
        implements UMShareListener {

    /**
     * Position of the row last started by setVideoViewPlay. It starts at 0 and changes only when a
     * start actually happens, never on taps handled by videoViewClick.
     */
    private int currentSelect;
    /**
     * Host activity, used for window dimming in backgroundAlpha and as the context of share
     * actions; forwardVideo sets no share listeners when it is null.
     */
    private Activity aContext;

    public VideoListAdapter(Activity context, @Nullable List<RecommendVideoResponse.DataBean.InfoBean> data) {
        super(R.layout.item_home_video1, data);
        this.aContext = context;
    }

    /**
     * Runs on every bind, including for recycled rows, so each listener is replaced and captures
     * the current item and that row's views.
     */
    @Override
    protected void convert(BaseViewHolder helper, RecommendVideoResponse.DataBean.InfoBean item) {

        //加载封面
        ImageView coverView = helper.getView(R.id.coverView);
        Glide.with(mContext)
                .load(item.getPic())
                .into(coverView);

        VideoPlayerView videoPlayer = helper.getView(R.id.VideoView);
        //播放是的长宽比
        videoPlayer.setDisplayAspectRatio(2);
        videoPlayer.setLooping(true);
        // convert never calls start; playback begins only from setVideoViewPlay or videoViewClick.
        videoPlayer.setVideoPath(item.getLink());

        LineView loadingview = helper.getView(R.id.loading_view);
        // The loading indicator is left visible after an error, which also makes videoViewClick
        // ignore taps on this page.
        videoPlayer.setOnErrorListener(what -> {
            Log.e("VideoListAdapter", "video play onError=" + what);
            ToastUtils.s(mContext, "视频加载异常");
            loadingview.setVisibility(View.VISIBLE);
            videoPlayer.stopPlayback();
            return false;
        });
        videoPlayer.setOnInfoListener((what, extra) -> {
            switch (what) {
                // On the first rendered frame the cover gives way to the video and the loading
                // indicator hides; buffering start and end then show and hide the indicator during
                // playback.
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    coverView.setVisibility(View.GONE);
                    loadingview.setVisibility(View.INVISIBLE);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START: // MediaPlayer暂时不播放，以缓冲更多的数据
                    loadingview.setVisibility(View.VISIBLE);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END: // 填充缓冲区后，MediaPlayer恢复播放/暂停
                    loadingview.setVisibility(View.INVISIBLE);
                    break;
                case 10002:
                    loadingview.setVisibility(View.INVISIBLE);
                    break;
            }
        });

        // setVideoPraise later reads this praise text back and adds or subtracts one unless it
        // ends in w.
        helper.setText(R.id.praise, item.getZan_times() )
                .setText(R.id.forward, item.getZhuanfa())
                .setText(R.id.tv_user, "@" + item.getUsername())
                .setText(R.id.label, item.getLabel());

        // The avatar address is a fixed server path plus the item's image name, and the same
        // string is passed to the person screen as head_url.
        String url = "http://www.app.example/Public/home/wap/heads/"
                + item.getImg_head();
        Glide.with(mContext)
                .load(url)
                .apply(new RequestOptions().circleCrop()
                        .error(R.drawable.me_me_ico))
                .into((ImageView) helper.getView(R.id.user_head));
        // Tapping the avatar opens PersonActivity with the avatar address, name and user id shown
        // on this row.
        helper.getView(R.id.user_head).setOnClickListener((v) -> {
            Intent intent = new Intent(mContext, PersonActivity.class);
            intent.putExtra("head_url", url);
            intent.putExtra("user_name", item.getUsername());
            intent.putExtra("user_id", item.getUserid());
            mContext.startActivity(intent);

        });



        TextView tvPraiseNum = helper.getView(R.id.praise);
        LikeButton starButton = helper.getView(R.id.star_button);
        // The initial state comes from is_like being "1"; setVideoPraise writes "1" or "0" back
        // into the item, so a later rebind shows the updated state.
        starButton.setLiked("1".equals(item.getIs_like()));

        // Both callbacks send the same request; the status in the server reply, not which callback
        // fired, decides whether the count goes up or down.
        starButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                setVideoPraise(item, tvPraiseNum);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                setVideoPraise(item, tvPraiseNum);
            }
        });

        DrawableTextView dtvForward = helper.getView(R.id.forward);
        // The video link becomes the share target, and the popup is anchored to this view.
        dtvForward.setOnClickListener((v) -> forwardVideo(item.getLink(),dtvForward));

        DrawableTextView tvGoods = helper.getView(R.id.icon_goods);
        // The goods tag is hidden when there is no goods info or its name is null or empty;
        // otherwise it shows the name.
        if (item.getGoodsinfo() == null) {
            tvGoods.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(item.getGoodsinfo().getGoods_name())) {
                tvGoods.setVisibility(View.GONE);
            } else {
                tvGoods.setVisibility(View.VISIBLE);
                tvGoods.setText(item.getGoodsinfo().getGoods_name());
                tvGoods.setOnClickListener(v -> {
                    // With a goods id of "0" the tag is visible but a tap does nothing; any other
                    // id opens LoginActivity with loadIndex 6 and the goods page path.
                    if (!"0".equals(item.getGoodsinfo().getGoods_id())) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.putExtra("loadIndex", 6);
                        intent.putExtra("goodPath", "http://www.app.example" + item.getGoodsinfo().getGoods_url());
                        mContext.startActivity(intent);

                    }
                });
            }
        }


        DrawableTextView tvComment = helper.getView(R.id.comments);
        // TextUtils.isEmpty treats null like an empty string, so a missing count shows as "0".
        tvComment.setText(TextUtils.isEmpty(item.getComment_counts()) ? "0" : item.getComment_counts());
        //添加评论点击事件
        helper.addOnClickListener(R.id.comments);

    }


    /**
     * Shows a bottom popup with two share entries, the WEIXIN and WEIXIN_CIRCLE platforms, for the
     * given link, and dims the window while it is open.
     */
    private void forwardVideo(String videoUrl,DrawableTextView forward) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.alert_dilog3, null);
        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                Otin.getThis().dip2px(mContext, 100));
        // setOutsideTouchable relies on a background drawable being set for touches outside the
        // popup to dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        // Dimming starts right away; the dismiss listener below restores full opacity, whether the
        // popup closes after a share tap or an outside touch.
        backgroundAlpha(0.5f);
        popup.setOutsideTouchable(true);

        TextView ids_title1 = contentView.findViewById(R.id.ids_title1);
        TextView ids_title2 = contentView.findViewById(R.id.ids_title2);

        // Without a link or activity the popup still shows and dims, but neither entry reacts to
        // taps.
        if (videoUrl != null && aContext != null) {
            ids_title1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link goes in as the target URL with default title, text and image, and
                    // this adapter receives the result; the popup closes as soon as the share
                    // starts.
                    new ShareAction(aContext).withText(Defaultcontent.text + "来自示例商城")
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .withTitle(Defaultcontent.title)
                            .withMedia(new UMImage(aContext, Defaultcontent.imageurl))
                            .withTargetUrl(videoUrl
                            ).setCallback(VideoListAdapter.this).share();
                    popup.dismiss();
                }
            });
            ids_title2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareAction(aContext).withText(Defaultcontent.text + "来自示例商城")
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withTitle(Defaultcontent.title)
                            .withMedia(new UMImage(aContext, Defaultcontent.imageurl))
                            .withTargetUrl(videoUrl
                            ).setCallback(VideoListAdapter.this).share();
                    popup.dismiss();
                }
            });
        }
        // 设置好参数之后再show
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        popup.showAtLocation(forward, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 实现背景变暗
     *
     * @param bgAlpha 0变暗  1 全显
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha is written into the activity window's attributes; with no activity the window
        // is left as it is.
        if (null != aContext) {
            WindowManager.LayoutParams lp = aContext.getWindow().getAttributes();
            lp.alpha = bgAlpha;//0.0-1.0
            aContext.getWindow().setAttributes(lp);
        }
    }


    /**
     * Sends a like toggle. The counter text is read before the request. Status "1" adds one and
     * "2" subtracts one; any other status leaves the count alone. For example, "12" becomes "13"
     * on status 1. A count ending in "w" is an abbreviated value and is never changed. The new
     * state and count are kept in the item too, so a later bind shows them.
     */
    private void setVideoPraise(RecommendVideoResponse.DataBean.InfoBean item, TextView view) {
        String text = view.getText().toString();
        // The stored cookie, or an empty string if none is saved, is sent with the request.
        String cookie = SharedPreferencesHelper.getString("cookie", "");

        CompositeDisposable mCompositeDisposable = new CompositeDisposable();
        mCompositeDisposable.add(NetWorkManager.getRequest()
                .isLikeVideo(cookie, item.getId())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(result -> {

                    if ("1".equals(result.getStatus())) {
                        item.setIs_like("1");
                        if (!text.endsWith("w")) {
                            // The w check uses the text captured before the request, while the
                            // value incremented is read from the view again; the item's own count
                            // is adjusted in step.
                            view.setText(String.valueOf(Integer.valueOf(view.getText().toString()) + 1));
                            item.setZan_times(String.valueOf(Integer.valueOf(item.getZan_times()) + 1));
                        }
                    } else if ("2".equals(result.getStatus())) {
                        item.setIs_like("0");
                        if (!text.endsWith("w")) {
                            view.setText(String.valueOf(Integer.valueOf(view.getText().toString()) - 1));
                            item.setZan_times(String.valueOf(Integer.valueOf(item.getZan_times()) - 1));
                        }
                    }

                }, throwable -> {
                    Log.e("setVideoPraise", "fail");
                    // On failure the error goes to ExceptionUtils, and the counter text and item
                    // are left unchanged.
                    ExceptionUtils.handleExecption(mContext, throwable);
                }));

    }

    /**
     * Starts the row's video only if its view exists, is not already playing and is attached to
     * the window, and only then moves currentSelect to this position. The play icon is hidden even
     * when nothing starts. For example, calling it for row 2 before data has loaded finds no view
     * and leaves currentSelect unchanged.
     */
    public void setVideoViewPlay(int position) {
        Log.e("VideoHome", "setVideoViewPlay  position=" + position);
        VideoPlayerView videoPlayer = (VideoPlayerView) getViewByPosition(position, R.id.VideoView);
        if (videoPlayer != null && !videoPlayer.isPlaying() && videoPlayer.isAttachedToWindow()) {
            videoPlayer.start();
            currentSelect = position;
        }
        ImageView play = (ImageView) getViewByPosition(position, R.id.btn_play);
        if (play != null && play.getVisibility() == View.VISIBLE) {
            play.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses only a video that is playing; unlike videoViewClick, it does not show the play icon,
     * and currentSelect stays the same.
     */
    public void setVideoViewPause(int position) {
        Log.e("VideoHome", "setVideoViewPause  position=" + position);
        VideoPlayerView videoPlayer = (VideoPlayerView) getViewByPosition(position, R.id.VideoView);
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    /**
     * Stops the row's player only while it is playing, so a paused row is left as it is.
     */
    public void setVideoStopPlayback(int position) {
        Log.e("VideoHome", "setVideoViewPause  position=" + position);
        VideoPlayerView videoPlayer = (VideoPlayerView) getViewByPosition(position, R.id.VideoView);
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.stopPlayback();
        }
    }

    /**
     * Toggles play and pause for a tapped row, showing the play icon while paused and hiding it
     * while playing. Taps do nothing while the loading indicator is visible, which covers first
     * load, buffering and the error state. This path never updates currentSelect.
     */
    public void videoViewClick(int position) {
        if(getViewByPosition(position, R.id.loading_view).getVisibility()==View.VISIBLE){
            return;
        }
        VideoPlayerView videoPlayer = (VideoPlayerView) getViewByPosition(position, R.id.VideoView);
        ImageView play = (ImageView) getViewByPosition(position, R.id.btn_play);
        if (videoPlayer == null || play == null) {
            return;
        }

        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
            if (play.getVisibility() == View.GONE) {
                play.setVisibility(View.VISIBLE);
            }
        } else {
            videoPlayer.start();
            if (play.getVisibility() == View.VISIBLE) {
                play.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The three setCurrentVideo methods act on currentSelect, so after setVideoViewPlay(3) has
     * started row 3, setCurrentVideoPause pauses row 3.
     */
    public void setCurrentVideoPause() {
        setVideoViewPause(currentSelect);
    }

    public void setCurrentVideoPlay() {
        setVideoViewPlay(currentSelect);
    }

    public void setCurrentVideoStop() {
        setVideoStopPlayback(currentSelect);
    }


    /**
     * Called when a share succeeds. The forwarded item is taken to be the one at currentSelect,
     * not necessarily the row whose forward button was tapped, and its count rises only after the
     * transpond request succeeds.
     */
    @Override
    public void onResult(SHARE_MEDIA share_media) {
        ToastUtils.s(mContext, "转发成功");
        Log.e("转发", "onResult");
        RecommendVideoResponse.DataBean.InfoBean item = getItem(currentSelect);
        if (item != null) {
            DrawableTextView dtvForward = (DrawableTextView) getViewByPosition(currentSelect, R.id.forward);
            String textStr = dtvForward == null ? null : dtvForward.getText().toString();

            CompositeDisposable mCompositeDisposable = new CompositeDisposable();
            mCompositeDisposable.add(NetWorkManager.getRequest()
                    .transpond(item.getId())
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(result -> {
                        // Abbreviated counts ending in "w", and a page not laid out, are left
                        // unchanged. For example, "7" becomes "8".
                        if (textStr != null && !textStr.endsWith("w")) {
                            dtvForward.setText(String.valueOf(Integer.valueOf(textStr) + 1));
                        }
                    }, throwable -> Log.e("forward", "fail")));
        }
    }

    /**
     * Failure and cancel only show a toast; no request is sent and no count changes.
     */
    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        ToastUtils.s(mContext, "转发失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        ToastUtils.s(mContext, "转发取消");
    }

    /**
     * Only logs the position before the default handling; playback is not paused here.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        Log.e("VideoListAdapter", "onViewDetachedFromWindow,position=" + holder.getLayoutPosition());

        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Binds comment rows from their position alone; text colors alternate, and an optional
     * listener reports taps by position.
     */
    static class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.BaseViewHolder> {
        private final List<Integer> mData;
        private onItemClickListener onItemClickListerer;
        private Context mContext;

        public void setOnItemClickListerer(onItemClickListener l) {
            this.onItemClickListerer = l;
        }

        public CommentAdapter(Context context, List<Integer> data) {
            this.mData = data;
            this.mContext = context;
        }

        public interface onItemClickListener {
            void onItemClick(int position);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_video_comment, parent, false);
            return new BaseViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, final int position) {
            // Even positions use colorAccent and odd ones text5, so rows 0, 2 and 4 share one
            // color and rows 1 and 3 the other.
            if (position % 2 == 0) {
                holder.tv_user.setTextColor(mContext.getColor(R.color.colorAccent));
            } else {
                holder.tv_user.setTextColor(mContext.getColor(R.color.text5));
            }

            // A listener is attached only if one was set before the row binds; rows bound earlier
            // have none until they are bound again.
            if (onItemClickListerer != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListerer.onItemClick(position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }

        /**
         * Looks up the user and comment text views once per inflated row so binding can reuse
         * them.
         */
        class BaseViewHolder extends RecyclerView.ViewHolder {
            TextView tv_user, tv_comment;

            public BaseViewHolder(View itemView) {
                super(itemView);
                tv_user = itemView.findViewById(R.id.tv_user);
                tv_comment = itemView.findViewById(R.id.tv_comment);
            }
        }
    }

}
