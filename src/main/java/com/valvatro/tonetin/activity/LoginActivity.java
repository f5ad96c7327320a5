/*
 * Shows the shop's web pages in a WebView with JavaScript on and picks the first page from the
 * intent extras. With isRelogin it wipes the stored session and opens the login page; otherwise
 * loadIndex, plus goodPath for 6, chooses the page. Every finished page load hands its URL to
 * saveSession. That method copies the WebView's cookie for the URL into preferences, asks the
 * server through isLogin which user the cookie belongs to, and stores the answer as JSON. Back
 * walks the WebView history before it leaves the activity.
 */
package com.valvatro.tonetin.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.valvatro.tonetin.util.SharedPreferencesHelper;
import com.valvatro.tonetin.video.BaseActivity;
import com.valvatro.tonetin.video.network.NetWorkManager;
import com.valvatro.tonetin.video.network.base.Request;
import com.valvatro.tonetin.video.network.base.ResponseTransformer;
import com.valvatro.tonetin.video.network.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 商城网页（商品、商城首页、我的、商品详情、登录）。
 * The site's session cookie is kept under "cookie" and the user that isLogin answers for it under
 * "currentUserInfo".
 */
public class LoginActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, so the stored cookie always follows the latest
                // one the site set for that URL.
                saveSession(url);
            }
        });

        if (getIntent().getBooleanExtra("isRelogin", false)) {
            // The stored session is no longer valid: drop it and open the login page.
            SharedPreferencesHelper.remove("cookie");
            SharedPreferencesHelper.remove("currentUserInfo");
            // Clears the WebView's own cookie store as well, or the login page would still send
            // the old session; the null callback means nothing waits for the removal to finish.
            CookieManager.getInstance().removeAllCookies(null);
            webView.loadUrl(NetWorkManager.getHost() + "/Shop/Login/index");
        } else {
            // The default of 1 matches no case in getPageUrl, so it ends on the shop home page.
            webView.loadUrl(getPageUrl(getIntent().getIntExtra("loadIndex", 1)));
        }
    }

    /**
     * 0 goods, 3 mine, 6 the goodPath extra, anything else the shop home page.
     */
    private String getPageUrl(int loadIndex) {
        String goodPath = getIntent().getStringExtra("goodPath");
        if (loadIndex == 0) {
            return NetWorkManager.getHost() + "/Shop/Goods/index";
        } else if (loadIndex == 3) {
            return NetWorkManager.getHost() + "/Shop/User/index";
        } else if (loadIndex == 6 && !TextUtils.isEmpty(goodPath)) {
            // With the tonetin.host setting the link's own scheme and host give way to it.
            if (!Request.HOST.equals(NetWorkManager.getHost())) {
                Uri host = Uri.parse(NetWorkManager.getHost());
                // The scheme and authority of goodPath are replaced by those of the host, while
                // its path, query and fragment stay as they are.
                return Uri.parse(goodPath).buildUpon().scheme(host.getScheme())
                        .encodedAuthority(host.getEncodedAuthority()).build().toString();
            }
            return goodPath;
        }
        // Reached for 1, any unknown index, and 6 when goodPath is null or empty.
        return NetWorkManager.getHost() + "/Shop/Index/index";
    }

    /**
     * Keeps the page's cookie as the session for every request and stores the user it belongs to.
     */
    private void saveSession(String url) {
        String cookie = CookieManager.getInstance().getCookie(url);
        // No cookie for this page means nothing is stored and no isLogin request is made.
        if (TextUtils.isEmpty(cookie)) {
            return;
        }
        SharedPreferencesHelper.putString("cookie", cookie);
        CompositeDisposable mDisposable = new CompositeDisposable();
        // handleResult turns any code other than 200 into an error, so only a logged-in answer
        // reaches the success branch; applySchedulers runs the request on io and both callbacks on
        // the main thread.
        mDisposable.add(NetWorkManager.getRequest().isLogin(cookie)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(bean -> {
                    // Written as Gson JSON of the data object; LoginUserInfo reads userid and
                    // img_head back from it under the same key.
                    SharedPreferencesHelper.putString("currentUserInfo", new Gson().toJson(bean));
                }, throwable -> {
                    // No session yet (e.g. the login page itself): nothing to store. Not sent to
                    // ExceptionUtils, which would open this page again.
                }));
    }

    @Override
    public void onBackPressed() {
        // Leaves the activity only from the first page in the WebView's history.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
