/*
 * Bridges OkHttp's asynchronous callback to HttpCallback. OkHttp calls onFailure or onResponse on
 * its own thread, and each outcome is posted through a main-looper Handler so that HttpCallback
 * always runs on the main thread. A status outside 2xx or a failed body read becomes an
 * IOException and goes to onFailure, so callers see a single failure path. On success the raw body
 * text goes to onSuccess(String).
 */
package com.welsatec.metrobeijing.base;

import android.os.Handler;
import android.os.Looper;

import com.orhanobut.logger.Logger;
import com.welsatec.metrobeijing.d.HttpCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 把 OkHttp 的结果交回主线程的 HttpCallback
 */
public class RequestCallback implements Callback {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Request request;
    private final HttpCallback httpCallback;

    public RequestCallback(Request request, HttpCallback httpCallback) {
        this.request = request;
        this.httpCallback = httpCallback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Read here because the Runnable can capture only final locals; it is null for an
        // exception that has no message.
        final String message = e.getLocalizedMessage();
        Logger.e(request.method() + " " + request.url() + " failed: " + message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                httpCallback.onFailure(message);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                throw new IOException(response.code() + " " + response.message());
            }
            final String result = response.body().string();
            Logger.d(request.method() + " " + request.url() + " -> " + response.code());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    httpCallback.onSuccess(result);
                }
            });
        } catch (IOException e) {
            onFailure(call, e);
        } finally {
            // Runs on every path, so the connection is released even when reading the body throws.
            response.close();
        }
    }
}
