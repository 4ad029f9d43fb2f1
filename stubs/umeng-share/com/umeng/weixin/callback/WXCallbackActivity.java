package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Umeng share SDK's WeChat module, which no registry here serves: the activity
 * WeChat calls back after a share. No WeChat app is here and ShareAction answers its listener
 * itself, so there is nothing to hand on: the activity closes at once.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
