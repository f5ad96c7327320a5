/*
 * Shows the comments for one item in a dialog pinned to the bottom of the screen, with each
 * top-level comment and its nested replies, and posts new comments or replies. onActivityCreated
 * reads the arguments, binds the views, builds the two levels of adapters and starts the first
 * load. Tapping a comment or a reply stores current_comment_id and current_reply_id. These two
 * fields pick which of three send paths the button takes. Each request joins one
 * CompositeDisposable that is cleared in onDestroyView, and each successful post empties datas and
 * reloads the whole list.
 */
package com.valvatro.tonetin.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valvatro.tonetin.R;
import com.valvatro.tonetin.bean.CommentListEntity;
import com.valvatro.tonetin.util.DateUtil;
import com.valvatro.tonetin.util.KeyBoardUtil;
import com.valvatro.tonetin.util.SharedPreferencesHelper;
import com.valvatro.tonetin.video.network.NetWorkManager;
import com.valvatro.tonetin.video.network.base.ResponseTransformer;
import com.valvatro.tonetin.video.network.schedulers.SchedulerProvider;
import com.valvatro.tonetin.video.record.utils.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class CommentListDialog extends DialogFragment {
    /**
     * Comment count passed in by the caller; shown in the title only when non-empty.
     */
    private String total;
    private TextView title;
    private RecyclerView rl_comments;
    private BaseQuickAdapter<CommentListEntity.DataBean.CommentListBean, BaseViewHolder> adapter;
    /**
     * Backing list owned by the outer adapter; getCommentList only appends, so callers clear it
     * before a reload to avoid duplicates.
     */
    private List<CommentListEntity.DataBean.CommentListBean> datas = new ArrayList<>();
    private EditText tv_com;
    private Button send;
    /**
     * Item id, used both to load comments and to post top-level comments.
     */
    private String id;
    // 评论的id
    private String current_comment_id = "";
    // 回复的id
    private String current_reply_id = "";
    /**
     * Holds every request subscription so they can all be cancelled together when the view goes
     * away.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Arguments travel in a Bundle so they survive fragment recreation; they are read back in
     * onActivityCreated, and either may be null.
     */
    public static CommentListDialog newInstance(String total, String id) {
        CommentListDialog fragment = new CommentListDialog();
        Bundle bundle = new Bundle();
        bundle.putString("total", total);
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing is done in onStart because the dialog and its window exist by then.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_comment_dialog_bg));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = window.getAttributes();
        // 设置底部显示
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is two thirds of the screen, truncated by the cast: a 1920 px display gives 1920
        // × 0.667 = 1280.64, so 1280 px.
        params.height = (int) (dm.heightPixels * 0.667);
        window.setAttributes(params);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment attaches the view itself.
        return inflater.inflate(R.layout.dialog_fragment_comment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments is assumed non-null, which holds when the dialog is built through
        // newInstance.
        total = getArguments().getString("total");
        id = getArguments().getString("id");
        title = getView().findViewById(R.id.title);
        rl_comments = getView().findViewById(R.id.rl_comments);
        tv_com = getView().findViewById(R.id.tv_com);
        send = getView().findViewById(R.id.send);
        // With an empty or null total the layout's own title text is left in place.
        if (!TextUtils.isEmpty(total)) {
            title.setText("评论 " + total);
        }
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ids set means a reply to a reply; only the comment id means a reply to a
                // comment; neither means a new top-level comment. Trimming makes input of only
                // spaces count as empty, which each path rejects.
                if (!TextUtils.isEmpty(current_comment_id) && !TextUtils.isEmpty(current_reply_id)) {
                    replycontent(tv_com.getText().toString().trim());
                } else if (!TextUtils.isEmpty(current_comment_id)) {
                    replyFirst(tv_com.getText().toString().trim());
                } else {
                    sendComment(tv_com.getText().toString().trim());
                }
            }
        });
        rl_comments.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BaseQuickAdapter<CommentListEntity.DataBean.CommentListBean, BaseViewHolder>(R.layout.item_commend_layout, datas) {
            @Override
            protected void convert(BaseViewHolder helper, CommentListEntity.DataBean.CommentListBean item) {
                // The avatar URL is a fixed path with getUserIMG appended; the image is cropped to
                // a circle and me_me_ico is shown if loading fails.
                Glide.with(getActivity()).load("http://www.app.example/Public/home/wap/heads/" + item.getUserIMG()).
                        apply(RequestOptions.bitmapTransform(new CircleCrop()).error(R.drawable.me_me_ico)).into((ImageView) helper.getView(R.id.iv_head));
                // getCommentTime is parsed as a whole number of seconds and scaled to
                // milliseconds, e.g. "1600000000" becomes 1600000000000; a non-numeric value makes
                // Long.valueOf throw.
                helper.setText(R.id.name, item.getUserName()).setText(R.id.content, item.getCommentContent()).setText(R.id.time, DateUtil.translateDate(Long.valueOf(item.getCommentTime()) * 1000L, System.currentTimeMillis()));
                List<CommentListEntity.DataBean.CommentListBean.ReplyListBean> replyList = item.getReplyList();
                RecyclerView recyclerView = helper.getView(R.id.rv_second);
                // Rows are recycled, so visibility is set in both branches; otherwise a comment
                // without replies could keep the reply list of an earlier row.
                if (replyList != null && replyList.size() != 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    // A new reply adapter is built each time a row is bound, holding that
                    // comment's own reply list.
                    BaseQuickAdapter<CommentListEntity.DataBean.CommentListBean.ReplyListBean, BaseViewHolder> replyAdapter
                            = new BaseQuickAdapter<CommentListEntity.DataBean.CommentListBean.ReplyListBean, BaseViewHolder>(R.layout.item_second_reply, replyList) {
                        @Override
                        protected void convert(BaseViewHolder helper, CommentListEntity.DataBean.CommentListBean.ReplyListBean item) {
                            helper.setText(R.id.tv_name, item.getUserName()).setText(R.id.time, DateUtil.translateDate(Long.valueOf(item.getReplyTime()) * 1000L, System.currentTimeMillis()))
                                    .setText(R.id.second_content, item.getReplyContent());
                            Glide.with(getActivity()).load("http://www.app.example/Public/home/wap/heads/" + item.getUserIMG()).
                                    apply(RequestOptions.bitmapTransform(new CircleCrop()).error(R.drawable.me_me_ico)).into((ImageView) helper.getView(R.id.head));
                        }
                    };
                    replyAdapter.bindToRecyclerView(recyclerView);
                    // Tapping a reply sets both ids, so the next send goes to replycontent with
                    // the reply id.
                    replyAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            CommentListEntity.DataBean.CommentListBean.ReplyListBean o = (CommentListEntity.DataBean.CommentListBean.ReplyListBean) adapter.getItem(position);
                            if (o != null) {
                                tv_com.setHint("回复：" + o.getUserName());
                                tv_com.callOnClick();
                                current_comment_id = o.getCommentID();
                                current_reply_id = o.getReplyID();
                                KeyBoardUtil.showKeyboard(tv_com);
                            }
                        }
                    });
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
            }
        };
        adapter.bindToRecyclerView(rl_comments);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CommentListEntity.DataBean.CommentListBean o = (CommentListEntity.DataBean.CommentListBean) adapter.getItem(position);
                if (o != null) {
                    // The comment id is set and the reply id cleared here, which routes the next
                    // send to a reply on this comment.
                    current_comment_id = o.getCommentID();
                    current_reply_id = "";
                    tv_com.setHint("回复：" + o.getUserName());
                    KeyBoardUtil.showKeyboard(tv_com);
                }
            }
        });
        // First load of the comment list; the same method reloads the list after each successful
        // post.
        getCommentList();
    }

    /**
     * Posts a top-level comment with the stored cookie ("" when none is saved) and the item id. On
     * success it empties the input and reloads the list; the reply ids are not touched.
     */
    private void sendComment(String content) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.s(getActivity(), "请先输入评论");
            return;
        }
        String cookie = SharedPreferencesHelper.getString("cookie", "");
        compositeDisposable.add(NetWorkManager.getRequest().publicontent(cookie, content, id).
                compose(ResponseTransformer.handleResult()).
                compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(s -> {
                    tv_com.setText("");
                    datas.clear();
                    getCommentList();
                }, e -> ToastUtils.s(getActivity(), "评论失败")));
    }

    /**
     * Replies to a specific reply by sending both ids. On success it clears both ids and resets
     * the hint, so the next send becomes a top-level comment unless another item is tapped.
     */
    private void replycontent(String content) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.s(getActivity(), "请先输入评论");
            return;
        }
        String cookie = SharedPreferencesHelper.getString("cookie", "");
        compositeDisposable.add(NetWorkManager.getRequest().replycontent(cookie, current_comment_id, current_reply_id, content).
                compose(ResponseTransformer.handleResult()).
                compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(s -> {
                    current_comment_id = "";
                    current_reply_id = "";
                    tv_com.setHint("说点什么吧");
                    tv_com.setText("");
                    datas.clear();
                    getCommentList();
                }, e -> ToastUtils.s(getActivity(), "回复失败")));
    }

    /**
     * Replies to a comment itself, using the request overload that takes only the comment id; on
     * success it resets state the same way as replycontent.
     */
    private void replyFirst(String content) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.s(getActivity(), "请先输入评论");
            return;
        }
        String cookie = SharedPreferencesHelper.getString("cookie", "");
        compositeDisposable.add(NetWorkManager.getRequest().replycontent(cookie, current_comment_id, content).
                compose(ResponseTransformer.handleResult()).
                compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(s -> {
                    current_comment_id = "";
                    current_reply_id = "";
                    tv_com.setHint("说点什么吧");
                    tv_com.setText("");
                    datas.clear();
                    getCommentList();
                }, e -> ToastUtils.s(getActivity(), "回复失败")));
    }

    /**
     * Appends the server's comments to datas and refreshes the outer adapter; a null result leaves
     * the list unchanged.
     */
    private void getCommentList() {
        compositeDisposable.add(NetWorkManager.getRequest().getComments(id).
                compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(bean -> {
                    if (bean != null) {
                        datas.addAll(bean.getCommentList());
                        adapter.notifyDataSetChanged();
                    }
                }, e -> ToastUtils.s(getActivity(), "加载失败")));
    }

    @Override
    public void onDestroyView() {
        // Clearing cancels pending requests so their callbacks do not touch views after the view
        // is destroyed; clear, unlike dispose, leaves the container usable if the view is created
        // again.
        compositeDisposable.clear();
        super.onDestroyView();
    }
}
