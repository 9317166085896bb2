/*
 * Stand-in for com.zhy:okhttputils (no registry serves it): the GET, tag and cancel calls the app makes,
 * handed on to OkHttp 3. initClient(OkHttpClient) sets the client that every call goes through.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    private static OkHttpUtils instance;

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient client) {
        this.client = client;
    }

    public static synchronized OkHttpUtils initClient(OkHttpClient client) {
        instance = new OkHttpUtils(client);
        return instance;
    }

    public static synchronized OkHttpUtils getInstance() {
        return instance != null ? instance : initClient(new OkHttpClient());
    }

    public static GetRequest get() {
        return getInstance().new GetRequest();
    }

    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    /** A GET being built; build() leaves it ready for its timeouts and execute(). */
    public class GetRequest {
        private final Request.Builder request = new Request.Builder();
        private final OkHttpClient.Builder callClient = client.newBuilder();

        public GetRequest url(String url) {
            request.url(url);
            return this;
        }

        public GetRequest tag(Object tag) {
            request.tag(tag);
            return this;
        }

        /**
         * Here build() returns this builder, while okhttputils returns a RequestCall that carries
         * the timeouts and execute().
         */
        public GetRequest build() {
            return this;
        }

        public GetRequest connTimeOut(long millis) {
            callClient.connectTimeout(millis, TimeUnit.MILLISECONDS);
            return this;
        }

        public GetRequest readTimeOut(long millis) {
            callClient.readTimeout(millis, TimeUnit.MILLISECONDS);
            return this;
        }

        public GetRequest writeTimeOut(long millis) {
            callClient.writeTimeout(millis, TimeUnit.MILLISECONDS);
            return this;
        }

        public void execute(final StringCallback callback) {
            callClient.build().newCall(request.get().build()).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + " " + response.message());
                        }
                        final String body = response.body().string();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(body);
                            }
                        });
                    } catch (IOException e) {
                        onFailure(call, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
