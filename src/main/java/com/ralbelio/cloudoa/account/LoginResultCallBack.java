/*
 * Events that LoginCtrller sends to listeners about login results and device-token upload.
 */
package com.ralbelio.cloudoa.account;

public interface LoginResultCallBack {
    public void LoginSuccess(String username);

    public void LoginFail(int errorcode, String errorMsg);

    public void PushDeviceTokenOk();

    public void PushDeviceTokenFail();
}
