/*
 * Hosts the recommended-video feed: a vertical list laid out by ViewPagerLayoutManager and backed
 * by VideoListAdapter, loaded once when the activity is created. Lifecycle callbacks drive
 * playback of the adapter's current row. onResume plays it when the user-visible hint is set,
 * onPause pauses it, and onHiddenChanged pauses or plays it on hide and show. Row taps go to
 * videoViewClick to toggle play and pause, and the network request is kept in a
 * CompositeDisposable that is cleared when the view is destroyed.
 */
package com.valvatro.tonetin.video.player;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valvatro.tonetin.R;
import com.valvatro.tonetin.util.SharedPreferencesHelper;
import com.valvatro.tonetin.video.BaseFragment;
import com.valvatro.tonetin.video.network.NetWorkManager;
import com.valvatro.tonetin.video.network.base.ResponseTransformer;
import com.valvatro.tonetin.video.network.response.RecommendVideoResponse;
import com.valvatro.tonetin.video.network.schedulers.SchedulerProvider;
import com.valvatro.tonetin.video.widget.ViewPagerLayoutManager;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页推荐视频页面
 */

public class VideoPlayerListFragment extends BaseFragment {

    private RecyclerView mVideoListView;
    /**
     * Shared with the adapter from construction; requestDatas refills it in place rather than
     * replacing it.
     */
    private List<RecommendVideoResponse.DataBean.InfoBean> mPlayList = new ArrayList<>();
    private VideoListAdapter mAdapter;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView must run before requestDatas, because the success callback notifies mAdapter.
        initView();


        requestDatas();
    }

    private void initView() {

        mVideoListView = getView().findViewById(R.id.video_list);

        mAdapter = new VideoListAdapter(getActivity(), mPlayList);
        // Adapter changes do not alter the list's own size, so RecyclerView can skip re-measuring
        // itself on updates.
        mVideoListView.setHasFixedSize(true);
        ViewPagerLayoutManager layoutManager = new ViewPagerLayoutManager(getActivity(), RecyclerView.VERTICAL);
        mVideoListView.setLayoutManager(layoutManager);

        // Binding is required for the adapter's playback methods, which find row views through
        // getViewByPosition.
        mAdapter.bindToRecyclerView(mVideoListView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.e("OnItemClick", "=============");
                // A tap on the row body toggles that row; it is ignored while the row's loading
                // indicator is showing.
                mAdapter.videoViewClick(position);
            }
        });

        // Receives taps only from child views the adapter registers with addOnClickListener.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.user_head:
                        showToast("用户");
                        break;
                    case R.id.forward:
                        showToast("转发");
                        break;
                    case R.id.praise:

                        showToast("点赞");
                        break;
                }
            }
        });

    }


    private void requestDatas() {
        String cookie = SharedPreferencesHelper.getString("cookie", "");
        mCompositeDisposable.add(NetWorkManager.getRequest()
                .getRecommendVideoList(cookie, 0)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(result -> {
                    Log.e("VideoHomeRecommendFragment", "sucess");
                    // On success the list is cleared and refilled; an error is only logged, and
                    // the feed stays as it was.
                    if (result != null) {
                        mPlayList.clear();
                        mPlayList.addAll(result.getInfo());
                        // No row is started here; playback begins only from onResume,
                        // onHiddenChanged or a tap.
                        mAdapter.notifyDataSetChanged();
                    }
                }, throwable -> {
                    Log.e("VideoHomeRecommendFragment", "faile");
                }));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing disposes a request still in flight so its callback does not refill the list for
        // a destroyed view.
        mCompositeDisposable.clear();
    }

    /**
     * 当前Activity切换到前台的时候回调
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.e("VideoHomeRecommendFragment", "onResume getUserVisibleHint()=" + getUserVisibleHint());
        Log.e("VideoHomeRecommendFragment", "onResume isHidden()=" + isHidden());
        // currentSelect starts at 0, so the first resume tries row 0; if data has not arrived yet,
        // setVideoViewPlay finds no view and nothing plays.
        if (getUserVisibleHint()) {
            mAdapter.setCurrentVideoPlay();
        }
    }

    /**
     * 当前Activity切换到后台的时候回调
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e("VideoHomeRecommendFragment", "onPause()");
        // Pauses the current row whatever the visibility hint is.
        mAdapter.setCurrentVideoPause();
    }

    /**
     * 当该fragment调用show或hide的时候会回调
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        Log.e("VideoHomeRecommendFragment", "onHiddenChanged=" + hidden);
        // Hiding pauses the current row and showing plays it again, through the same currentSelect
        // that onResume and onPause use.
        if (hidden) {
            mAdapter.setCurrentVideoPause();
        } else {
            mAdapter.setCurrentVideoPlay();
        }
    }

    /**
     * 当该fragment展示在页面则会回调
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only logs; a change in the visibility hint does not start or pause playback by itself.
        Log.e("VideoHomeRecommendFragment", "setUserVisibleHint=" + isVisibleToUser);

    }
}
