/*
 * A bottom-sheet dialog for posting a comment or a reply. One of three factories stores a level (1
 * is a comment on dsp_id, 2 is a reply to a comment, 3 is a reply to a reply) together with the
 * ids it needs. onActivityCreated reads the level and sets the hint, and the send button
 * dispatches to the matching request method. Each request is held in compositeDisposable until
 * onDestroyView clears it. On success, sendCommentSuccess empties the input, broadcasts
 * CommentSuccess locally and dismisses the dialog.
 */
package com.valvatro.tonetin.activity.recommend;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valvatro.tonetin.R;
import com.valvatro.tonetin.util.KeyBoardUtil;
import com.valvatro.tonetin.util.SharedPreferencesHelper;
import com.valvatro.tonetin.video.network.NetWorkManager;
import com.valvatro.tonetin.video.network.base.ResponseTransformer;
import com.valvatro.tonetin.video.network.schedulers.SchedulerProvider;
import com.valvatro.tonetin.video.record.utils.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;

public class ReplyDialogFragment extends DialogFragment {

    EditText editText ;
    Button button;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Level 1 is a top-level comment on item dsp_id; there is no target user, so the hint stays as
     * the layout sets it.
     */
    public static ReplyDialogFragment newInstance(String dspId){
        ReplyDialogFragment fragment = new ReplyDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("commentLeve", 1);
        bundle.putString( "dsp_id", dspId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Level 2 is a reply to comment commentId, and to is shown in the hint as the user being
     * answered.
     */
    public static ReplyDialogFragment newInstance(String dspId, String commentId, String to){
        ReplyDialogFragment fragment = new ReplyDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("commentLeve", 2);
        bundle.putString( "dsp_id", dspId);
        bundle.putString( "current_comment_id", commentId);
        bundle.putString("toUser", to);
        fragment.setArguments(bundle);
        return fragment;

    }

    /**
     * Level 3 is a reply to reply replyId inside comment commentId. It shares key names with the
     * level 2 factory, so onActivityCreated reads both the same way.
     */
    public static ReplyDialogFragment newInstance(String dspId, String commentId,String replyId, String to) {
        ReplyDialogFragment fragment = new ReplyDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("commentLeve", 3);
        bundle.putString( "dsp_id", dspId);
        bundle.putString( "current_comment_id", commentId);
        bundle.putString("current_reply_id", replyId);
        bundle.putString("toUser",to);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * This runs on each start, so the window is always a white, full-width sheet pinned to the
     * bottom and only as tall as its content.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_fragment_input, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        editText = getView().findViewById(R.id.tv_com);
        button = getView().findViewById(R.id.send);
        // Every level other than 1 shows the target nick in the hint. A level outside 1–3 still
        // gets the hint, but the click handler matches no branch and sends nothing.
        int commentLeve = getArguments().getInt("commentLeve");
        if(commentLeve != 1){
            String nick = getArguments().getString("toUser");
            editText.setHint("回复："+nick);

        }
        button.setOnClickListener((v)->{
            // The input is trimmed, so text made only of spaces counts as empty and is rejected by
            // each send method with a toast.
            String comment = editText.getText().toString().trim();
            if(commentLeve == 1) {
                String dsp_id = getArguments().getString("dsp_id");
                sendComment(dsp_id, comment);
            }else if(commentLeve == 2){

                String current_comment_id = getArguments().getString("current_comment_id");
                replyFirst(comment,current_comment_id);

            }else  if(commentLeve == 3){
                String current_comment_id = getArguments().getString("current_comment_id");
                String current_reply_id = getArguments().getString("current_reply_id");
                replycontent(comment,current_comment_id,current_reply_id);

            }
        });
    }



    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
        // editText is only assigned in onActivityCreated, which runs after the fragment
        // transaction is processed. For that reason the keyboard is requested 500 ms later and
        // skipped if the view still does not exist.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               if(editText !=null){
                   KeyBoardUtil.showKeyboard(editText);
               }
            }
        },500);

    }

    @Override
    public void onPause() {
        KeyBoardUtil.hintKeyBoard(getActivity());
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // clear() disposes pending requests so a late response cannot touch editText or call
        // dismiss(), and it leaves the container reusable if the view is recreated.
        compositeDisposable.clear();
        super.onDestroyView();
    }

    private void sendComment(String dsp_id,String comment){
        // Empty input only shows a toast and sends nothing. On a failed request a toast says so, and
        // the dialog stays open with its text.
        if(TextUtils.isEmpty(comment)){
            ToastUtils.s(getActivity(),"请先输入评论");
            return;
        }
        String cookie = SharedPreferencesHelper.getString("cookie", "");
        compositeDisposable.add(NetWorkManager.getRequest().publicontent(cookie,comment,dsp_id)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(o -> {
                     sendCommentSuccess();
                }, throwable -> ToastUtils.s(getActivity(), "评论失败")));


    }

    private void replyFirst(String comment,String comment_id){
        if(TextUtils.isEmpty(comment)){
            ToastUtils.s(getActivity(),"请先输入评论");
            return;
        }
        String cookie = SharedPreferencesHelper.getString("cookie", "");
        // The two-argument replycontent takes the comment id before the text, the reverse of
        // publicontent's order. A failure shows a toast and leaves the dialog open.
        compositeDisposable.add(NetWorkManager.getRequest().replycontent(cookie, comment_id, comment)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(o -> {
                    sendCommentSuccess();

                }, throwable -> ToastUtils.s(getActivity(), "回复失败")));
    }

    private void replycontent(String comment,String comment_id,String reply_id){
        if(TextUtils.isEmpty(comment)){
            ToastUtils.s(getActivity(),"请先输入评论");
            return;
        }
        String cookie = SharedPreferencesHelper.getString("cookie", "");
        // This works like replyFirst but uses the replycontent overload that also carries
        // reply_id, placed between the comment id and the text.
        compositeDisposable.add(NetWorkManager.getRequest().replycontent(cookie, comment_id,reply_id, comment)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(o -> {
                    sendCommentSuccess();

                }, throwable -> ToastUtils.s(getActivity(), "回复失败")));
    }

    private void sendCommentSuccess(){
        // The draft is cleared and a local CommentSuccess broadcast with no extras is sent, so
        // receivers learn only that a post succeeded, not which one. Only after that is the dialog
        // closed.
        editText.setText("");
        Intent intent = new Intent("CommentSuccess");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        dismiss();

    }


}
