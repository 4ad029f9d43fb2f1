/*
 * Holds the logged-in user's LoginInfoBean for the whole app, plus an IM-login flag. The bean is
 * mirrored to a file so it can be restored in a later process. setLoginData writes or deletes that
 * file and then passes the new value to each registered UpdateInfoListener. getLoginData reads the
 * file only while nothing is held in memory.
 */
package com.ralbelio.cloudoa.account;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.IOUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoginResult implements Serializable {
	private static final String TAG = LoginResult.class.getSimpleName();
	private static final long serialVersionUID = 1L;

	private static LoginResult mInstance = null;

	private LoginInfoBean mLoginData;

	private static final String dataFilePath = "data/data/com.zhongkai.cloudoa/login.data";// 保存到File的path

	private List<UpdateInfoListener> updateListeners;

	public interface UpdateInfoListener {
		void updateInfo(@Nullable LoginInfoBean mInfo);
	}

	public synchronized static LoginResult getInstance() {
		if (mInstance == null) {
			mInstance = new LoginResult();
		}
		return mInstance;
	}

	public LoginInfoBean getLoginData() {
		// While the field is null, every call tries the file again, including after logout has
		// deleted it.
		if (mLoginData == null) {
			mLoginData = IOUtils.file2Object(LoginInfoBean.class, null,
					dataFilePath);
		}
		Log.i(TAG, "get-loginData:" + (mLoginData == null ? null : mLoginData.toString()));
		return mLoginData;
	}

	public void setLoginData(LoginInfoBean in_data) {
		Log.i(TAG, "set-loginData:" + (in_data == null ? null : in_data.toString()));
		mLoginData = in_data;
		// Null means logged out: the stored file is deleted instead of written.
		if (in_data == null) {
			FileUtils.delete(dataFilePath);
		} else {
			IOUtils.data2File(in_data, dataFilePath);

		}
		if (updateListeners != null) {
			for (UpdateInfoListener listener : updateListeners) {
				listener.updateInfo(mLoginData);
			}
		}
	}

	/**
	 * Not written to the file; a new instance starts with false.
	 */
	boolean imIsLoginOK = false;

	public void setIsLoginOK(boolean is_ok) {
		imIsLoginOK = is_ok;
	}

	public boolean isImIsLoginOK() {
		return imIsLoginOK;
	}

	/**
	 * 这个是添加登录信息的监听者，当用户信息修改了他就会调用他自己写的updateInfo（）方法
	 * @param listener
     */
	public void addUpdateListener(@NonNull final UpdateInfoListener listener) {
		if (updateListeners == null) {
			updateListeners = new ArrayList<>();
		}
		// Duplicates are not filtered, so a listener added twice is called twice per update.
		if (listener != null) {
			updateListeners.add(listener);
		}
	}
	public void removeUpdateListener(final UpdateInfoListener listener) {
		if (updateListeners != null && listener != null) {
			updateListeners.remove(listener);
		}
	}

}
