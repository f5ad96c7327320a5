/*
 * Base class for the app tests under Robolectric. One stub server is started for the whole run and
 * its URL is set as the app's host when the class loads; each test then starts from the server's
 * seed and a fresh GPSUtils. Helpers let a test wait for answers by running the main looper, log
 * in through the real form and the login screen, fake the end of a page load, and give the device
 * a location.
 */
package com.valvatro.tonetin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.valvatro.tonetin.activity.LoginActivity;
import com.valvatro.tonetin.stub.StubServer;
import com.valvatro.tonetin.util.SharedPreferencesHelper;
import com.valvatro.tonetin.video.utils.GPSUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Every test runs the app against one stub server (the app reads "tonetin.host" once), reset to its
 * seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final StubServer server = StubServer.start(0);

    static {
        // A static block runs when the class is loaded, before any test builds an activity that
        // reads the property.
        System.setProperty("tonetin.host", server.url());
    }

    @Before
    public void reset() throws Exception {
        // Brings the stub back to its seed, so the data one test writes is not seen by the next.
        server.reset();
        // GPSUtils keeps the LocationManager of the application it first saw; each test has a new one.
        java.lang.reflect.Field gps = GPSUtils.class.getDeclaredField("instance");
        gps.setAccessible(true);
        gps.set(null, null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: answers arrive from the io thread. */
    protected static void waitFor(BooleanSupplier condition) {
        // A ten-second deadline keeps a condition that never holds from hanging the run.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            // Runs the main-looper tasks due within the next 20 ms, where answers posted from
            // other threads are handled; the real sleep gives those threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets answers that may or may not come arrive, for checks that nothing happened. */
    protected static void settle() {
        // Waits a fixed 600 ms while still running the main looper, for checks that nothing
        // happened.
        long end = System.currentTimeMillis() + 600;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Logs in as a user does: the site's login form sets the session cookie, then the page shown in
     * LoginActivity finishes loading and the app keeps the session and the user.
     */
    protected static void login(String username) {
        try {
            // The form is posted straight to the stub's login path, outside the app.
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/Shop/Login/index").openConnection();
            // Not following redirects keeps this connection on the login answer, whose Set-Cookie
            // header is read next.
            connection.setInstanceFollowRedirects(false);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("username=" + java.net.URLEncoder.encode(username, "UTF-8") + "&password=123456")
                        .getBytes(StandardCharsets.UTF_8));
            }
            // Keeps only name=value and drops attributes such as the path; an answer without
            // Set-Cookie fails here with a NullPointerException.
            String cookie = connection.getHeaderField("Set-Cookie").split(";")[0];
            connection.disconnect();
            // Placed in the WebView cookie store for the server's URL, where the app's pages will
            // send it.
            CookieManager.getInstance().setCookie(server.url(), cookie);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Fakes the user page finishing its load; that is the moment the login screen stores the
        // session and the user.
        finishPage(activity, server.url() + "/Shop/User/index");
        // The stored user info is the last thing to appear, so once it is there the login is
        // complete.
        waitFor(() -> !SharedPreferencesHelper.getString("currentUserInfo", "").isEmpty());
    }

    /** The WebView of a LoginActivity reports its page as loaded. */
    protected static WebView finishPage(LoginActivity activity, String url) {
        // Searches from the content root, so the layout's view ids don't matter.
        WebView webView = findWebView(activity.findViewById(android.R.id.content));
        // Robolectric's WebView loads nothing, so the test calls the activity's own WebViewClient
        // as a finished load would.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        return webView;
    }

    /**
     * Depth-first; returns the first WebView found, or null when there is none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Gives the device a last known fix, as GPSUtils reads it. */
    protected static void setLocation(double longitude, double latitude) {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // Marked as a gps fix, the provider GPSUtils tries first.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(longitude);
        here.setLatitude(latitude);
        // Given the current time so it doesn't look stale.
        here.setTime(System.currentTimeMillis());
        // Without enabling gps the provider is skipped and GPSUtils would call onFailure.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(here);
    }
}
