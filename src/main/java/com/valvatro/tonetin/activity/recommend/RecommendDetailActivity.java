/*
 * Shows the detail page for one recommended post, passed in the launching Intent under "bean": an
 * image pager, author info with a follow button, forward/comment/like counters, and a comment list
 * whose header repeats the post text. onCreate builds everything in a fixed order. initView
 * creates the comment adapter, setData needs that adapter for its header and starts the first
 * comment fetch, and setForce uses head_force_title, which only setData assigns. Follow, like,
 * comment and forward-count requests go through NetWorkManager, and each subscription is kept in
 * one CompositeDisposable that onDestroy clears. A local broadcast with action CommentSuccess
 * makes the page reload its comment list.
 */
package com.valvatro.tonetin.activity.recommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valvatro.tonetin.R;
import com.valvatro.tonetin.activity.recommend.statusBar.ImmersionBar;
import com.valvatro.tonetin.bean.CommentListEntity;
import com.valvatro.tonetin.bean.Defaultcontent;
import com.valvatro.tonetin.util.DateUtil;
import com.valvatro.tonetin.util.Otin;
import com.valvatro.tonetin.util.Resolution;
import com.valvatro.tonetin.util.SharedPreferencesHelper;
import com.valvatro.tonetin.video.BaseActivity;
import com.valvatro.tonetin.video.PersonActivity;
import com.valvatro.tonetin.video.network.Exception.ExceptionUtils;
import com.valvatro.tonetin.video.network.NetWorkManager;
import com.valvatro.tonetin.video.network.base.ResponseTransformer;
import com.valvatro.tonetin.video.network.response.NearVideoListResponse2;
import com.valvatro.tonetin.video.network.schedulers.SchedulerProvider;
import com.valvatro.tonetin.video.record.utils.ToastUtils;
import com.valvatro.tonetin.video.utils.LoginUserUtils;
import com.valvatro.tonetin.video.widget.DrawableTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick handles the back button, the forward and like counters, and both comment triggers,
 * dispatching on the clicked view's id.
 */
