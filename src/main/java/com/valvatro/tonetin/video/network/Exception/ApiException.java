/*
 * Checked exception that carries an error code with its message; ResponseTransformer raises it for
 * answers whose code is not 200.
 */
package com.valvatro.tonetin.video.network.Exception;

/**
 * 接口错误：服务器返回的 code 或本地的错误码
 */
public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
