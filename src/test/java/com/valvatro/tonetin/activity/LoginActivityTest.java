package com.valvatro.tonetin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.valvatro.tonetin.AppTestBase;
import com.valvatro.tonetin.util.SharedPreferencesHelper;
import com.valvatro.tonetin.video.utils.LoginUserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void loginPageKeepsTheSessionAndTheUser() {
        login("dawei");
        assertTrue(SharedPreferencesHelper.getString("cookie", "").startsWith("PHPSESSID="));
        assertEquals("3", LoginUserUtils.getCurrentUserId());
    }

    @Test
    public void goodsLinkOpensOnTheSetHost() {
        Intent intent = new Intent(context(), LoginActivity.class)
                .putExtra("loadIndex", 6).putExtra("goodPath", "http://www.app.example/Shop/Goods/detail/id/3");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        WebView webView = finishPage(activity, server.url());
        assertEquals(server.url() + "/Shop/Goods/detail/id/3", shadowOf(webView).getLastLoadedUrl());
    }
}
