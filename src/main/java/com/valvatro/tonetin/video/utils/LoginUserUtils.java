/*
 * Reads the logged-in user's profile, stored as JSON under "currentUserInfo" in shared
 * preferences, and asks the server whether the stored cookie is still logged in. Each getter
 * parses the stored JSON again with Gson on every call instead of keeping a cached object.
 * checkIsLogin sends the saved cookie through the shared request pipeline: the server result is
 * unwrapped, threads are switched, then the checker is called or the error is handed to
 * ExceptionUtils.
 */
package com.valvatro.tonetin.video.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.valvatro.tonetin.util.SharedPreferencesHelper;
import com.valvatro.tonetin.video.bean.LoginUserInfo;
import com.valvatro.tonetin.video.network.Exception.ExceptionUtils;
import com.valvatro.tonetin.video.network.NetWorkManager;
import com.valvatro.tonetin.video.network.base.ResponseTransformer;
import com.valvatro.tonetin.video.network.schedulers.SchedulerProvider;
import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 获取登录用户信息
 */

public class LoginUserUtils {

    /**
     * Returns null when no profile has been stored.
     */
    public static LoginUserInfo getCurrentUser() {
        String userJson = SharedPreferencesHelper.getString("currentUserInfo", "");
        if (!TextUtils.isEmpty(userJson)) {
            return new Gson().fromJson(userJson, LoginUserInfo.class);
        }
        return null;
    }

    /**
     * Returns an empty string when nothing is stored, so callers can test with TextUtils.isEmpty
     * instead of checking for null.
     */
    public static String getCurrentUserId() {
        String currentId = "";
        String userJson = SharedPreferencesHelper.getString("currentUserInfo", "");
        if (!TextUtils.isEmpty(userJson)) {
            LoginUserInfo current = new Gson().fromJson(userJson, LoginUserInfo.class);
            if (current != null) {
                currentId = current.getUserid();
            }
        }
        return currentId;
    }

    public static String getCurrentUserAvatar() {
        String currAvatar = "";

        String userJson = SharedPreferencesHelper.getString("currentUserInfo", "");
        if (!TextUtils.isEmpty(userJson)) {
            LoginUserInfo current = new Gson().fromJson(userJson, LoginUserInfo.class);
            if (current != null) {
                currAvatar = current.getImg_head();
            }
        }
        return currAvatar;
    }

    public interface LoginChecker {
        void isLogin(boolean login);
    }

    /**
     * The checker is only ever called with true, on success. On failure the activity and error go
     * to ExceptionUtils instead. The CompositeDisposable is local, so the request is not tied to
     * the activity's lifecycle.
     */
    public static void checkIsLogin(Activity activity, LoginChecker checker) {
        String cookie = SharedPreferencesHelper.getString("cookie", "");

        CompositeDisposable disposable = new CompositeDisposable();
        disposable.add(NetWorkManager.getRequest().isLogin(
                cookie
        ).compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(bean -> {
                    if (checker != null) {
                        checker.isLogin(true);
                    }
                }, error -> {
                    ExceptionUtils.handleExecption(activity, error);
                }));

    }
}
