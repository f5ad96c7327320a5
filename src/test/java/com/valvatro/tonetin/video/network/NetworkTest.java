/*
 * Covers the network layer against the test server. LoginUserUtils reads the stored user and asks
 * the server whether the session holds. ResponseTransformer.handleResult unwraps an answer's data
 * or turns its code and message into an ApiException. CustomException.handleException maps thrown
 * errors to codes, and ExceptionUtils decides when to open LoginActivity. Requests go through
 * NetWorkManager's Request, except one client built against a local port with nothing listening.
 */
package com.valvatro.tonetin.video.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonParseException;
import com.valvatro.tonetin.AppTestBase;
import com.valvatro.tonetin.activity.LoginActivity;
import com.valvatro.tonetin.video.network.Exception.ApiException;
import com.valvatro.tonetin.video.network.Exception.CustomException;
import com.valvatro.tonetin.video.network.Exception.ExceptionUtils;
import com.valvatro.tonetin.video.network.base.Request;
import com.valvatro.tonetin.video.network.base.ResponseTransformer;
import com.valvatro.tonetin.video.network.converter.TtGsonConverterFactory;
import com.valvatro.tonetin.video.utils.LoginUserUtils;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class NetworkTest extends AppTestBase {

    @Test
    public void currentUserComesFromTheLoginAndTheSessionChecks() {
        assertTrue(Request.HOST.startsWith("https://")); // the session cookie goes to the site over TLS only
        login("xiaoming");
        // The seeded record of the logged-in user has id 1 and avatar u1.png, which the getters
        // return.
        assertEquals("1", LoginUserUtils.getCurrentUser().getUserid());
        assertEquals("1", LoginUserUtils.getCurrentUserId());
        assertEquals("u1.png", LoginUserUtils.getCurrentUserAvatar());
        AtomicReference<Boolean> checked = new AtomicReference<>();
        // The callback arrives after the server answers; the reference stays null until then,
        // which is what the wait polls on.
        LoginUserUtils.checkIsLogin(activity(), checked::set);
        waitFor(() -> checked.get() != null);
        assertTrue(checked.get());
    }

    @Test
    public void withoutSessionTheCheckOpensTheLoginPage() {
        // With no login the getters give null and empty strings instead of throwing.
        assertNull(LoginUserUtils.getCurrentUser());
        assertEquals("", LoginUserUtils.getCurrentUserId());
        assertEquals("", LoginUserUtils.getCurrentUserAvatar());
        Activity activity = activity();
        AtomicReference<Boolean> checked = new AtomicReference<>();
        LoginUserUtils.checkIsLogin(activity, checked::set);
        // Without a session the check starts LoginActivity with isRelogin set and never calls
        // back, so checked stays null.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isRelogin", false));
        assertNull(checked.get());
    }

    @Test
    public void handleResultGivesTheDataOrTheAnswersCode() {
        // blockingFirst waits for the upload-token request; handleResult hands on only the data
        // object, whose token must be non-empty.
        String token = NetWorkManager.getRequest().getQiNiuUpToken()
                .compose(ResponseTransformer.handleResult()).blockingFirst().getToken();
        assertFalse(token.isEmpty());
        // An empty session makes isLogin answer code 400 with a message. handleResult delivers it
        // as an ApiException through onError, not by throwing, so the TestObserver collects it.
        ApiException e = (ApiException) NetWorkManager.getRequest().isLogin("")
                .compose(ResponseTransformer.handleResult()).test().awaitDone(10, TimeUnit.SECONDS).errors().get(0);
        assertEquals(400, e.getCode());
        assertEquals("请先登录", e.getMessage());
    }

    @Test
    public void refusedConnectionIsANetworkError() throws Exception {
        int port;
        // Binding port 0 gets a free port; the socket is closed before use, so a connection to
        // that port is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Built with the same converter and RxJava2 adapter as a normal client, so only the
        // unreachable address differs.
        Request closed = new Retrofit.Builder().baseUrl("http://127.0.0.1:" + port)
                .addConverterFactory(TtGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(Request.class);
        ApiException e = (ApiException) closed.isLogin("")
                .compose(ResponseTransformer.handleResult()).test().awaitDone(10, TimeUnit.SECONDS).errors().get(0);
        // The refused connection reaches handleResult's error path and comes out as NETWORK_ERROR,
        // not as a server code.
        assertEquals(CustomException.NETWORK_ERROR, e.getCode());
    }

    @Test
    public void errorKindsMapToTheirCodes() {
        // Gson, org.json and android.net parse failures all map to PARSE_ERROR; connection, host
        // lookup and timeout failures map to NETWORK_ERROR; anything else maps to UNKNOWN.
        assertEquals(CustomException.PARSE_ERROR, code(new JsonParseException("bad")));
        assertEquals(CustomException.PARSE_ERROR, code(new JSONException("bad")));
        assertEquals(CustomException.PARSE_ERROR, code(new android.net.ParseException("bad")));
        assertEquals(CustomException.NETWORK_ERROR, code(new ConnectException()));
        assertEquals(CustomException.NETWORK_ERROR, code(new UnknownHostException()));
        assertEquals(CustomException.NETWORK_ERROR, code(new SocketTimeoutException()));
        assertEquals(CustomException.UNKNOWN, code(new IllegalStateException()));
    }

    @Test
    public void onlyCode400OpensTheLoginPage() {
        Activity activity = activity();
        // A server code of 500, a plain network failure and a null error must each be handled
        // without starting an activity.
        ExceptionUtils.handleExecption(activity, new ApiException(500, "服务器错误"));
        ExceptionUtils.handleExecption(activity, new ConnectException());
        ExceptionUtils.handleExecption(activity, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static int code(Throwable e) {
        // Wraps any Throwable in an object that carries a code, and returns just that code.
        return CustomException.handleException(e).getCode();
    }

    private static Activity activity() {
        // A fresh activity per call; started intents are recorded on that activity's own shadow,
        // so earlier tests cannot leak into these checks.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }
}
