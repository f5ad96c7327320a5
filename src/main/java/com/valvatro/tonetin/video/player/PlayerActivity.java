/*
 * Shows a vertically paged feed of recommended videos, starting with the item passed in the
 * launching intent and then appending pages fetched from the server with the stored cookie.
 * initView wires up the RecyclerView and a pager-style layout manager whose page callbacks start
 * and pause playback through the adapter. It also sets up pull-to-refresh, load-more and the
 * comment button, then makes the first request. requestDatas is the one request path: the shared
 * page and isLoadMore fields decide how each response is applied, and every subscription goes into
 * one CompositeDisposable that onDestroy clears.
 */
package com.valvatro.tonetin.video.player;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valvatro.tonetin.R;
import com.valvatro.tonetin.util.SharedPreferencesHelper;
import com.valvatro.tonetin.video.BaseActivity;
import com.valvatro.tonetin.video.CommentListDialog;
import com.valvatro.tonetin.video.network.Exception.ExceptionUtils;
import com.valvatro.tonetin.video.network.NetWorkManager;
import com.valvatro.tonetin.video.network.base.ResponseTransformer;
import com.valvatro.tonetin.video.network.response.RecommendVideoResponse;
import com.valvatro.tonetin.video.network.schedulers.SchedulerProvider;
import com.valvatro.tonetin.video.utils.DensityUtil;
import com.valvatro.tonetin.video.utils.StatusBarUtil;
import com.valvatro.tonetin.video.widget.OnViewPagerListener;
import com.valvatro.tonetin.video.widget.ViewPagerLayoutManager;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：播放器
 */
public class PlayerActivity extends BaseActivity {

    private static final String TAG = "PlayerActivity";
    /**
     * Backing list handed to the adapter; index 0 holds the intent's selected item when one was
     * passed, and server pages are appended after it.
     */
    private List<RecommendVideoResponse.DataBean.InfoBean> mPlayList = new ArrayList<>();
    private VideoListAdapter mAdapter;
    private RecyclerView mVideoListView;
    private SwipeRefreshLayout refreshLayout;
    private RecommendVideoResponse.DataBean.InfoBean selectItem;
    private int page = 0;//加载数据的页数
    /**
     * True only while the latest request came from load-more; requestDatas uses it to choose
     * between appending with load-more status and plain appending.
     */
    private boolean isLoadMore = false;
    /**
     * Holds every request subscription so onDestroy can cancel those still pending.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarDarkTheme(this,false);
        setContentView(R.layout.activity_player);
        //选中item
        selectItem = (RecommendVideoResponse.DataBean.InfoBean) getIntent().getSerializableExtra("selectItem");
        // With no extra the list starts empty and fills only from the server.
        if(selectItem != null) mPlayList.add(selectItem);
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because the next line reads the extra through getIntent();
        // without it the old intent's item would be read.
        setIntent(intent);
        //选中item
        selectItem = (RecommendVideoResponse.DataBean.InfoBean) getIntent().getSerializableExtra("selectItem");
        // A reused activity starts over: the list is rebuilt around the new selected item and
        // paging resets to page 0 before a fresh request.
        mPlayList.clear();
        if(selectItem != null) mPlayList.add(selectItem);
        isLoadMore = false;
        page = 0;
        // initView already ran in onCreate, so mAdapter exists by the time a new intent arrives.
        mAdapter.setNewData(mPlayList);
        requestDatas();

    }

    public void onback(View view){
        finish();
    }

    private void initView() {
        mVideoListView = findViewById(R.id.video_list);
        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setProgressViewOffset(false, DensityUtil.dip2px(this, 50), DensityUtil.dip2px(this, 100));
        mAdapter = new VideoListAdapter(PlayerActivity.this, mPlayList);
        mVideoListView.setHasFixedSize(true);
        ViewPagerLayoutManager mLayoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
        mVideoListView.setLayoutManager(mLayoutManager);

        // Binding gives the adapter this RecyclerView, which the empty view and the load-more
        // listener below attach to.
        mAdapter.bindToRecyclerView(mVideoListView);
        mAdapter.setEmptyView(R.layout.empty_home);
        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {

            @Override
            public void onInitComplete() {
                // Plays the first page once layout is done; when an intent item was passed, that
                // is the selected video.
                mAdapter.setVideoViewPlay(0);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // The page leaving the screen is paused here, before onPageSelected starts
                // playback at the new position.
                mAdapter.setCurrentVideoPause();
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                mAdapter.setVideoViewPlay(position);
            }
        });
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            Log.e("OnItemClick", "=============" );
            // A tap on a page is passed to the adapter with that page's position.
            mAdapter.videoViewClick(position);
        });
        refreshLayout.setOnRefreshListener(() -> {
            // Refresh drops everything, including the intent's selected item, and reloads from
            // page 0.
            mPlayList.clear();
            mAdapter.notifyDataSetChanged();
            isLoadMore = false;
            page = 0;
            // Load-more stays off while the list is being rebuilt. It is turned back on when
            // requestDatas answers.
            mAdapter.setEnableLoadMore(false);
            // block touches while refreshing
            mVideoListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            requestDatas();
        });

        mAdapter.setOnLoadMoreListener(() -> {
            isLoadMore = true;
            // The page advances before the request; a failure steps it back, e.g. page 2 failing
            // returns to 1, so the next load-more asks for page 2 again.
            page++;
            requestDatas();
        }, mVideoListView);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.comments:
                        RecommendVideoResponse.DataBean.InfoBean item = (RecommendVideoResponse.DataBean.InfoBean) adapter.getItem(position);
                        // Comments open only after the login check in commentDialogShow succeeds.
                        if(item != null ) {
                            commentDialogShow(item.getComment_counts(), item.getId());
                        }
                        break;

                }
            }
        });
        //请求数据
        requestDatas();
    }

    /**
     * Asks the server whether the stored cookie is logged in and shows the comment dialog only on
     * success; any error goes to ExceptionUtils, and then no dialog appears.
     */
    private void commentDialogShow(String count, String videoId){

        String cookie = SharedPreferencesHelper.getString("cookie","");

        mDisposable.add(NetWorkManager.getRequest().isLogin(cookie)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(bean -> {
                    CommentListDialog.newInstance(count, videoId).show(getSupportFragmentManager(),"show");
                },throwable -> {
                    ExceptionUtils.handleExecption(PlayerActivity.this,throwable);
                }));

    }

