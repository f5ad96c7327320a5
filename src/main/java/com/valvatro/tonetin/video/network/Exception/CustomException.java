/*
 * Turns any Throwable from a network call into an ApiException with a numeric code and the
 * original message. JSON and parse failures map to PARSE_ERROR; failed connections, unknown hosts
 * and socket timeouts map to NETWORK_ERROR; anything else maps to UNKNOWN. HTTP_ERROR is declared
 * beside the others, but handleException never returns it.
 */
package com.valvatro.tonetin.video.network.Exception;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

public class CustomException {

    /**
     * 未知错误
     */
    public static final int UNKNOWN = 1000;
    /**
     * 解析错误
     */
    public static final int PARSE_ERROR = 1001;
    /**
     * 链接错误
     */
    public static final int NETWORK_ERROR = 1002;
    public static final int HTTP_ERROR = 1003;

    //处理异常信息
    public static ApiException handleException(Throwable e) {
        //服务器返回的json数据转换出错
        if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            return new ApiException(PARSE_ERROR, e.getMessage());
        } else if (e instanceof ConnectException) {
            return new ApiException(NETWORK_ERROR, e.getMessage());
        } else if (e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
            return new ApiException(NETWORK_ERROR, e.getMessage());
        } else {
            return new ApiException(UNKNOWN, e.getMessage());
        }
    }
}
