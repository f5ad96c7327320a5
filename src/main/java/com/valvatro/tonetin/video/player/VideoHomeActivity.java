/*
 * Hosts the video home screen: two swappable feed fragments (near at index 0, recommend at index
 * 1) above a bottom bar whose entries either switch fragments or start other screens. initView
 * builds the fragment list, reusing fragments restored by tag, and adds the first one.
 * showFragment then hides the current fragment, shows the chosen one and restyles the bars and tab
 * texts. The release button goes through the generated permission dispatcher to isUserLogin, which
 * checks the login cookie with the server and opens the recorder only when the returned level is
 * above zero.
 */
package com.valvatro.tonetin.video.player;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valvatro.tonetin.R;
import com.valvatro.tonetin.activity.LoginActivity;
import com.valvatro.tonetin.util.SharedPreferencesHelper;
import com.valvatro.tonetin.video.BaseActivity;
import com.valvatro.tonetin.video.network.Exception.ExceptionUtils;
import com.valvatro.tonetin.video.network.NetWorkManager;
import com.valvatro.tonetin.video.network.base.ResponseTransformer;
import com.valvatro.tonetin.video.network.schedulers.SchedulerProvider;
import com.valvatro.tonetin.video.record.VideoRecordActivity;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * 说明：视频主页
 */
@RuntimePermissions
public class VideoHomeActivity extends BaseActivity implements View.OnClickListener{

