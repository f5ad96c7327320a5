/*
 * Plays recommended videos as full-screen vertical pages. ViewPagerLayoutManager reports the first
 * layout, each selected page and each released page, and each report starts or pauses a video
 * through VideoListAdapter. requestDatas loads numbered pages that either refill mPlayList on
 * refresh or are appended on load-more, with page and isLoadMore set by the listener that calls
 * it. Tapping a comments button first runs a login check, and the comment dialog opens only if
 * that check succeeds. Lifecycle and hidden-state callbacks pause and resume the current video;
 * onPause stores the hidden state in the user-visible hint, which onResume then reads.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valvatro.tonetin.R;
import com.valvatro.tonetin.util.SharedPreferencesHelper;
import com.valvatro.tonetin.video.BaseFragment;
import com.valvatro.tonetin.video.CommentListDialog;
import com.valvatro.tonetin.video.network.Exception.ExceptionUtils;
import com.valvatro.tonetin.video.network.NetWorkManager;
import com.valvatro.tonetin.video.network.base.ResponseTransformer;
import com.valvatro.tonetin.video.network.response.RecommendVideoResponse;
import com.valvatro.tonetin.video.network.schedulers.SchedulerProvider;
import com.valvatro.tonetin.video.utils.DensityUtil;
import com.valvatro.tonetin.video.widget.OnViewPagerListener;
import com.valvatro.tonetin.video.widget.ViewPagerLayoutManager;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class VideoHomeRecommendFragment  extends BaseFragment {
    private VideoListAdapter mAdapter;
    private RecyclerView mVideoListView;
    private  final String TAG="VideoHome";
    private SwipeRefreshLayout refreshLayout;
    /**
     * The adapter is built on this same list, so a refresh refills it in place and then notifies
     * the adapter.
     */
    private List<RecommendVideoResponse.DataBean.InfoBean> mPlayList=new ArrayList<>();
    /**
     * Zero-based page index: 0 on refresh, raised by each load-more, and lowered again when that
     * load-more fails.
     */
    private int page=0;
    private boolean isLoadMore=false;
    /**
     * Holds the list requests and login checks; both onRefresh and onDestroyView clear it.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Public so that the fragment manager can recreate the fragment; the app uses getInstance.
     */
    public VideoHomeRecommendFragment() {
    }

    public static VideoHomeRecommendFragment getInstance() {
        return new VideoHomeRecommendFragment();
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recyclerview,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        mVideoListView=getView().findViewById(R.id.video_list);
        refreshLayout = getView().findViewById(R.id.refresh);
        refreshLayout.setProgressViewOffset(false, DensityUtil.dip2px(getActivity(), 50), DensityUtil.dip2px(getActivity(), 100));
        mAdapter=new VideoListAdapter(getActivity(),mPlayList);
        mVideoListView.setHasFixedSize(true);
        // Its OnViewPagerListener callbacks, set below, drive playback as pages change.
        final ViewPagerLayoutManager mLayoutManager=new ViewPagerLayoutManager(getActivity(),RecyclerView.VERTICAL);
        mVideoListView.setLayoutManager(mLayoutManager);
        mAdapter.bindToRecyclerView(mVideoListView);
        // Shown in place of the pages while the list holds no items, for example before the first
        // load returns.
        mAdapter.setEmptyView(R.layout.empty_home);
        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener(){

            @Override
            public void onInitComplete() {
                // Starts the video at position 0 once the first layout is done, so the first page
                // plays without a swipe.
                mAdapter.setVideoViewPlay(0);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // Pauses the current video whenever a page is released.
                mAdapter.setCurrentVideoPause();
            }
            @Override
            public void onPageSelected(int position, boolean bottom) {
                    // Starts the video at the newly selected position.
                    mAdapter.setVideoViewPlay(position);
            }

        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
     @Override
     public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
         Log.e("OnItemClick","=============");
         // A tap on a page passes its position to the adapter, which decides what the click does
         // to that video.
         mAdapter.videoViewClick(position);
     }
 });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // During a refresh, load more and nested scrolling are switched off and a request
                // still running is dropped, so no load-more request runs alongside page 0. The
                // answer switches them back on.
                subscriptions.clear();
                isLoadMore=false;
                page=0;
                mAdapter.setEnableLoadMore(false);
                mVideoListView.setNestedScrollingEnabled(false);
                requestDatas();
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                isLoadMore=true;
                // Example: with pages 0 and 1 shown, page becomes 2; if that request fails, the
                // error handler sets it back to 1, so the next load-more asks for 2 again.
                page++;
                requestDatas();
            }
        },mVideoListView);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                // Only the comments child view reacts. The item's comment count and id open the
                // dialog for that video, and a null item opens nothing.
                if(id == R.id.comments){
                    RecommendVideoResponse.DataBean.InfoBean infoBean= (RecommendVideoResponse.DataBean.InfoBean) adapter.getItem(position);
                    if (infoBean!=null) {
                        commentDialogShow( infoBean.getComment_counts(),infoBean.getId());
                    }
                }
            }
        });
            // First load: page 0 in replace mode.
            requestDatas();

    }
        /**
         * The dialog is opened only from the success handler of the login check, and the returned
         * bean is not read.
         */
        private void commentDialogShow(String commentCounts,String id) {
            String cookie = SharedPreferencesHelper.getString( "cookie","");
            subscriptions.add(NetWorkManager.getRequest().isLogin(cookie).compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe((bean) -> {
                        //第一个情况是用户是登陆状态，第二个是未登陆
                        CommentListDialog.newInstance(commentCounts,id).show(getChildFragmentManager(), "show");
                    },(e)->{
                      // Any error from the login check goes to ExceptionUtils with the activity,
                      // and no dialog is shown.
                      ExceptionUtils.handleExecption(getActivity(),e);
                    }));
    }

    private void requestDatas() {
        String cookie = SharedPreferencesHelper.getString( "cookie","");
        subscriptions.add(NetWorkManager.getRequest().getRecommendVideoList(cookie,page).compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe((bean) -> {
                    Log.e(TAG,"sucess");
                    // Only a pull to refresh turns the spinner on here, so this branch turns back
                    // on what onRefresh switched off.
                    if(refreshLayout.isRefreshing()){
                        refreshLayout.setRefreshing(false);
                        mAdapter.setEnableLoadMore(true);
                        mVideoListView.setNestedScrollingEnabled(true);
                    }
                    if(bean != null){
                        // Load-more appends non-empty pages and reports completion; an empty or
                        // null page calls loadMoreEnd instead.
                        if(isLoadMore){
                            List<RecommendVideoResponse.DataBean.InfoBean> info = bean.getInfo();
                            if(info != null && info.size() > 0){
                                mAdapter.addData(info);
                                mAdapter.loadMoreComplete();
                            }else{
                                mAdapter.loadMoreEnd();
                            }

                        }else{
                            // Replace mode empties the shared list and refills it, and
                            // notifyDataSetChanged redraws every page from it.
                            mPlayList.clear();
                            mPlayList.addAll(bean.getInfo());
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                },(e)->{
                    Log.e(TAG,"faile");
                    // The error path also turns load-more and nested scrolling back on; without
                    // this, a failed refresh would leave them off.
                    if(refreshLayout.isRefreshing()){
                        refreshLayout.setRefreshing(false);
                        mAdapter.setEnableLoadMore(true);
                        mVideoListView.setNestedScrollingEnabled(true);
                    }
                    if(isLoadMore){
                        // Lowers the page so the next load-more asks for the same page again.
                        page--;
                        mAdapter.loadMoreFail();
                    }
                })
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes of pending list requests and login checks, so their handlers do not run against
        // views that are gone.
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG,"onResume getUserVisibleHint()="+getUserVisibleHint());
        Log.e(TAG,"onResume isHidden()="+isHidden());
        // Resumes playback only if the hint is true, which onPause sets when the fragment was not
        // hidden.
        if(getUserVisibleHint()) {
            mAdapter.setCurrentVideoPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG,"onPause() getUserVisibleHint()="+getUserVisibleHint());
        Log.e(TAG,"onPause() isHidden()="+isHidden());
        // The video pauses on every pause. The hint then records whether the fragment was hidden
        // at that moment, for onResume to read.
        mAdapter.setCurrentVideoPause();
        if(isHidden()) {
            setUserVisibleHint(false);
        }else{
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG,"onHiddenChanged="+hidden);
        // Hiding pauses the current video and showing the fragment again resumes it.
        if(hidden) {
            mAdapter.setCurrentVideoPause();
        }else{
            mAdapter.setCurrentVideoPlay();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Adds only a log line to the default behaviour, which lets the hint changes made in
        // onPause be traced.
        super.setUserVisibleHint(isVisibleToUser);
        Log.e(TAG,"setUserVisibleHint="+isVisibleToUser);
    }
}
