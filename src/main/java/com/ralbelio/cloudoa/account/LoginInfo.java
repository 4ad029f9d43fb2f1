/*
 * Keeps the saved user name, password and host, plus the remember-password and auto-login flags,
 * in the "UserData" shared preferences file. It does this through one lazily created shared
 * instance. Every getter reads the preferences on each call, so nothing is cached in fields and a
 * saveUserInfo write is visible at once.
 */
package com.ralbelio.cloudoa.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralbelio.base.utils.SharedPreferenceUtil;
import com.ralbelio.cloudoa.OApplication;

public class LoginInfo {

	private final String PREFRENCEFILE = "UserData";

	private static LoginInfo mInstance = null;

	/**
	 * Taken from the application when the class loads, so OApplication must provide its context
	 * before LoginInfo is first touched.
	 */
	private static Context mContext = OApplication.getAppContext();;

	public LoginInfo() {
	}

	public synchronized static LoginInfo getInstance() {
		if (mInstance == null) {
			mInstance = new LoginInfo();
		}

		return mInstance;
	}

	public String getUsername() {
		return SharedPreferenceUtil.getStringInfoFromSharedPreferences(
				mContext, PREFRENCEFILE, "telnumber");
	}

	public String getPassword() {
		return SharedPreferenceUtil.getStringInfoFromSharedPreferences(
				mContext, PREFRENCEFILE, "password");
	}

	public String getHost() {
		return SharedPreferenceUtil.getStringInfoFromSharedPreferences(
				mContext, PREFRENCEFILE, "host_addr");
	}

	public void saveUserInfo(String username, String password, String host) {
		Log.i("LoginInfo", username + ", ");
		SharedPreferenceUtil.setStringInfoFromSharedPreferences(mContext,
				PREFRENCEFILE, "telnumber", username);
		SharedPreferenceUtil.setStringInfoFromSharedPreferences(mContext,
				PREFRENCEFILE, "password", password);
		SharedPreferenceUtil.setStringInfoFromSharedPreferences(mContext,
				PREFRENCEFILE, "host_addr", host);
	}

	public void rememberPassword(boolean isRemember) {
		SharedPreferenceUtil.setBoolInfoFromSharedPreferences(mContext,
				PREFRENCEFILE, "isRememberPassword", isRemember);
	}

	public void autoLogin(boolean isAutoLogin) {
		SharedPreferenceUtil.setBoolInfoFromSharedPreferences(mContext,
				PREFRENCEFILE, "isAutoLogin", isAutoLogin);
	}

	/**
	 * A flag that was never written counts as true.
	 */
	public boolean isRememberPassword() {
		return SharedPreferenceUtil.getBoolInfoFromSharedPreferences(mContext,
				PREFRENCEFILE, "isRememberPassword", true);
	}

	/**
	 * Without a saved host, auto login is off whatever the flag says. With a host, an unwritten
	 * flag counts as true.
	 */
	public boolean isAutoLogin() {
        if (TextUtils.isEmpty(getHost())) {
            return false;
        }
        return SharedPreferenceUtil.getBoolInfoFromSharedPreferences(mContext,
				PREFRENCEFILE, "isAutoLogin", true);
	}

	public void clearUserInfo() {
		// Overwrites all three values with empty strings rather than removing the keys.
		saveUserInfo("", "", "");
	}

	/**
	 * Keeps the user name and host, blanks only the password and turns auto login off.
	 */
	public void clearUserByLogiinOut() {
		SharedPreferenceUtil.setStringInfoFromSharedPreferences(mContext,
				PREFRENCEFILE, "password", "");
		SharedPreferenceUtil.setBoolInfoFromSharedPreferences(mContext,
				PREFRENCEFILE, "isAutoLogin", false);
	}
}
