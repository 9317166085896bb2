/*
 * Plain holder for a payment result: an error code, its message text and a prepay id. The values
 * can be set one by one or all at once through the three-argument constructor.
 */
package com.welsatec.metrobeijing.c;

/**
 * 支付结果
 */
public class PayResponse {

    /**
     * Stays 0 when the object is built with the no-argument constructor.
     */
    private int errCode;
    //信息
    private String errStr;
    private String prepayId;

    public PayResponse() {
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrStr() {
        return errStr;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrStr(String errStr) {
        this.errStr = errStr;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public PayResponse(int errCode, String errStr, String prepayId) {
        this.errCode = errCode;
        this.errStr = errStr;
        this.prepayId = prepayId;
    }
}
