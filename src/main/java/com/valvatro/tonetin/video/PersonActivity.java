/*
 * Shows a user's profile screen: the avatar URL, name and id arrive as Intent extras, are
 * displayed, and the id drives one network request for that user's videos. The response fills
 * three lists, which back three grid pages in a ViewPager tied to a TabLayout. Tapping a thumbnail
 * opens PlayerActivity with the chosen item converted by toBeRecommend(). The pager adapter is
 * only created after the response has filled the lists and titles, and the request's subscription
 * lives in a CompositeDisposable that is cleared in onDestroy.
 */
package com.valvatro.tonetin.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valvatro.tonetin.R;
import com.valvatro.tonetin.util.SharedPreferencesHelper;
import com.valvatro.tonetin.video.network.NetWorkManager;
import com.valvatro.tonetin.video.network.base.ResponseTransformer;
import com.valvatro.tonetin.video.network.response.GetUserVideoResponse;
import com.valvatro.tonetin.video.network.schedulers.SchedulerProvider;
import com.valvatro.tonetin.video.player.PlayerActivity;
import com.valvatro.tonetin.video.utils.StatusBarUtil;
import com.valvatro.tonetin.video.widget.MetaballView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class PersonActivity extends BaseActivity {
    private ImageView head_iv, iv_user;
    private TextView tv_name, tv_id;
    private TabLayout tab_layout;
    private AppBarLayout appBar;
    private ViewPager viewpager;
    private MetaballView loadingView;
    /**
     * Copied from the Intent extras in onCreate; getStringExtra gives null for any extra the
     * caller left out.
     */
    private String head_url,  user_name, user_id;
    /**
     * Written only in the success callback and read by getPageTitle, so the pager adapter must not
     * be set before these entries are filled.
     */
    private String[] titles = new String[3];
    /**
     * These three lists are handed straight to the page adapters, so each page shows whatever
     * these lists hold when it is built.
     */
    private List<GetUserVideoResponse.DataBean.InfoBean> infoBeanList = new ArrayList<>();
    private List<GetUserVideoResponse.DataBean.DtInfoBean> dtInfoBeanList = new ArrayList<>();
    private List<GetUserVideoResponse.DataBean.LikeInfoBean> likeInfoBeanList = new ArrayList<>();
    private MyPagerAdapter myPagerAdapter;
    /**
     * Holds the video request subscription so onDestroy can drop it.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        setContentView(R.layout.activity_person);
        // The extras are read before initView, which uses them both for display and for the
        // request.
        head_url = getIntent().getStringExtra("head_url");
        user_name = getIntent().getStringExtra("user_name");
        user_id = getIntent().getStringExtra("user_id");
        initView();
    }

    private void initView() {
        head_iv = findViewById(R.id.head_iv);
        iv_user = findViewById(R.id.iv_user);
        tv_name = findViewById(R.id.tv_name);
        tv_id = findViewById(R.id.tv_id);
        tab_layout = findViewById(R.id.tab_layout);
        appBar = findViewById(R.id.appBar);
        viewpager = findViewById(R.id.viewpager);
        loadingView = findViewById(R.id.loading_view);

        // The avatar is cropped to a circle; if loading fails, the default profile icon is shown
        // instead.
        Glide.with(this)
                .load(head_url)
                .apply(new RequestOptions().circleCrop().error(R.drawable.me_me_ico))
                .into(iv_user);

        tv_name.setText(user_name);
        tv_id.setText("ID号：  "+user_id);
        // The request starts only after every view is looked up, because its callbacks touch
        // loadingView, viewpager and tab_layout.
        requestData();
    }

    private void requestData() {
        // The saved cookie, or an empty string if none is stored, is sent together with user_id.
        String cookie = SharedPreferencesHelper.getString("cookie", "");
        // The subscription is added to compositeDisposable, so clearing it in onDestroy stops the
        // callbacks below from running afterwards.
        compositeDisposable.add(NetWorkManager.getRequest().getUserVideo(cookie, user_id)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(bean -> {
                    // A null bean leaves the loading view showing and builds no pages.
                    if (bean != null) {
                        loadingView.setVisibility(View.GONE);
                        // Each list is checked on its own, so a missing list only leaves its page
                        // empty with a count of 0.
                        if (bean.getInfo() != null) {
                            infoBeanList.addAll(bean.getInfo());
                        }
                        if (bean.getDtInfo() != null) {
                            dtInfoBeanList.addAll(bean.getDtInfo());
                        }
                        if (bean.getLikeInfo() != null) {
                            likeInfoBeanList.addAll(bean.getLikeInfo());
                        }
                        // Each tab title is a label followed by its list size; with 5 info items
                        // the first title ends in " 5".
                        titles[0] = "作品 " + infoBeanList.size();
                        titles[1] = "动态 " + dtInfoBeanList.size();
                        titles[2] = "喜欢 " + likeInfoBeanList.size();
                        // The adapter is built here, after the lists and titles are filled, so
                        // instantiateItem and getPageTitle read complete data.
                        myPagerAdapter = new MyPagerAdapter();
                        viewpager.setAdapter(myPagerAdapter);
                        // setupWithViewPager creates one tab per page and takes each tab's text
                        // from getPageTitle.
                        tab_layout.setupWithViewPager(viewpager);
                    }
                }, e -> {
                    // On failure the spinner is hidden and a toast is shown; no adapter is set, so
                    // the pager and tabs stay empty.
                    loadingView.setVisibility(View.GONE);
                    showToast("加载失败");
                }));

    }

    /**
     * The pager holds three fixed pages built as plain views rather than fragments. Each page is a
     * three-column RecyclerView grid bound to one of the activity's lists.
     */
    class MyPagerAdapter extends PagerAdapter {

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The inflated layout's root must be a RecyclerView, or this cast fails.
            RecyclerView recyclerView = (RecyclerView) View.inflate(PersonActivity.this, R.layout.fragment_video_list, null);
            recyclerView.setLayoutManager(new GridLayoutManager(PersonActivity.this, 3));
            switch (position) {
                case 0:
                    // Page 0 shows infoBeanList; the click position is the item's index in that
                    // adapter.
                    InfoAdapter infoAdapter = new InfoAdapter(infoBeanList);
                    infoAdapter.bindToRecyclerView(recyclerView);
                    infoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            // getItem may return null, and a null item is skipped so no player is
                            // opened.
                            GetUserVideoResponse.DataBean.InfoBean infoBean = (GetUserVideoResponse.DataBean.InfoBean) adapter.getItem(position);
                            if (infoBean != null) {
                                Intent intent = new Intent(PersonActivity.this, PlayerActivity.class);
                                // toBeRecommend turns the item into the value PlayerActivity reads
                                // under "selectItem"; pages 1 and 2 pass their items the same way.
                                intent.putExtra("selectItem", infoBean.toBeRecommend());
                                startActivity(intent);
                            }
                        }
                    });

                    break;
                case 1:
                    // Page 1 shows dtInfoBeanList.
                    DtInfoAdapter dtInfoAdapter = new DtInfoAdapter(dtInfoBeanList);
                    dtInfoAdapter.bindToRecyclerView(recyclerView);
                    dtInfoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            GetUserVideoResponse.DataBean.DtInfoBean dtInfoBean = (GetUserVideoResponse.DataBean.DtInfoBean) adapter.getItem(position);
                            if (dtInfoBean != null) {
                                Intent intent = new Intent(PersonActivity.this, PlayerActivity.class);
                                intent.putExtra("selectItem", dtInfoBean.toBeRecommend());
                                startActivity(intent);
                            }
                        }
                    });
                    break;
                case 2:
                    // Page 2 shows likeInfoBeanList.
                    LikeInfoAdapter likeInfoAdapter = new LikeInfoAdapter(likeInfoBeanList);
                    likeInfoAdapter.bindToRecyclerView(recyclerView);
                    likeInfoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            GetUserVideoResponse.DataBean.LikeInfoBean likeInfoBean = (GetUserVideoResponse.DataBean.LikeInfoBean) adapter.getItem(position);
                            if (likeInfoBean != null) {
                                Intent intent = new Intent(PersonActivity.this, PlayerActivity.class);
                                intent.putExtra("selectItem", likeInfoBean.toBeRecommend());
                                startActivity(intent);
                            }
                        }
                    });
                    break;
            }
            // The same view is added to the container and returned, because isViewFromObject
            // matches a page by identity and destroyItem removes this object.
            container.addView(recyclerView);
            return recyclerView;
        }


        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // position is always 0 to 2 here, because getCount reports three pages.
            return titles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the RecyclerView returned by instantiateItem, so it can be removed as
            // a View.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Three matches both the switch cases in instantiateItem and the length of titles.
            return 3;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        /**
         * All three adapters use the same item layout and only bind the thumbnail from getPic,
         * showing the same icon while it loads and when it fails.
         */
        class InfoAdapter extends BaseQuickAdapter<GetUserVideoResponse.DataBean.InfoBean, BaseViewHolder> {

            public InfoAdapter(@Nullable List<GetUserVideoResponse.DataBean.InfoBean> data) {
                super(R.layout.item_person_video, data);
            }

            @Override
            protected void convert(BaseViewHolder helper, GetUserVideoResponse.DataBean.InfoBean item) {
                Glide.with(mContext)
                        .load(item.getPic())
                        .apply(new RequestOptions().placeholder(R.drawable.ic_insert_photo_black_24dp).error(R.drawable.ic_insert_photo_black_24dp))
                        .into((ImageView) helper.getView(R.id.thumbnail));
            }
        }

        class DtInfoAdapter extends BaseQuickAdapter<GetUserVideoResponse.DataBean.DtInfoBean, BaseViewHolder> {

            public DtInfoAdapter(@Nullable List<GetUserVideoResponse.DataBean.DtInfoBean> data) {
                super(R.layout.item_person_video, data);
            }

            @Override
            protected void convert(BaseViewHolder helper, GetUserVideoResponse.DataBean.DtInfoBean item) {
                Glide.with(mContext)
                        .load(item.getPic())
                        .apply(new RequestOptions().placeholder(R.drawable.ic_insert_photo_black_24dp).error(R.drawable.ic_insert_photo_black_24dp))
                        .into((ImageView) helper.getView(R.id.thumbnail));
            }
        }

        class LikeInfoAdapter extends BaseQuickAdapter<GetUserVideoResponse.DataBean.LikeInfoBean, BaseViewHolder> {

            public LikeInfoAdapter(@Nullable List<GetUserVideoResponse.DataBean.LikeInfoBean> data) {
                super(R.layout.item_person_video, data);
            }

            @Override
            protected void convert(BaseViewHolder helper, GetUserVideoResponse.DataBean.LikeInfoBean item) {
                Glide.with(mContext)
                        .load(item.getPic())
                        .apply(new RequestOptions().placeholder(R.drawable.ic_insert_photo_black_24dp).error(R.drawable.ic_insert_photo_black_24dp))
                        .into((ImageView) helper.getView(R.id.thumbnail));
            }
        }
    }

    /**
     * A public method taking a View, the signature the framework needs for an onClick handler; it
     * closes the screen.
     */
    public void close(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes the pending request before teardown, so a late response cannot update
        // views of a destroyed activity.
        compositeDisposable.clear();
        super.onDestroy();
    }
}