public class RecommendDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The post shown on this page. Every later method assumes it is non-null, which onCreate
     * ensures by finishing early when the extra is missing.
     */
    private NearVideoListResponse2.DataBean.InfoBean infoBean = null;

    private ViewPager imagePage;
    private TextView picture_number;
    private CollapsingToolbarLayout toolbar_layout;
    private AppBarLayout appBar;
    private RecyclerView recycler;
    private ImageView back;
    private ImageView head_image_title;
    private TextView name_title;
    private ImageView force_title;
    private ImageView head_force_title;
    private RelativeLayout rl_title_user;
    private View line;
    private ConstraintLayout rl_title;
    private TextView tv_com;
    private DrawableTextView forward;
    private DrawableTextView comments;
    private DrawableTextView zan;
    private CoordinatorLayout main;
    /**
     * Backing list handed to the comment adapter when it is built; setNewData later swaps in the
     * server's list.
     */
    private List<CommentListEntity.DataBean.CommentListBean> commentListBeanList = new ArrayList<>();
    private BaseQuickAdapter<CommentListEntity.DataBean.CommentListBean, BaseViewHolder> commentAdapter;
    private Toolbar toolbar;
    /**
     * Holds every network subscription this page starts, so onDestroy can dispose all of them with
     * one clear() call.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recomment_detail);

        // The toolbar becomes the support action bar with its default title hidden; the name_title
        // view in the custom title row shows the author name instead.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Must run after toolbar is assigned, because the immersion setup passes it to titleBar.
        initBlackImmersionBar();

        // A missing or wrongly typed extra leaves infoBean null. The page then shows an error
        // toast and returns before any view setup or receiver registration.
        infoBean = (NearVideoListResponse2.DataBean.InfoBean) getIntent().getSerializableExtra("bean");
        if (infoBean == null) {
            showToast("数据异常");
            finish();
            return;
        }

        // initView must come before setData, which calls commentAdapter.setHeaderView and fills
        // imagePage and the counters. setData must come before setForce, which styles
        // head_force_title.
        initView();

        setData();

        setForce();

        setLike();

        attachListener();
        // Reloads comments whenever a CommentSuccess local broadcast arrives; onDestroy removes
        // this registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("CommentSuccess"));
    }

    /**
     * Only the like icon is set here: "1" gives the filled icon, and any other value, including
     * null, gives the outline one. The like count is filled in setData.
     */
    private void setLike() {
        String is_like = infoBean.getIs_like();
        zan.setLeftDrawable("1".equals(is_like) ? R.mipmap.icom_dianzang_in : R.mipmap.ic_dianzan);
    }

    /**
     * 设置是否关注人
     */
    private void setForce() {
        // On the user's own post both follow buttons are hidden and no click listeners are
        // attached, so a user cannot follow themselves from here.
        if (LoginUserUtils.getCurrentUserId().equals(infoBean.getUserid())) {
            force_title.setVisibility(View.GONE);
            head_force_title.setVisibility(View.GONE);
        } else {
            force_title.setVisibility(View.VISIBLE);
            head_force_title.setVisibility(View.VISIBLE);
            // The title-bar button and the header button always get the same image, so the two
            // stay in step.
            String is_guanzhu = infoBean.getIs_guanzhu();
            if ("1".equals(is_guanzhu)) {
                force_title.setBackground(getResources().getDrawable(R.mipmap.icom_yiguanzhu));
                head_force_title.setBackground(getResources().getDrawable(R.mipmap.icom_yiguanzhu));
            } else {
                force_title.setBackground(getResources().getDrawable(R.mipmap.icom_guanzhu));
                head_force_title.setBackground(getResources().getDrawable(R.mipmap.icom_guanzhu));
            }

            // Both follow buttons route to changeFocus, so the login check and the request are
            // shared.
            force_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeFocus();
                }
            });

            head_force_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeFocus();
                }
            });
        }
    }

    /**
     * The follow request is sent only when the login check reports a logged-in user; otherwise
     * nothing happens here.
     */
    private void changeFocus() {
        LoginUserUtils.checkIsLogin(this, new LoginUserUtils.LoginChecker() {
            @Override
            public void isLogin(boolean isLogin) {
                if (isLogin) {
                    changeFocusRequest();
                }
            }
        });
    }

    /**
     * Sends the saved cookie (empty string if none was stored) together with the author's id. The
     * icon is then set from the server's is_like field, not flipped locally, so the UI matches
     * what the server reports.
     */
    private void changeFocusRequest() {
        String cookie = SharedPreferencesHelper.getString("cookie", "");
        compositeDisposable.add(NetWorkManager.getRequest()
                .attentionuser(cookie, infoBean.getUserid())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(bean -> {
                    if (bean != null) {
                        String is_like = bean.getIs_like();
                        if ("1".equals(is_like)) {
                            force_title.setBackground(getResources().getDrawable(R.mipmap.icom_yiguanzhu));
                            head_force_title.setBackground(getResources().getDrawable(R.mipmap.icom_yiguanzhu));
                        } else {
                            force_title.setBackground(getResources().getDrawable(R.mipmap.icom_guanzhu));
                            head_force_title.setBackground(getResources().getDrawable(R.mipmap.icom_guanzhu));
                        }
                    }

                }, error -> {
                    // A failed follow shows a toast and then passes the error to ExceptionUtils
                    // for further handling.
                    ToastUtils.s(RecommendDetailActivity.this, "关注失败");
                    ExceptionUtils.handleExecption(RecommendDetailActivity.this, error);
                }));
    }

    /**
     * Runs only on API levels above KITKAT. It makes the status and navigation bars transparent,
     * uses dark status-bar text over the light page, and passes the toolbar to titleBar.
     */
    public void initBlackImmersionBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            ImmersionBar.with(this)
                    .statusBarAlpha(0f)
                    .navigationBarAlpha(0f)
                    .navigationBarColor(R.color.white)
                    .statusBarDarkFont(true, 0.2f)

                    .titleBar(toolbar)
                    .init();
        }
    }

    /**
     * Inflates the comment-list header, which holds the post title, body, time, author and follow
     * button, plus the current user's avatar and a comment entry. It then loads the avatars,
     * builds the image pager, fills the counters and starts the comment fetch.
     */
    private void setData() {
        View headView = LayoutInflater.from(this).inflate(R.layout.head_recommrnd_commend, null);
        ImageView iv_head = headView.findViewById(R.id.h_iv_head);
        TextView tv_commend_count = headView.findViewById(R.id.h_tv_commend_count);
        // This local tv_com is the header's comment entry, a different view from the tv_com field
        // in the activity layout. Both end up calling addComment.
        TextView tv_com = headView.findViewById(R.id.h_tv_com);
        ImageView head_image = headView.findViewById(R.id.head_image);
        TextView h_title = headView.findViewById(R.id.h_title);
        TextView h_content = headView.findViewById(R.id.h_content);
        TextView h_time = headView.findViewById(R.id.h_time);
        TextView name = headView.findViewById(R.id.name);
        // head_force_title lives in the header layout, so it can only be found here; this is why
        // setForce runs after setData.
        head_force_title = headView.findViewById(R.id.force);

        tv_com.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment();
            }
        });

        h_title.setText(infoBean.getLabel());
        h_content.setText(infoBean.getArticle());
        // addtime must be a decimal count of seconds, since Long.valueOf throws
        // NumberFormatException otherwise. Multiplying by 1000 gives milliseconds, so "1500"
        // becomes 1500000 ms before translateDate formats it relative to now.
        h_time.setText(DateUtil.translateDate(Long.valueOf(infoBean.getAddtime()) * 1000, System.currentTimeMillis()));
        name.setText(infoBean.getUsername());

        String head = infoBean.getImg_head();
        // Values already starting with "http" (which also covers https) are used as-is. Bare file
        // names are appended to the server's head-image path, so "a.jpg" becomes that path plus
        // "a.jpg".
        if (!infoBean.getImg_head().startsWith("http")) {
            head = "http://www.app-host.example/Public/home/wap/heads/" + infoBean.getImg_head();
        }

        // Copied into a final local so both click lambdas can capture the resolved URL.
        final String faceUrl = head;
        Glide.with(this).load(faceUrl).into(head_image_title);
        Glide.with(this).load(faceUrl).into(head_image);

        // Both the title-bar avatar and the header avatar open PersonActivity with the same author
        // URL, name and id.
        head_image_title.setOnClickListener(v -> {
            Intent personIntent = new Intent(RecommendDetailActivity.this, PersonActivity.class);
            personIntent.putExtra("head_url", faceUrl);
            personIntent.putExtra("user_name", infoBean.getUsername());
            personIntent.putExtra("user_id", infoBean.getUserid());
            startActivity(personIntent);
        });

        head_image.setOnClickListener(v -> {
            Intent personIntent = new Intent(RecommendDetailActivity.this, PersonActivity.class);
            personIntent.putExtra("head_url", faceUrl);
            personIntent.putExtra("user_name", infoBean.getUsername());
            personIntent.putExtra("user_id", infoBean.getUserid());
            startActivity(personIntent);
        });

        // The logged-in user's avatar uses the same http-prefix rule. It is cropped to a circle
        // and falls back to me_me_ico if loading fails.
        String myselfAvatar = LoginUserUtils.getCurrentUserAvatar();
        Glide.with(this).load(myselfAvatar.startsWith("http") ? myselfAvatar :
                "http://www.app-host.example/Public/home/wap/heads/" + myselfAvatar)
                .apply(new RequestOptions().circleCrop().error(R.drawable.me_me_ico))
                .into(iv_head);
        name_title.setText(infoBean.getUsername());
        // The header scrolls as the first item above the comment rows and is kept when setNewData
        // replaces the list.
        commentAdapter.setHeaderView(headView);

        /*
         * 将图片imagePage的高度设为屏幕高度的60%
         * */
        ViewGroup.LayoutParams params = imagePage.getLayoutParams();
        // Resolution reports the screen height. For example, 1920 px gives a pager height of (int)
        // 1152.0 = 1152 px.
        params.height = (int) (Resolution.getInstance().getDaviceHeight() * 0.6);
        imagePage.setLayoutParams(params);

        List<String> picturesBeanList = infoBean.getImgs();
        // Each page inflates one image view and returns that view as its key. This lets
        // isViewFromObject use plain identity, and destroyItem removes the same view. Image URLs
        // from getImgs are loaded as given, with no prefixing.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return picturesBeanList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = LayoutInflater.from(RecommendDetailActivity.this).inflate(R.layout.item_detail_banner_layout, null);
                ImageView img = view.findViewById(R.id.img);

                Glide.with(RecommendDetailActivity.this)
                        .load(picturesBeanList.get(position))
                        .into(img);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        imagePage.setAdapter(adapter);
        // The pager starts at page 0, so the label begins at "1/N"; onPageSelected keeps it
        // current afterwards.
        picture_number.setText("1" + "/" + picturesBeanList.size());

        // Null or empty counts are shown as "0", so the Integer.valueOf calls that later bump the
        // forward and like counters parse a number.
        forward.setText(TextUtils.isEmpty(infoBean.getZhuanfa()) ? "0" : infoBean.getZhuanfa());
        comments.setText(TextUtils.isEmpty(infoBean.getComment_counts()) ? "0" : infoBean.getComment_counts());
        zan.setText(TextUtils.isEmpty(infoBean.getZan_times()) ? "0" : infoBean.getZan_times());

        // First load of the comment list; later loads come from the CommentSuccess receiver.
        getCommentList();
    }


    /**
     * Login-gated. Passing only the post id opens the reply dialog for a new top-level comment,
     * unlike the item taps, which also pass comment and reply ids.
     */
    private void addComment() {
        LoginUserUtils.checkIsLogin(this, new LoginUserUtils.LoginChecker() {
            @Override
            public void isLogin(boolean isLogin) {
                if (isLogin) {
                    ReplyDialogFragment.newInstance(infoBean.getId()).show(getSupportFragmentManager(), "show");
                }
            }
        });
    }

    private void initView() {
        imagePage = findViewById(R.id.imagePage);
        picture_number = findViewById(R.id.picture_number);
        toolbar_layout = findViewById(R.id.toolbar_layout);
        appBar = findViewById(R.id.appBar);
        recycler = findViewById(R.id.recycler);
        back = findViewById(R.id.back);
        head_image_title = findViewById(R.id.head_image_title);
        name_title = findViewById(R.id.name_title);
        force_title = findViewById(R.id.force_title);
        rl_title_user = findViewById(R.id.rl_title_user);
        line = findViewById(R.id.line);
        rl_title = findViewById(R.id.rl_title);
        tv_com = findViewById(R.id.tv_com);
        forward = findViewById(R.id.forward);
        comments = findViewById(R.id.comments);
        zan = findViewById(R.id.zan);
        main = findViewById(R.id.main);

        recycler.setLayoutManager(new LinearLayoutManager(this));
        // Each comment row shows the commenter's avatar, name, text and relative time, plus a
        // nested list of replies built inside convert.
        commentAdapter = new BaseQuickAdapter<CommentListEntity.DataBean.CommentListBean, BaseViewHolder>(R.layout.item_commend_layout, commentListBeanList) {
            @Override
            protected void convert(BaseViewHolder helper, CommentListEntity.DataBean.CommentListBean item) {
                // The avatar URL is used as-is when it is non-empty and starts with "http";
                // otherwise it is appended to the head-image path. A failed load shows me_me_ico.
                Glide.with(RecommendDetailActivity.this)
                        .load(!TextUtils.isEmpty(item.getUserIMG()) && item.getUserIMG().startsWith("http") ? item.getUserIMG() : "http://www.app-host.example/Public/home/wap/heads/" + item.getUserIMG())
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()).error(R.drawable.me_me_ico))
                        .into((ImageView) helper.getView(R.id.iv_head));
                helper.setText(R.id.name, item.getUserName())
                        .setText(R.id.content, item.getCommentContent())
                        .setText(R.id.time, DateUtil.translateDate(Long.valueOf(item.getCommentTime()) * 1000, System.currentTimeMillis()));

                List<CommentListEntity.DataBean.CommentListBean.ReplyListBean> replyList = item.getReplyList();

                // Visibility is set explicitly in both branches because recycled rows may still
                // show a previous comment's replies.
                RecyclerView recycler = helper.getView(R.id.rv_second);
                if (replyList == null || replyList.size() == 0) {
                    recycler.setVisibility(View.GONE);
                } else {
                    recycler.setVisibility(View.VISIBLE);
                    // A fresh layout manager and adapter are created on every bind, so the nested
                    // list always reflects this row's replyList.
                    recycler.setLayoutManager(new LinearLayoutManager(RecommendDetailActivity.this));
                    BaseQuickAdapter<CommentListEntity.DataBean.CommentListBean.ReplyListBean, BaseViewHolder> subAdapter = new BaseQuickAdapter<CommentListEntity.DataBean.CommentListBean.ReplyListBean, BaseViewHolder>(R.layout.item_second_reply, replyList) {
                        @Override
                        protected void convert(BaseViewHolder helper, CommentListEntity.DataBean.CommentListBean.ReplyListBean item) {
                            helper.setText(R.id.tv_name, item.getUserName())
                                    .setText(R.id.time, DateUtil.translateDate(Long.valueOf(item.getReplyTime()) * 1000, System.currentTimeMillis()))
                                    .setText(R.id.second_content, item.getReplyContent());

                            Glide.with(RecommendDetailActivity.this)
                                    .load(!TextUtils.isEmpty(item.getUserIMG()) && item.getUserIMG().startsWith("http") ? item.getUserIMG() : "http://www.app-host.example/Public/home/wap/heads/" + item.getUserIMG())
                                    .apply(RequestOptions.bitmapTransform(new CircleCrop()).error(R.drawable.me_me_ico))
                                    .into((ImageView) helper.getView(R.id.head));
                        }
                    };

                    // bindToRecyclerView attaches the reply adapter to this row's nested
                    // RecyclerView.
                    subAdapter.bindToRecyclerView(recycler);

                    // Tapping a reply passes the post id, the parent comment id, the reply id and
                    // the replier's name, so the dialog answers that specific reply.
                    subAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            CommentListEntity.DataBean.CommentListBean.ReplyListBean item =
                                    (CommentListEntity.DataBean.CommentListBean.ReplyListBean) adapter.getItem(position);
                            if (item != null) {
                                ReplyDialogFragment
                                        .newInstance(infoBean.getId(), item.getCommentID(), item.getReplyID(), item.getUserName())
                                        .show(getSupportFragmentManager(), "show");
                            }
                        }
                    });
                }
            }
        };
        commentAdapter.bindToRecyclerView(recycler);
    }

    private void attachListener() {
        back.setOnClickListener(this);
        forward.setOnClickListener(this);
        comments.setOnClickListener(this);
        zan.setOnClickListener(this);
        // The tv_com field is dispatched in onClick together with the comments counter, and both
        // open the comment dialog.
        tv_com.setOnClickListener(this);

        imagePage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the third of five images shows "3/5".
                picture_number.setText((position + 1) + "/" + imagePage.getAdapter().getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The bar counts as collapsed once the absolute offset reaches the total scroll range. For
        // example, with a range of 800, an offset of -800 shows the white title row with the
        // author and divider, while -799 keeps it transparent over the image.
        appBar.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                rl_title_user.setVisibility(View.VISIBLE);
                rl_title.setBackgroundColor(Color.WHITE);
                line.setVisibility(View.VISIBLE);
            } else {
                rl_title_user.setVisibility(View.GONE);
                rl_title.setBackgroundColor(Color.TRANSPARENT);
                line.setVisibility(View.GONE);
            }

        });

        // Tapping a top-level comment passes its comment id and author name, so the dialog answers
        // that comment rather than the post.
        commentAdapter.setOnItemClickListener((adapter, view, position) -> {
            CommentListEntity.DataBean.CommentListBean item = (CommentListEntity.DataBean.CommentListBean) adapter.getItem(position);
            if (item != null) {
                ReplyDialogFragment.newInstance(infoBean.getId(), item.getCommentID(), item.getUserName()).show(getSupportFragmentManager(), "show");
            }
        });

    }


    /**
     * Replaces the whole comment list with the server's list. On failure it only shows a toast,
     * and the rows already shown stay in place.
     */
    private void getCommentList() {
        compositeDisposable.add(NetWorkManager.getRequest()
                .getComments(infoBean.getId())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(bean -> {
                    if (bean != null) {
                        commentAdapter.setNewData(bean.getCommentList());
                    }
                }, error -> {
                    ToastUtils.s(RecommendDetailActivity.this, "加载失败");
                }));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;

            // Opens the bottom share popup; the counter changes only after a share succeeds.
            case R.id.forward: // 分享
                forward();
                break;

            case R.id.zan:
                changeZan();
                break;

            // The header entry and the comment counter both fall through to addComment.
            case R.id.tv_com:
            case R.id.comments:
                addComment();
                break;

            default:
                break;
        }
    }

    /**
     * 此方法用于改变背景的透明度，从而达到“变暗”的效果
     */
    public void backgroundAlpha(float bgAlpha) {
        // Window alpha dims everything behind the popup: 0.5 while it is open, and 1 restores full
        // brightness.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;//0.0-1.0
        getWindow().setAttributes(lp);
    }

    private void forward() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.alert_dilog3, null);
        // Full width and 100 dp tall, converted to pixels with dip2px, then shown at the bottom of
        // the screen.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                Otin.getThis().dip2px(this, 100));
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dimming happens before the popup is shown. The dismiss listener below undoes it, however
        // the popup closes.
        backgroundAlpha(0.5f);
        popupWindow.setOutsideTouchable(true);

        TextView wechat = contentView.findViewById(R.id.ids_title1);
        TextView friendMomnet = contentView.findViewById(R.id.ids_title2);
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shares the default text, title and image with this post's link as the target
                // URL. Only on a successful share is the forward reported to the server.
                new ShareAction(RecommendDetailActivity.this).withText(Defaultcontent.text + "来自示例商城")
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .withTitle(Defaultcontent.title)
                        .withMedia(new UMImage(RecommendDetailActivity.this, Defaultcontent.imageurl))
                        .withTargetUrl(infoBean.getLink())
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                ToastUtils.s(RecommendDetailActivity.this, "分享成功");
                                compositeDisposable.add(NetWorkManager.getRequest().transpond(infoBean.getId())
                                        .compose(ResponseTransformer.handleResult())
                                        .compose(SchedulerProvider.getInstance().applySchedulers())
                                        .subscribe(bean -> {
                                            // Parses the visible counter and adds one, so "12"
                                            // becomes "13". A failed report is only logged and
                                            // leaves the counter unchanged.
                                            int i = Integer.valueOf(forward.getText().toString()) + 1;
                                            forward.setText(String.valueOf(i));
                                        }, error -> Log.e("forward", "fail")));
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                ToastUtils.s(RecommendDetailActivity.this, "分享失败");
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                ToastUtils.s(RecommendDetailActivity.this, "分享取消");
                            }
                        }).share();
                // Dismissing right after starting the share also triggers the dismiss listener,
                // which restores the window alpha.
                popupWindow.dismiss();
            }
        });

        friendMomnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the other share target, but aimed at the WEIXIN_CIRCLE platform.
                new ShareAction(RecommendDetailActivity.this).withText(Defaultcontent.text + "来自示例商城")
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withTitle(Defaultcontent.title)
                        .withMedia(new UMImage(RecommendDetailActivity.this, Defaultcontent.imageurl))
                        .withTargetUrl(infoBean.getLink())
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                ToastUtils.s(RecommendDetailActivity.this, "分享成功");
                                compositeDisposable.add(NetWorkManager.getRequest().transpond(infoBean.getId())
                                        .compose(ResponseTransformer.handleResult())
                                        .compose(SchedulerProvider.getInstance().applySchedulers())
                                        .subscribe(bean -> {
                                            int i = Integer.valueOf(forward.getText().toString()) + 1;
                                            forward.setText(String.valueOf(i));
                                        }, error -> Log.e("forward", "fail")));
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                ToastUtils.s(RecommendDetailActivity.this, "分享失败");
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                ToastUtils.s(RecommendDetailActivity.this, "分享取消");
                            }
                        }).share();
                popupWindow.dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        popupWindow.showAtLocation(forward, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Login-gated like toggle sent with the saved cookie and post id. Status "1" sets the filled
     * icon and adds one; "2" sets the outline icon and subtracts one, so "5" becomes "4". Any
     * other status leaves the UI unchanged.
     */
    private void changeZan() {
        LoginUserUtils.checkIsLogin(RecommendDetailActivity.this, new LoginUserUtils.LoginChecker() {
            @Override
            public void isLogin(boolean isLogin) {
                if (isLogin) {
                    String cookie = SharedPreferencesHelper.getString("cookie", "");
                    compositeDisposable.add(NetWorkManager.getRequest()
                            .isLikeVideo(cookie, infoBean.getId())
                            .compose(ResponseTransformer.handleResult())
                            .compose(SchedulerProvider.getInstance().applySchedulers())
                            .subscribe(bean -> {
                                if ("1".equals(bean.getStatus())) {
                                    zan.setLeftDrawable(R.mipmap.icom_dianzang_in);
                                    int i = Integer.valueOf(zan.getText().toString()) + 1;
                                    zan.setText(String.valueOf(i));
                                } else if ("2".equals(bean.getStatus())) {
                                    zan.setLeftDrawable(R.mipmap.ic_dianzan);
                                    int i = Integer.valueOf(zan.getText().toString()) - 1;
                                    zan.setText(String.valueOf(i));
                                }
                            }, error -> {
                                Log.e("setVideoPraise", "fail");
                                ExceptionUtils.handleExecption(RecommendDetailActivity.this, error);
                            }));
                }
            }
        });
    }

    /**
     * Reloads comments only for the CommentSuccess action, which is also the only action in its
     * registered filter.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            String action = data.getAction();
            if (action.equals("CommentSuccess")) {
                getCommentList();
            }


        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and disposes pending requests before super.onDestroy, so no
        // reload or request callback reaches this page's views after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        compositeDisposable.clear();
        super.onDestroy();
    }
}
