/*
 * Screen for publishing a video that has already been uploaded. It takes the video URL from the
 * "videoPath" Intent extra and shows a thumbnail. It loads the user's goods into a horizontal
 * picker where one item can be marked. When the user presses upload, it checks the title, asks for
 * location permission through BindVideoUpInfoActivityPermissionsDispatcher, reads coordinates
 * through GPSUtils, and then posts everything with upVideoToServer. If the location fails or
 * permission is denied, the post still goes out. Every subscription is kept in compositeDisposable
 * and cleared in onDestroy.
 */
package com.valvatro.tonetin.video.player;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valvatro.tonetin.R;
import com.valvatro.tonetin.util.SharedPreferencesHelper;
import com.valvatro.tonetin.video.BaseActivity;
import com.valvatro.tonetin.video.network.NetWorkManager;
import com.valvatro.tonetin.video.network.base.Request;
import com.valvatro.tonetin.video.network.base.ResponseTransformer;
import com.valvatro.tonetin.video.network.response.SelectGoodsResponse;
import com.valvatro.tonetin.video.network.schedulers.SchedulerProvider;
import com.valvatro.tonetin.video.record.utils.ToastUtils;
import com.valvatro.tonetin.video.utils.GPSUtils;
import com.valvatro.tonetin.video.widget.DrawableTextView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * The permission-annotated methods below are never called directly from onClick; they are reached
 * through BindVideoUpInfoActivityPermissionsDispatcher.
 */
