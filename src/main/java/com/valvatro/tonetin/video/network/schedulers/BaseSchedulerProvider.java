/*
 * Supplies the RxJava schedulers the app uses, plus applySchedulers, a transformer that callers
 * compose into an Observable chain to set its threads in one step.
 */
package com.valvatro.tonetin.video.network.schedulers;

import androidx.annotation.NonNull;

import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;

/**
 * Interface used to provide the different schedulers used by the app.
 */
public interface BaseSchedulerProvider {

    @NonNull
    Scheduler computation();

    @NonNull
    Scheduler io();

    @NonNull
    Scheduler ui();

    @NonNull
    <T> ObservableTransformer<T, T> applySchedulers();
}
