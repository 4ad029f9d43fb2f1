/*
 * Lets the user create or replace a handwritten signature. initContent reads the arguments to pick
 * create mode, which shows the writing pad, or view mode, which loads the existing signature image
 * from the host plus its seal name. In create mode the button uploads the drawn image file; in
 * view mode it switches the screen to the pad. After upload, a change flow posts the returned URL
 * to the save endpoint, while a first-time flow opens the password fragment with it. The
 * isCreateSign and isChange flags steer these branches, and each successful path ends by closing
 * the page.
 */
package com.ralbelio.cloudoa.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.SignatureInfoBean;
import com.ralbelio.cloudoa.data.UploadImageBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.UploadFileUtiles;
import com.ralbelio.cloudoa.widget.CustomWritingPadView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**  
 * 签名设置
 */
public class SignSettingFragment extends BaseFragment implements BaseFragment.ICustomFragmentBackListener {

	private CustomWritingPadView cwp_writePad;
	private Button btn_change;
	private ImageView iv_signIcon;
	/**
	 * Set only when the user presses change on an existing signature, so the later upload saves
	 * directly instead of asking for a password.
	 */
	private boolean isChange;
	private boolean isCreateSign;//是否是创建签名
	/**
	 * Created only when arguments exist, and used by the save request after an upload in the
	 * change flow.
	 */
	private JsonLoader mJsonLoader;
	private TextView tv_text;
	
	@Override
	public View getContentView() {
		View view = View.inflate(mContext, R.layout.fg_sign_setting, null);
		return view;
	}

	@Override
	public void findViews() {
		cwp_writePad = (CustomWritingPadView) ViewFindUtils.find(rootView, R.id.cwp_writePad);
		btn_change = (Button) ViewFindUtils.find(rootView, R.id.btn_change);
		iv_signIcon = (ImageView) ViewFindUtils.find(rootView, R.id.iv_signIcon);
		tv_text = (TextView) ViewFindUtils.find(rootView, R.id.tv_text);

	}

	@Override
	public void initHeader() {
		header.setTitle("签名设置");
	}

	@Override
	public void initContent() {
		Bundle extras = getArguments();
		// With no arguments, neither mode is set up and isCreateSign stays false.
		if (extras != null) {
			showWaitDialog();
			mJsonLoader = new JsonLoader(getActivity(), this);
			isCreateSign = extras.getBoolean("isCreateSign");
			if (isCreateSign){
				cwp_writePad.setVisibility(View.VISIBLE);
				iv_signIcon.setVisibility(View.GONE);
				tv_text.setText("您还没有设置个人签名，请将手机横向放置，在线框内手写签名。");
				btn_change.setText("确定");
			}else {
				SignatureInfoBean.SignInfo signInfo = (SignatureInfoBean.SignInfo) extras.getSerializable("signInfo");
				cwp_writePad.setVisibility(View.GONE);
				iv_signIcon.setVisibility(View.VISIBLE);
				tv_text.setText("如果您忘记了签名密码，请在web端删除签名并重新设置。");
				btn_change.setText("修改");
				// With no signInfo, the image stays blank but the button still offers the change
				// action.
				if (signInfo==null){
					hideWaitDialog();
					return;
				}
				//显示签名
				Glide.with(mContext).asBitmap().load(Comments.getHost() + signInfo.getSealName()).into(iv_signIcon);
			}
			hideWaitDialog();
		}
	}
	
