/*
 * Subclasses must handle failure and may override either success form; a form that is not
 * overridden does nothing.
 */
package com.welsatec.metrobeijing.d;

import com.alibaba.fastjson.JSONObject;

/**
 * 网络请求回调，在主线程调用
 */
public abstract class HttpCallback {

    public abstract void onFailure(String e);

    public void onSuccess(String result) {
    }

    public void onSuccess(JSONObject data) {
    }
}