    private void requestDatas(){
        String cookie = SharedPreferencesHelper.getString("cookie","");

        mDisposable.add(NetWorkManager.getRequest().getRecommendVideoList(cookie, page)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(bean -> {

                    // Only a request started by refresh leaves the layout refreshing, so only that
                    // case restores touch handling and load-more; initial and load-more responses
                    // skip this block.
                    if(refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                        mVideoListView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                return false;
                            }
                        });
                        mAdapter.setEnableLoadMore(true);
                    }

                    // A null body adds nothing, though refresh state has already been reset above.
                    if(bean != null) {
                        if(isLoadMore) {
                            List<RecommendVideoResponse.DataBean.InfoBean> list = bean.getInfo();
                            // An empty page ends load-more so the footer stops asking; a non-empty
                            // page is appended and the footer is released for the next page.
                            if (list != null && list.size() > 0) {
                                mAdapter.addData(list);
                                mAdapter.loadMoreComplete();
                            } else {
                                mAdapter.loadMoreEnd();
                            }
                        } else {
                            // Responses to the first load, a new intent and a refresh are appended
                            // as they are, after the selected item if any, with no end-of-list
                            // check.
                            mAdapter.addData(bean.getInfo());
                        }
                    }
                },throwable -> {
                    // Errors also unblock touches and re-enable load-more after a refresh, so a
                    // failed refresh does not leave the list locked.
                    if(refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                        mVideoListView.setOnTouchListener(null);
                        mAdapter.setEnableLoadMore(true);
                    }
                    if(isLoadMore) {
                        // Steps the page back so the next load-more requests the same page again,
                        // and marks the footer as failed.
                        page--;
                        mAdapter.loadMoreFail();
                    }
                }));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes whichever video the adapter holds as current when the activity returns to the
        // foreground.
        mAdapter.setCurrentVideoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdapter.setCurrentVideoPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped before pending requests are dropped, so no callback can update the
        // list afterwards.
        mAdapter.setCurrentVideoStop();
        mDisposable.clear();
    }
}
