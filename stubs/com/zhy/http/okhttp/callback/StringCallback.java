/*
 * Stand-in for com.zhy:okhttputils (no registry serves it): the callback of a GET, called on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * okhttputils' callbacks also have onBefore, onAfter and inProgress hooks, which are absent here.
 */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(String response);
}
