/*
 * An empty subclass that inherits all of Umeng's WeChat callback handling.
 */
package com.ralbelio.cloudoa.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
