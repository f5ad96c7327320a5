/*
 * A pager page that plays one video, looping, from the "path" argument in a PLVideoView. Playback
 * follows both the pager and the lifecycle. setUserVisibleHint starts or pauses the video as the
 * page is shown or hidden, onPause pauses it, and onResume restarts it only if this page is the
 * visible one. The avatar, praise and forward buttons only show toasts.
 */
package com.valvatro.tonetin.video.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valvatro.tonetin.R;
import com.valvatro.tonetin.video.BaseFragment;
import com.valvatro.tonetin.video.widget.DrawableTextView;
import com.pili.pldroid.player.widget.PLVideoView;

/**
 * 主页播放的fragment类
 **/
public class HomeVideoPlayFragment extends BaseFragment implements View.OnClickListener {

    private ImageView btn_play;
    private PLVideoView videoView;
    private String videoPath;

    private ImageView user_head;
    private DrawableTextView praise;
    private DrawableTextView forward;

    public HomeVideoPlayFragment() {
    }

    /**
     * The path is stored in the arguments Bundle, not a field, so it is restored when the system
     * recreates the fragment.
     */
    public static HomeVideoPlayFragment getInstance(String path) {
        HomeVideoPlayFragment fragment = new HomeVideoPlayFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_home_video1, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This is read in onActivityCreated, after onCreateView, so getView() is no longer null
        // when initViews looks up its children.
        videoPath = getArguments().getString("path");
        initViews();
        attachListener();
    }

    private void initViews() {

        videoView = getView().findViewById(R.id.VideoView);
        btn_play = getView().findViewById(R.id.btn_play);
        user_head = getView().findViewById(R.id.user_head);
        praise = getView().findViewById(R.id.praise);
        forward = getView().findViewById(R.id.forward);

        //设置尺寸
        videoView.setDisplayAspectRatio(2);
        // Looping keeps the page replaying for as long as it stays visible, with no completion
        // handling needed.
        videoView.setLooping(true);
        videoView.setVideoPath(videoPath);

        //用户头像
        Glide.with(getActivity())
                .load(videoPath)
                .apply(new RequestOptions().circleCrop())
                .into(user_head);
    }

    private void attachListener() {
        user_head.setOnClickListener(this);
        praise.setOnClickListener(this);
        forward.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //点赞
            case R.id.praise:
                showToast("点赞");
                break;
            //转发
            case R.id.forward:
                showToast("转发");
                break;
            //用户
            case R.id.user_head:
                showToast("用户");
                break;
        }
    }

    /**
     * 判断Fragment是否可见
     **/
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before the views exist, while videoView is still null. The null
        // checks skip that case, and onResume starts playback later.
        if (isVisibleToUser) {
            if (videoView != null && !videoView.isPlaying()) {
                videoView.start();
            }
        } else {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing whenever the host pauses stops audio from playing in the background, whether or
        // not this page is the visible one.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * Fragment 回到前台的对时候，界面会调用d onResume,
     * 判断当前Fragment是否可见，是的话则需要播放视频
     **/
    @Override
    public void onResume() {
        super.onResume();
        // The visibility hint is checked so that only the page in view resumes playback.
        // Neighbouring pages the pager keeps alive stay paused.
        if (getUserVisibleHint()) {
            if (videoView != null && !videoView.isPlaying()) {
                videoView.start();
            }
        }
    }

}
