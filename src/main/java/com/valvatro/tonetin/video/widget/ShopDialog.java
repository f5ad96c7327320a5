package com.valvatro.tonetin.video.widget;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valvatro.tonetin.R;
import com.valvatro.tonetin.activity.LoginActivity;
import com.valvatro.tonetin.bean.VideoGoodResponse;
import com.valvatro.tonetin.util.SharedPreferencesHelper;
import com.valvatro.tonetin.video.network.NetWorkManager;
import com.valvatro.tonetin.video.network.base.ResponseTransformer;
import com.valvatro.tonetin.video.network.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog fragment that shows the goods linked to one id in a list anchored to the bottom of the
 * screen. getInstance puts the id into the arguments. onActivityCreated reads it, binds the list
 * adapter and starts the request. The request's result replaces the adapter data and updates the
 * count label. onDestroyView clears the subscription so a late response does not touch views that
 * are gone.
 */
public class ShopDialog extends DialogFragment {
    /**
     * Handed to the adapter as its first backing list. setNewData later swaps in the server's
     * list.
     */
    private List<VideoGoodResponse.DataBean.GoodinfoBean> datas = new ArrayList<>();
    private String id;
    private BaseQuickAdapter<VideoGoodResponse.DataBean.GoodinfoBean, BaseViewHolder> adapter;

    private RecyclerView recyclerview;
    private TextView total;
    private CompositeDisposable disposable = new CompositeDisposable();

    public ShopDialog() {

    }

    /**
     * Use this factory rather than the empty constructor, because onActivityCreated reads "id"
     * from the arguments.
     */
    public static ShopDialog getInstance(String id) {
        ShopDialog instance = new ShopDialog();
        Bundle arguments = new Bundle();
        arguments.putString("id", id);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart because the dialog's window exists by then. The window is set full
        // width, docked at the bottom and two-thirds of the screen height. On a 1920-pixel-tall
        // screen that is 1280 pixels.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_comment_dialog_bg));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); //获得dm
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = (int) (dm.heightPixels * 0.667);
        window.setAttributes(wl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_shop, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        id = getArguments().getString("id");

        total = getView().findViewById(R.id.total);
        recyclerview = getView().findViewById(R.id.recyclerview);

        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new BaseQuickAdapter<VideoGoodResponse.DataBean.GoodinfoBean, BaseViewHolder>(R.layout.item_video_good, datas) {

            @Override
            protected void convert(BaseViewHolder helper, VideoGoodResponse.DataBean.GoodinfoBean item) {
                // The price is shown with a leading ¥ sign. The same icon serves as both the
                // loading placeholder and the error image.
                helper.setText(R.id.name, item.getGoods_name()).setText(R.id.price, "￥" + item.getGoods_price());

                Glide.with(mContext).load(item.getGoods_pic())
                        .apply(new RequestOptions().placeholder(R.drawable.ic_insert_photo_black_24dp)
                                .error(R.drawable.ic_insert_photo_black_24dp)).into((ImageView) helper.getView(R.id.img));
            }
        };
        adapter.bindToRecyclerView(recyclerview);
        // The empty layout shows until data arrives, and stays if the list is empty.
        adapter.setEmptyView(R.layout.empty_good_layout);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                VideoGoodResponse.DataBean.GoodinfoBean itemBean = (VideoGoodResponse.DataBean.GoodinfoBean) adapter.getItem(position);
                // Items with a null entry or a goods id of "0" do nothing when tapped. Any other
                // item opens LoginActivity with loadIndex 6 and a goods URL built by prefixing the
                // item's relative goods_url with the shop host.
                if (itemBean != null && !"0".equals(itemBean.getGoods_id())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("loadIndex", 6);
                    intent.putExtra("goodPath", "http://www.shop.example" + itemBean.getGoods_url());
                    startActivity(intent);
                }
            }
        });

        getDatas();
    }

    private void getDatas() {
        String cookie = SharedPreferencesHelper.getString("cookie", "");

        // Sends the saved cookie and this dialog's id. Errors are swallowed without any message,
        // so a failed load leaves the empty view in place.
        disposable.add(NetWorkManager.getRequest().getdspgoods(
                cookie, id
        ).compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(bean -> {
                    if (bean != null) {
                        adapter.setNewData(bean.getGoodinfo());
                        total.setText(bean.getGoodinfo().size() + "个商品");
                    }
                }, error -> {
                }));
    }

    @Override
    public void onDestroyView() {
        // clear disposes the pending request but keeps the container usable, so a recreated view
        // can add new subscriptions.
        disposable.clear();
        super.onDestroyView();
    }
}
