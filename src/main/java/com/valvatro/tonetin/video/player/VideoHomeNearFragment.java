/*
 * Shows nearby videos in a two-column staggered grid with pull-to-refresh and paging. A first load
 * or a refresh goes through the permission dispatcher: with location granted, GPSUtils reports a
 * fix that updates longitude and latitude before requestDatas runs; if permission is denied or no
 * fix is found, requestDatas runs with the coordinates already held. requestDatas reads page and
 * isLoadMore, which the refresh and load-more listeners set just before calling it, and either
 * replaces or extends the adapter's rows. Pending requests are dropped with the view, and the GPS
 * listener is removed on destroy.
 */
package com.valvatro.tonetin.video.player;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valvatro.tonetin.R;
import com.valvatro.tonetin.util.SharedPreferencesHelper;
import com.valvatro.tonetin.video.BaseFragment;
import com.valvatro.tonetin.video.network.NetWorkManager;
import com.valvatro.tonetin.video.network.base.ResponseTransformer;
import com.valvatro.tonetin.video.network.response.NearVideoListResponse;
import com.valvatro.tonetin.video.network.schedulers.SchedulerProvider;
import com.valvatro.tonetin.video.utils.DensityUtil;
import com.valvatro.tonetin.video.utils.GPSUtils;
import com.youth.banner.Banner;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class VideoHomeNearFragment  extends BaseFragment {
    private RecyclerView mVideoListView;
    private SwipeRefreshLayout refreshLayout;

    Banner head_banner;
    /**
     * Initial list handed to NearAdapter; a refresh replaces the adapter's rows through setNewData
     * rather than refilling this list.
     */
    private List<NearVideoListResponse.DataBean.InfoBean> datas=new ArrayList<>();
    /**
     * Zero-based page index sent to the server: reset to 0 on refresh, raised by one for each
     * load-more, and lowered again when that load-more fails.
     */
    private int page=0;
    private NearAdapter nearAdapter;
    /**
     * Set by whichever listener starts the request, so the shared response handler knows whether
     * to append rows or replace them.
     */
    private boolean isLoadMore=false;
    /**
     * Coordinates are sent as strings. They stay "0" until a location fix arrives, then keep the
     * last fix for all later requests.
     */
    private String longitude="0";
    private String latitude="0";
    List<String> bannerImgs=new ArrayList<>();
    /**
     * Holds every list request so onDestroyView can dispose of them together.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recyclerview,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views exist only after onCreateView, so setup runs here and reaches them through
        // getView().
        initView();
    }

    private void initView() {
        mVideoListView=getView().findViewById(R.id.video_list);
        // Pads the list 65dp at the top and 15dp at the bottom, converted to pixels for the
        // current screen density.
        mVideoListView.setPadding(0,DensityUtil.dip2px(getContext(),65),0,DensityUtil.dip2px(getContext(),15));
        nearAdapter=new NearAdapter(datas);
        StaggeredGridLayoutManager mLayoutManager=new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mVideoListView.setLayoutManager(mLayoutManager);
        nearAdapter.bindToRecyclerView(mVideoListView);
        nearAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A null item opens nothing. Otherwise the row is converted by toBeRecommend, and
                // that converted form is what PlayerActivity receives under "selectItem".
                NearVideoListResponse.DataBean.InfoBean item= (NearVideoListResponse.DataBean.InfoBean) adapter.getItem(position);
                if (item != null) {
                    Intent intent=new Intent(getActivity(), PlayerActivity.class);
                    intent.putExtra("selectItem",item.toBeRecommend());
                    startActivity(intent);
                }

            }
        });
        refreshLayout = getView().findViewById(R.id.refresh);
        // Places the refresh spinner so it starts 50dp and comes to rest 100dp from the top, with
        // both values converted to pixels.
        refreshLayout.setProgressViewOffset(false, DensityUtil.dip2px(getActivity(), 50), DensityUtil.dip2px(getActivity(), 100));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull resets to page 0 in replace mode and asks for the location again, so each
                // refresh also picks up a new position.
                isLoadMore=false;
                page=0;
                VideoHomeNearFragmentPermissionsDispatcher.getDataWhithLocationWithPermissionCheck(VideoHomeNearFragment.this);
            }
        });
        nearAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Page is raised before the call. With page 0 shown this asks for page 1; if that
                // fails, the error handler sets it back to 0.
                isLoadMore=true;
                page++;
                requestDatas();
            }
        },mVideoListView);
        // Shows the spinner for the first load; the success or error handler turns it off.
        refreshLayout.setRefreshing(true);
        // The first load takes the same permission path as a pull to refresh.
        VideoHomeNearFragmentPermissionsDispatcher.getDataWhithLocationWithPermissionCheck(VideoHomeNearFragment.this);
    }

    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void getDataWhithLocation(){
        // A fix and a failure both end in requestDatas, so each call loads the list once whether
        // or not a position is found; later position changes are ignored.
        GPSUtils.getInstance(getContext()).getLngAndLat(new GPSUtils.OnLocationResultListener() {
            @Override
            public void onLocationResult(Location location) {
                // The coordinates are stored first because requestDatas reads the fields when it
                // builds the request.
                longitude=String.valueOf(location.getLongitude());
                latitude=String.valueOf(location.getLatitude());
                Log.e("location",longitude+","+latitude);
                requestDatas();
            }

            @Override
            public void OnLocationChange(Location location) {

            }
            @Override
            public void onFailure() {
                requestDatas();
            }

        });
    }
    @SuppressLint("NeedOnRequestPermissionsResult")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the dispatcher. A grant fetches the location; a denial loads the
        // list with the current coordinates.
        VideoHomeNearFragmentPermissionsDispatcher.onRequestPermissionsResult(VideoHomeNearFragment.this, requestCode, grantResults);
    }
    @Override
    public void onDestroy() {
        // Removes the listener that getDataWhithLocation registered on the shared GPSUtils
        // instance.
        GPSUtils.getInstance(getContext()).removeListener();
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        // Clearing disposes of pending requests, so their handlers do not run against
        // refreshLayout or the adapter once the view is gone.
        subscriptions.clear();
        super.onDestroyView();
    }
    // Without location permission the list is loaded with the current (default) coordinates
    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void requestDatas(){
        // Sends the stored cookie with each request, or an empty string when none is saved.
        String cookie = SharedPreferencesHelper.getString("cookie","");
        subscriptions.add(NetWorkManager.getRequest().getNearVideoList(cookie,longitude,latitude,page).compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe((bean) -> {
                    if(bean != null){
                        // The spinner stops on any non-null answer, whether the request was a
                        // refresh or a load-more.
                        if(refreshLayout.isRefreshing()){
                            refreshLayout.setRefreshing(false);
                        }
                        List<NearVideoListResponse.DataBean.InfoBean> info = bean.getInfo();
                        if (info!=null) {
                            // Load-more appends the page and reports completion. An empty page
                            // shows the end state instead: for example, if page 2 returns 0 rows,
                            // loadMoreEnd is called.
                            if (isLoadMore) {
                                if (info != null && info.size() > 0) {
                                    nearAdapter.addData(bean.getInfo());
                                    nearAdapter.loadMoreComplete();
                                } else {
                                    nearAdapter.loadMoreEnd();
                                }
                            } else {
                                // A first load or a refresh replaces all rows with this page.
                                nearAdapter.setNewData(info);
                            }
                        }
                    }
                },(e)->{
                    if(refreshLayout.isRefreshing()){
                        refreshLayout.setRefreshing(false);
                    }
                    // A failed page is asked again when the footer shows again.
                    if (isLoadMore) {
                        page--;
                        nearAdapter.loadMoreFail();
                    }
                    // Every error shows a failure toast, whether the request was a refresh or a
                    // load-more.
                    showToast("加载失败");
                })
        );
    }
    /**
     * Binds each item_home_near row: cover picture, round avatar, caption, user name, like count
     * and distance.
     */
    class NearAdapter extends BaseQuickAdapter<NearVideoListResponse.DataBean.InfoBean,BaseViewHolder>
     {
        public NearAdapter(@Nullable List<NearVideoListResponse.DataBean.InfoBean> data) {
            super(R.layout.item_home_near, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, NearVideoListResponse.DataBean.InfoBean item) {
            // The placeholder and the error image are the same icon, so a cover that failed looks
            // the same as one still loading.
            Glide.with(mContext).load(item.getPic()).apply(new RequestOptions().placeholder(R.drawable.ic_insert_photo_black_24dp).error(R.drawable.ic_insert_photo_black_24dp)).into((ImageView) helper.getView(R.id.thumbnail));
            // The item's avatar file name is appended to a fixed path, and the image is cropped to
            // a circle.
            Glide.with(mContext).load("http://www.videoapp.example/Public/home/wap/heads/"+item.getImg_head()).apply(new RequestOptions().circleCrop()).into((ImageView) helper.getView(R.id.head_iv));
            // The caption falls back to the user name when the label is null or empty.
            helper.setText(R.id.des,TextUtils.isEmpty(item.getLabel())?item.getUsername():item.getLabel())
                  .setText(R.id.user_name,item.getUsername())
                  .setText(R.id.praise,item.getZan_times())
                  .setText(R.id.distance,item.getJvli());

        }
    }

}
