/*
 * Retrofit converter factory that serves every request and response body type through one Gson
 * instance. For each type Retrofit asks about, it gets the matching Gson TypeAdapter and wraps it
 * in GsonResponseBodyConverter or GsonRequestBodyConverter. It never returns null, so it claims
 * every type it is asked about.
 */
package com.valvatro.tonetin.video.network.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 自定义GsonConvert
 */
public class TtGsonConverterFactory extends Converter.Factory {

    private final Gson gson;

    private TtGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     */
    public static TtGsonConverterFactory create() {
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static TtGsonConverterFactory create(Gson gson) {
        // Rejecting null here makes a missing Gson fail when the factory is built, not on the
        // first request.
        if (gson == null) throw new NullPointerException("gson == null");
        return new TtGsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                          Retrofit retrofit) {
        // Gson caches the adapters it builds, so asking again for the same type on each call stays
        // cheap.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
