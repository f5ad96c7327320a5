/*
 * Shows one user's videos as a three-column grid of thumbnails. getInstance stores the user id in
 * the fragment arguments. After the activity is created, initView builds the grid, reads that id
 * back and requests the list with the stored cookie, and a successful reply replaces the adapter
 * data. The pending request is held in a CompositeDisposable that is cleared when the view is
 * destroyed.
 */
package com.valvatro.tonetin.video.player;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valvatro.tonetin.R;
import com.valvatro.tonetin.util.SharedPreferencesHelper;
import com.valvatro.tonetin.video.BaseFragment;
import com.valvatro.tonetin.video.network.NetWorkManager;
import com.valvatro.tonetin.video.network.base.ResponseTransformer;
import com.valvatro.tonetin.video.network.response.GetUserVideoResponse;
import com.valvatro.tonetin.video.network.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be created through getInstance, because initView reads the userId argument that only
 * getInstance sets.
 */
public class VideoPersonListFragment extends BaseFragment {

    private RecyclerView mVideoListView;
    /**
     * Starts empty; a successful requestDatas hands the result list to the adapter with setNewData
     * instead of filling this list.
     */
    private List<GetUserVideoResponse.DataBean.InfoBean> datas = new ArrayList<>();
    private PersonListAdapter personListAdapter;
    private String userId;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * A public no-argument constructor lets the system recreate the fragment, and the arguments
     * bundle carries the user id across.
     */
    public VideoPersonListFragment() {

    }

    public static VideoPersonListFragment getInstance(String userId) {
        VideoPersonListFragment fragment = new VideoPersonListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
    }

    private void initView() {
        // getView is available here because onActivityCreated runs after onCreateView has returned
        // the layout.
        mVideoListView = getView().findViewById(R.id.video_list);
        mVideoListView.setBackgroundColor(Color.parseColor("#161923"));

        personListAdapter = new PersonListAdapter(datas);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        mVideoListView.setLayoutManager(layoutManager);

        // Binding attaches the adapter to this RecyclerView as its adapter.
        personListAdapter.bindToRecyclerView(mVideoListView);

        personListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {


            }
        });

        // The id is read after the grid and adapter exist, so the reply can update them.
        userId = getArguments().getString("userId");
        requestDatas();
    }

    private void requestDatas() {
        String cookie = SharedPreferencesHelper.getString("cookie", "");
        mCompositeDisposable.add(NetWorkManager.getRequest()
                .getUserVideo(cookie, userId)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(result -> {
                    // setNewData replaces the whole list, so a repeated request shows only the
                    // latest result.
                    personListAdapter.setNewData(result.getInfo());
                }, throwable -> {
                    // On failure only a toast is shown, and the grid keeps whatever it already
                    // had.
                    showToast("加载失败");
                }));

    }

    @Override
    public void onDestroyView() {
        // clear disposes the pending request so its callback does not reach the adapter after the
        // view is gone, and leaves the composite usable if the view is created again.
        mCompositeDisposable.clear();
        super.onDestroyView();
    }

    /**
     * Grid adapter that only loads each item's cover picture into its thumbnail view.
     */
    class PersonListAdapter extends BaseQuickAdapter<GetUserVideoResponse.DataBean.InfoBean, BaseViewHolder> {


        public PersonListAdapter(@Nullable List<GetUserVideoResponse.DataBean.InfoBean> data) {
            super(R.layout.item_person_video, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, GetUserVideoResponse.DataBean.InfoBean item) {

            ImageView thumbnail = helper.getView(R.id.thumbnail);
            Glide.with(mContext).load(item.getPic()).into(thumbnail);
        }
    }


}
