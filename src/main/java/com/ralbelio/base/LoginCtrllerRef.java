package com.ralbelio.base;

/**
 * Lets base-library pages reach the app's login controller without depending on the app.
 */
public final class LoginCtrllerRef {

    private static BaseLoginCtrller sCtrller;

    private LoginCtrllerRef() {
    }

    public static void attachLoginCtrll(BaseLoginCtrller ctrller) {
        sCtrller = ctrller;
    }

    public static BaseLoginCtrller getCtrller() {
        return sCtrller;
    }
}
