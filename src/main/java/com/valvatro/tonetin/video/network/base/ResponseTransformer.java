/*
 * Unwraps Response envelopes in Rx chains.
 */
package com.valvatro.tonetin.video.network.base;

import com.valvatro.tonetin.video.network.Exception.ApiException;
import com.valvatro.tonetin.video.network.Exception.CustomException;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

/**
 * 统一处理返回结果：成功取出 data，否则抛出 ApiException
 */
public class ResponseTransformer {

    public static final int SUCCESS = 200;

    public static <T> ObservableTransformer<Response<T>, T> handleResult() {
        // Network and parsing errors are first mapped through CustomException.handleException. A
        // parsed answer with code 200 then emits data, and any other code fails with an
        // ApiException that carries the server's msg. A 200 answer with null data fails too,
        // because RxJava 2 rejects null items.
        return upstream -> upstream
                .onErrorResumeNext((Throwable e) -> Observable.error(CustomException.handleException(e)))
                .flatMap(response -> response.getCode() == SUCCESS
                        ? Observable.just(response.getData())
                        : Observable.error(new ApiException(response.getCode(), response.getMsg())));
    }
}