	@Override
	public void setListener() {
		btn_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCreateSign){//创建签名
					// getResult yields a file path. Empty means saving the drawing failed, and "0"
					// is taken as nothing written.
					String bitMap = cwp_writePad.getResult();
					if (TextUtils.isEmpty(bitMap)) {
						ToastShow.toastShort("保存失败，请重试！");
						return;
					}
					if ("0".equals(bitMap)) {
						ToastShow.toastShort("请重新书写");
						return;
					}
					File file = new File(bitMap);
					showWaitDialog();
					upload(file);
				}
				else {
					// Switching to the pad sets both flags, so the next click uploads and the
					// upload result goes to the save request.
					cwp_writePad.setVisibility(View.VISIBLE);
					iv_signIcon.setVisibility(View.GONE);
					tv_text.setText("请将手机横向放置，在线框内手写签名。");
					btn_change.setText("确定");
					isCreateSign = true;
					isChange = true;
				}
			}
		});
	}
	
	/**
	 * 上传签名图片
	 */
	private void upload(final File file) {
		UploadFileUtiles.getInstance().upload(file, true, new UploadFileUtiles.InterfaceUpload() {

			@Override
			public void uploadSuccess(VitoJsonTemplateBean<List<UploadImageBean>> response) {
				hideWaitDialog();
				if (response != null) {
					// The local image is deleted as soon as any response arrives, even if the
					// server then reports an error.
					if (file.exists() && file.isFile()) {
						file.delete();
					}
					@SuppressWarnings("unchecked")
					VitoJsonTemplateBean<List<UploadImageBean>> resultBean = response;
					// A non-zero code or an empty data list falls through to showing the server's
					// message.
					if (resultBean != null && resultBean.getCode() == 0 && resultBean.getData() != null && resultBean.getData().size() > 0) {
						UploadImageBean uploadImageBean = resultBean.getData().get(0);
						String fileUrl = uploadImageBean.getFileUrl();
						if (fileUrl != null && !fileUrl.isEmpty()){
							if (isChange){
								showWaitDialog();
								RequestVo rv = new RequestVo();
								rv.requestUrl = Comments.SAVESIGNATUREIMG;
								rv.requestDataMap = new HashMap<String, String>();
								rv.requestDataMap.put("sealName", fileUrl);
								// The trailing 0 matches case 0 in doThingsByJsonOk, where the
								// save result is handled.
								mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean>() {
								}, JsonLoader.MethodType.MethodType_Post, 0);

							}
							else {
								//跳转输入密码
								BaseFragment fragment = (BaseFragment) FragmentFactory.getInstance().createFragment(SignPassworkFragment.class);
								Bundle bundle = new Bundle();
								bundle.putString("signPath", fileUrl);
								fragment.setArguments(bundle);
								// Request code 0 ties the password page's result to case 0 in
								// OnFragmentBackDataEvent.
								fragment.setCustomFragmentBackListener(0, SignSettingFragment.this);// 设置dialog的关闭监听
								replaceChildContainer(fragment, true);
							}
						}
						else {
							ToastShow.toastShort("请重试！");
						}
					}else{
						ToastShow.toastShow(resultBean.getMsg(), 0);
					}
				}else{
					ToastShow.toastShort("上传出现出错，请重试");
				}
			}

			@Override
			public void uploadFail() {
				ToastShow.toastShort("上传出现出错，请重试");
				hideWaitDialog();
			}
		});
	}

	@Override
	public void doThingsByJsonOk(Object re_data, int reqcode) {
		super.doThingsByJsonOk(re_data, reqcode);
		hideWaitDialog();
		switch (reqcode) {
			case 0:
				VitoJsonTemplateBean bean = (VitoJsonTemplateBean) re_data;
				ToastShow.toastShort(bean.getMsg());
				// The page closes only on code 0; otherwise it stays open so the user can try
				// again.
				if(bean.getCode()==0){
					closePage();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void OnFragmentBackDataEvent(int requestCode, int resultCode, Object backData) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 0:
					if (mCustomDialogEventListener != null) {
						// Success is forwarded to whoever opened this page, using this page's own
						// mRequestCode.
						mCustomDialogEventListener.OnFragmentBackDataEvent(mRequestCode, Activity.RESULT_OK, null);
					}
					closePage();
					break;
			}
		}
	}

	@Override
	public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
		super.doThingsByJsonFail(re_code, re_info, reqcode);
		hideWaitDialog();
	}

	@Override
	public void refreashPage() {
		super.refreashPage();
		// Refresh clears the pad by simulating a click on its clear control.
		cwp_writePad.getIv_clear().performClick();
	}
}
