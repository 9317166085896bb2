/*
 * Mutable bean holding the backend's numeric err code, its msg text and an untyped data payload;
 * it has no logic of its own.
 */
package com.welsatec.metrobeijing.e;

/**
 * 后台返回：{"err": 0, "msg": "", "data": ...}
 */
public class ApiResponse {

    private int err;
    private String msg;
    private Object data;

    public int getErr() {
        return err;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