    private TextView home,release,shop,goods,mine,btn_recommend,btn_near;
    private LinearLayout ll_top,ll_bottom;
    /**
     * Indexed feed fragments; each is added to the container with its index as the tag, which
     * initView uses to find them after recreation.
     */
    private ArrayList<Fragment> fragments=new ArrayList<>();
    /**
     * Index of the visible fragment; showFragment treats a request for this same index as a no-op.
     */
    private int currentFragmentIndex =0;
    /**
     * Tab texts recolored together by setTextViewsColorLight; release is not in this list, so its
     * color never changes here.
     */
    private List<TextView> textViews = new ArrayList<TextView>();
    private CompositeDisposable mDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_home);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Pending login checks are cancelled so their callbacks cannot start screens after
        // destruction.
        mDisposable.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.home:

                // The home tab does nothing.
                break;
            case R.id.release:
                // With all five permissions already held, isUserLogin runs at once; otherwise it
                // runs only after the user grants them.
                VideoHomeActivityPermissionsDispatcher.isUserLoginWithPermissionCheck(this);
                break;
            case R.id.shop:
                // Shop, goods and mine all open LoginActivity and differ only in the loadIndex
                // extra (1, 0 and 3).
                Intent intent1 =new Intent(this, LoginActivity.class);
                intent1.putExtra("loadIndex",1);
                startActivity(intent1);
                break;
            case R.id.goods:
                Intent intent2 = new Intent(this, LoginActivity.class);
                intent2.putExtra("loadIndex",0);
                startActivity(intent2);
                break;
            case R.id.mine:
                Intent intent3 = new Intent(this, LoginActivity.class);
                intent3.putExtra("loadIndex",3);
                startActivity(intent3);
                break;
            case R.id.btn_recommend:
                showFragment(1);
                break;
            case R.id.btn_near:
                showFragment(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets a grant under the release request code continue to isUserLogin.
        VideoHomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    private void initView(){
        home=findViewById(R.id.home);
        release=findViewById(R.id.release);
        shop=findViewById(R.id.shop);
        goods=findViewById(R.id.goods);
        mine=findViewById(R.id.mine);
        btn_recommend = findViewById(R.id.btn_recommend);
        btn_near = findViewById(R.id.btn_near);


        textViews.add(home);
        textViews.add(shop);
        textViews.add(goods);
        textViews.add(mine);
        textViews.add(btn_recommend);
        textViews.add(btn_near);

        ll_top = findViewById(R.id.top);
        ll_bottom = findViewById(R.id.bottom);
        mine.setOnClickListener(this);
        goods.setOnClickListener(this);
        home.setOnClickListener(this);
        release.setOnClickListener(this);
        shop.setOnClickListener(this);
        btn_recommend.setOnClickListener(this);
        btn_near.setOnClickListener(this);

        // This order must match the indices used in onClick: btn_near uses 0 and btn_recommend
        // uses 1. Fragments that the fragment manager restored (tagged with their index) are reused.
        Fragment near = getSupportFragmentManager().findFragmentByTag("0"), recommend = getSupportFragmentManager().findFragmentByTag("1");
        fragments.add(near != null ? near : new VideoHomeNearFragment());
        fragments.add(recommend != null ? recommend : VideoHomeRecommendFragment.getInstance());
        if (near != null) {
            // Restored: the index and the tab look follow the fragment that is shown.
            showFragment(near.isHidden() ? 1 : 0);
            return;
        }

        // On a fresh start currentFragmentIndex is 0, so only the near fragment is added, tagged
        // "0"; the recommend fragment is added on its first selection.
        getSupportFragmentManager().beginTransaction().add(R.id.home_fragment_contents,
                fragments.get(currentFragmentIndex), String.valueOf(currentFragmentIndex))
                .show(fragments.get(currentFragmentIndex)).commit();
   }


    /**
     * Called only by the dispatcher once all listed permissions are held; the recorder opens only
     * if the server accepts the stored cookie and reports a positive level.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void isUserLogin() {
        String cookie = SharedPreferencesHelper.getString("cookie","");

        mDisposable.add(NetWorkManager.getRequest().isLogin(cookie)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(bean -> {

                    // zsdl_jb is parsed as an integer; only a value above 0 opens the recorder,
                    // e.g. "0" shows the toast saying an agent must be bought before publishing.
                    if(Integer.valueOf(bean.getZsdl_jb()) > 0) {
                        jumpToCaptureActivity();
                    } else {
                        showToast("请先购买代理才能发布视频");
                    }
                },throwable -> {
                    // Errors, including a failed login check, go to ExceptionUtils and the
                    // recorder is not opened.
                    ExceptionUtils.handleExecption(VideoHomeActivity.this,throwable);
                }));
    }



    /**
     * Starts the recorder with fixed integer settings passed as extras.
     */
    public void jumpToCaptureActivity() {
        Intent intent = new Intent(this, VideoRecordActivity.class);
        intent.putExtra("PreviewSizeRatio", 0);
        intent.putExtra("PreviewSizeLevel", 3);
        intent.putExtra("EncodingMode", 0);
        intent.putExtra("EncodingSizeLevel", 7);
        intent.putExtra("EncodingBitrateLevel", 2);
        intent.putExtra("AudioChannelNum", 0);
        startActivity(intent);
    }

    private void showFragment(int index)
    {
        // Out-of-range indices are ignored.
        if( index  >= 0 && index < fragments.size())
        {
            if(index == currentFragmentIndex)
            {
                return;
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // A fragment is added only on its first display, tagged with its index; later calls
            // just hide and show it.
            if(!fragments.get(index).isAdded())
            {
                ft.add(R.id.home_fragment_contents,fragments.get(index),String.valueOf(index));
            }

            // The previous fragment is hidden in the same transaction that shows the new one, so
            // only one feed is visible.
            ft.hide(fragments.get(currentFragmentIndex));
            ft.show(fragments.get(index));
            ft.commit();
            currentFragmentIndex = index;

            // Near (index 0) gets white bars, gray tab text and the larger near label; recommend
            // gets transparent bars, white text and the larger recommend label.
            if(currentFragmentIndex == 0)
            {
                btn_near.setTextSize(19.f);
                btn_recommend.setTextSize(17.f);
                ll_top.setBackgroundColor(Color.WHITE);
                ll_bottom.setBackgroundColor(Color.WHITE);
                setTextViewsColorLight(false);
            }else{
                btn_near.setTextSize(17.f);
                btn_recommend.setTextSize(19.f);
                ll_top.setBackgroundColor(Color.TRANSPARENT);
                ll_bottom.setBackgroundColor(Color.TRANSPARENT);
                setTextViewsColorLight(true);
            }

        }
    }

    private void setTextViewsColorLight(boolean isLight)
    {
       for(TextView tv : textViews)
       {
           // Null entries are skipped.
           if(tv != null) {
               tv.setTextColor(isLight?Color.WHITE:Color.parseColor("#666666"));
           }
       }
    }
}
