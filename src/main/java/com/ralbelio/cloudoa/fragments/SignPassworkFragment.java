/*
 * Sets a password on an uploaded signature image. initContent takes the image's relative path from
 * the arguments, loads it from the host with Glide and shows it rotated. The commit button checks
 * that both password fields are filled and match. It then posts the path as sealName, with the MD5
 * of the password, to SAVESIGNATUREIMG. On a success code the registered listener receives
 * RESULT_OK and the page closes.
 */
package com.ralbelio.cloudoa.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.encrypt.MD5;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class SignPassworkFragment extends BaseFragment {
    private ImageView iv_signIcon;
    private EditText et_signPasswork,et_repeat;
    private Button btn_commit;
    private JsonLoader mJsonLoader;
    /**
     * Relative path taken from the arguments; it is appended to the host to load the image and
     * sent as sealName when saving.
     */
    private String signPath;

    @Override
    public View getContentView() {
        return View.inflate(mContext, R.layout.fg_sign_passwork,null);
    }

    @Override
    public void findViews() {
        iv_signIcon = ViewFindUtils.find(rootView, R.id.iv_signIcon);
        et_signPasswork = ViewFindUtils.find(rootView, R.id.et_signPasswork);
        et_repeat = ViewFindUtils.find(rootView, R.id.et_repeat);
        btn_commit = ViewFindUtils.find(rootView, R.id.btn_commit);
    }

    @Override
    public void initHeader() {
        header.setTitle("签名设置");
    }

    @Override
    public void initContent() {
        Bundle arguments = getArguments();
        if (arguments!=null){
            // Without arguments, no loader is created and signPath stays null, so the commit
            // button only shows the incomplete-input toast.
            mJsonLoader = new JsonLoader(getActivity(),this);
            signPath = arguments.getString("signPath");

            Glide.with(mContext)
                    .asBitmap()
                    .load(Comments.getHost() + signPath)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            Matrix matrix = new Matrix();
                            // The bitmap is rotated 270 degrees, which swaps width and height,
                            // e.g. a 600x200 image is shown as 200x600; passing true smooths the
                            // resampling.
                            matrix.postRotate(270);
                            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            iv_signIcon.setImageBitmap(rotatedBitmap);
                        }
                    });
        }
    }

    @Override
    public void setListener() {
        btn_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String passwork = et_signPasswork.getText().toString().trim();
                String repeat = et_repeat.getText().toString().trim();
                // All three values must be non-empty after trimming before the two passwords are
                // compared.
                if (!TextUtils.isEmpty(signPath) && !TextUtils.isEmpty(passwork) && !TextUtils.isEmpty(repeat)){
                    if (passwork.equals(repeat)){
                        showWaitDialog();
                        RequestVo rv = new RequestVo();
                        rv.requestUrl = Comments.SAVESIGNATUREIMG;
                        rv.requestDataMap = new HashMap<>();
                        rv.requestDataMap.put("sealName",signPath);
                        // Only the MD5 of the password is sent, under request code 0, which
                        // doThingsByJsonOk checks for.
                        rv.requestDataMap.put("sealPwd", MD5.getMD5(passwork));
                        mJsonLoader.load(rv, null
                                , new TypeReference<VitoJsonTemplateBean>() {
                                }, JsonLoader.MethodType.MethodType_Post
                                , 0);
                    }else{
                        ToastShow.toastShort("两次密码不一致");
                    }
                }else{
                    ToastShow.toastShort("请填写完整信息");
                }
            }
        });
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        // The wait dialog is hidden first, whatever the request code.
        hideWaitDialog();
        if (reqcode == 0){
            VitoJsonTemplateBean bean = (VitoJsonTemplateBean) re_data;
            ToastShow.toastShort(bean.getMsg());
            // The server message is always toasted. Only code 0 reports RESULT_OK with no data to
            // the caller and closes the page; otherwise the form stays open for another try.
            if (bean.getCode() == 0){
                if (mCustomDialogEventListener != null) {
                    mCustomDialogEventListener.OnFragmentBackDataEvent(mRequestCode, Activity.RESULT_OK,null);
                }
                closePage();
            }
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        hideWaitDialog();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