@RuntimePermissions
public class BindVideoUpInfoActivity extends BaseActivity implements View.OnClickListener {
    private Button back;
    private RelativeLayout title;
    private EditText label;
    private String videoPath;
    private ImageView video_thumb;
    private ConstraintLayout content;
    private DrawableTextView select_goods;
    private Button upload_btn;
    /**
     * The coordinates stay "0" when no location is obtained, and those values are sent as the
     * longitude and latitude fields.
     */
    private String longitude = "0";
    private String latitude = "0";
    private RecyclerView goods_list;
    private List<SelectGoodsResponse.DataBean.GoodsBean> goodsBeanList = new ArrayList<>();
    private GoodsAdapter goodsAdapter;
    /**
     * A value of -1 means no goods item is chosen. An item click sets it, GoodsAdapter.convert
     * reads it to draw the check mark, and upVideoMsg reads it to pick the goods id.
     */
    private int selectPosition = -1;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_video_up_info);

        videoPath = getIntent().getStringExtra("videoPath");

        initView();
    }

    private void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        label = findViewById(R.id.label);
        video_thumb = findViewById(R.id.video_thumb);
        content = findViewById(R.id.content);
        select_goods = findViewById(R.id.select_goods);
        upload_btn = findViewById(R.id.upload_btn);
        goods_list = findViewById(R.id.goods_list);
        goods_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        goodsAdapter = new GoodsAdapter(goodsBeanList);
        goodsAdapter.bindToRecyclerView(goods_list);
        // The thumbnail URL is videoPath plus a fixed query suffix. upVideoMsg sends the same
        // string as the pic field, so the preview shown here matches the stored cover.
        Glide.with(this).load(videoPath + "?vframe/png/offset/1").into(video_thumb);
        back.setOnClickListener(this);
        upload_btn.setOnClickListener(this);
        goodsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectPosition = position;
                // Rebinding every row clears the check mark on the previously chosen item and
                // shows it on the new one.
                goodsAdapter.notifyDataSetChanged();
            }
        });

        getGoodsList();
    }

    private void getGoodsList() {
        // If no cookie is stored, an empty string is sent and the request still goes out.
        String cookie = SharedPreferencesHelper.getString("cookie", "");
        compositeDisposable.add(NetWorkManager.getRequest()
                .selectgood(cookie)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<SelectGoodsResponse.DataBean>() {
                    @Override
                    public void accept(SelectGoodsResponse.DataBean dataBean) throws Exception {
                        // A null goods list leaves the current items in place. An empty list
                        // clears them.
                        if (dataBean.getGoods() != null) {
                            goodsBeanList.clear();
                            goodsBeanList.addAll(dataBean.getGoods());
                            goodsAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failure only shows a toast. The picker stays empty, and the video can
                        // still be published without goods.
                        ToastUtils.s(BindVideoUpInfoActivity.this, "加载失败");
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.upload_btn:
                // Because the title is trimmed, a title of only spaces counts as empty.
                if (TextUtils.isEmpty(label.getText().toString().trim())) {
                    showToast("请先输入标题");
                } else {
                    // If both location permissions are already granted, upLoadVideoInfo runs at
                    // once. Otherwise the system dialog appears, and its answer comes back through
                    // onRequestPermissionsResult.
                    BindVideoUpInfoActivityPermissionsDispatcher.upLoadVideoInfoWithPermissionCheck(this);
                }

                break;
        }
    }

    private void upVideoMsg() {
        String cookie = SharedPreferencesHelper.getString("cookie", "");
        // goodsId stays an empty string when nothing is selected, and the empty goods_id is sent.
        String goodsId = "";
        if (selectPosition != -1 && goodsBeanList.size() >= selectPosition) {
            goodsId = goodsBeanList.get(selectPosition).getId();
        }
        // The label is trimmed again, so the server gets the same text that passed the empty
        // check.
        compositeDisposable.add(NetWorkManager.getRequest()
                .upVideoToServer(cookie, videoPath, label.getText().toString().trim(), videoPath + "?vframe/png/offset/1", longitude, latitude, goodsId)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Log.e("tonie upVideoToServer()", "sucess");

                        ToastUtils.s(BindVideoUpInfoActivity.this, "发布成功");

                        // RESULT_OK tells the activity that launched this screen that the video
                        // was published.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("tonie upVideoToServer()", "faile");
                        // On failure the screen stays open with its inputs intact, so the user can
                        // press upload again.
                        ToastUtils.s(BindVideoUpInfoActivity.this, "上传视频失败,请稍后再试");
                    }
                }));
    }

    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void upLoadVideoInfo() {
        // Both the result and the failure callbacks end in upVideoMsg, so the upload goes out with
        // or without a location. For example, a fix at 120.5, 30.25 sends "120.5" and "30.25".
        // Continuous updates in OnLocationChange are ignored.
        GPSUtils.getInstance(this).getLngAndLat(new GPSUtils.OnLocationResultListener() {
            @Override
            public void onLocationResult(Location location) {
                longitude = String.valueOf(location.getLongitude());
                latitude = String.valueOf(location.getLatitude());
                Log.e("location", longitude + "," + latitude);
                upVideoMsg();
            }

            @Override
            public void OnLocationChange(Location location) {

            }

            @Override
            public void onFailure() {
                upVideoMsg();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removing the GPS listener and clearing the disposables stops late location or network
        // callbacks from calling upVideoMsg or finish on a destroyed activity.
        GPSUtils.getInstance(this).removeListener();
        compositeDisposable.clear();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding here lets the dispatcher route this screen's request code to upLoadVideoInfo
        // or upLoadVideoInfoDenied.
        BindVideoUpInfoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void upLoadVideoInfoDenied() {
        // When permission is denied, the post still goes out, using the coordinate fields as they
        // stand, which is "0" unless a location was obtained earlier.
        upVideoMsg();
    }


    /**
     * An inner, non-static class, so that convert can read the activity's selectPosition directly.
     */
    class GoodsAdapter extends BaseQuickAdapter<SelectGoodsResponse.DataBean.GoodsBean, BaseViewHolder> {

        public GoodsAdapter(@Nullable List<SelectGoodsResponse.DataBean.GoodsBean> data) {
            super(R.layout.item_video_bind_goods, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SelectGoodsResponse.DataBean.GoodsBean item) {
            // Goods picture paths are relative, so HOST is put in front of them. The same drawable
            // is shown while loading and on failure.
            Glide.with(mContext)
                    .load(Request.HOST + item.getPic())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_insert_photo_black_24dp)
                            .error(R.drawable.ic_insert_photo_black_24dp))
                    .into((ImageView) helper.getView(R.id.iv_goods));
            helper.setText(R.id.tv_name, item.getName())
                    .setText(R.id.tv_price, "￥  " + item.getPrice());
            // Compares the row's layout position with selectPosition, so exactly one row, or none
            // when the value is -1, shows check_view.
            if (helper.getLayoutPosition() == selectPosition) {
                helper.setVisible(R.id.check_view, true);
            } else {
                helper.setVisible(R.id.check_view, false);
            }
        }
    }

}
