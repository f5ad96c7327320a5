/*
 * Tests of the login screen's page handling against the stub server: storing the session and user
 * after a login, choosing the page from intent extras, and forgetting everything on relogin. Each
 * test builds the activity with Robolectric, fakes a finished page load through the base class,
 * and checks the stored values or the last URL the WebView loaded.
 */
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
        // The stub's session cookie name is kept together with its value.
        assertTrue(SharedPreferencesHelper.getString("cookie", "").startsWith("PHPSESSID="));
        // "3" is the id the stub's seed gives this user.
        assertEquals("3", LoginUserUtils.getCurrentUserId());
    }

    @Test
    public void goodsLinkOpensOnTheSetHost() {
        // loadIndex 6 together with goodPath opens a goods link that was written for another host.
        Intent intent = new Intent(context(), LoginActivity.class)
                .putExtra("loadIndex", 6).putExtra("goodPath", "http://www.app.example/Shop/Goods/detail/id/3");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        WebView webView = finishPage(activity, server.url());
        // Only the path of the link is kept; the host becomes the stub server's.
        assertEquals(server.url() + "/Shop/Goods/detail/id/3", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void shopTabsOpenTheirPages() {
        // The two arrays line up by index: index 0 pairs with the goods list path, 1 with the shop
        // index, 3 with the user page.
        int[] loadIndexes = {0, 1, 3};
        String[] paths = {"/Shop/Goods/index", "/Shop/Index/index", "/Shop/User/index"};
        for (int i = 0; i < loadIndexes.length; i++) {
            Intent intent = new Intent(context(), LoginActivity.class).putExtra("loadIndex", loadIndexes[i]);
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
            // The first page load finishing is what triggers the tab's page.
            assertEquals(server.url() + paths[i], shadowOf(finishPage(activity, server.url())).getLastLoadedUrl());
        }
    }

    @Test
    public void reloginForgetsTheSessionAndOpensTheLoginPage() {
        login("lili");
        Intent intent = new Intent(context(), LoginActivity.class).putExtra("isRelogin", true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Both values are cleared during setup, before any page load.
        assertEquals("", SharedPreferencesHelper.getString("cookie", ""));
        assertEquals("", SharedPreferencesHelper.getString("currentUserInfo", ""));
        WebView webView = finishPage(activity, server.url() + "/Shop/Login/index");
        // The login page is loaded again after the first page finishes.
        assertEquals(server.url() + "/Shop/Login/index", shadowOf(webView).getLastLoadedUrl());
        settle(); // the site's old session cookie must be gone too, or the page would store it again
        // Checked again after settling, so a cookie stored late by the page would also fail the
        // test.
        assertEquals("", SharedPreferencesHelper.getString("cookie", ""));
    }
}
