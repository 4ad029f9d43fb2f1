/*
 * A test screen for face comparison. It times the construction of a FaceCompareCtrller, lets the
 * user take a front-camera photo, shows that photo and passes its path to the controller for
 * compression. Each step, and the controller's success score or error message, is appended to one
 * result text view, so the text grows as a running log.
 */
package com.ralbelio.cloudoa.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ImgUtils;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.controller.FaceCompareCtrller;

public class FaceCompareTestFragment extends BaseFragment {

    private static final int REQUEST_CODE_TAKE_PHOTO = 1212;
    FaceCompareCtrller mFaceCompareCtrller;
    private Button mUploadBtn;
    private ImageView mOriginImageView;
    private TextView mResultTextView;

    String photoPath = "";

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_face_test,null);
    }

    @Override
    public void findViews() {
        mResultTextView = (TextView)contentView.findViewById(R.id.tv_result);
        mUploadBtn = (Button)contentView.findViewById(R.id.btn_upload);
        mOriginImageView = (ImageView)contentView.findViewById(R.id.iv_origin);
    }

    @Override
    public void initHeader() {

    }

    @Override
    public void initContent() {
        // Measures how long building the controller takes, in milliseconds, and logs it.
        long time = System.currentTimeMillis();
        append("new FaceCompareCtrller() ");
        mFaceCompareCtrller = new FaceCompareCtrller(getActivity());
        append( "\n耗时:" + (System.currentTimeMillis()-time) + "ms");

        // The callback stays registered until onDestroy clears it.
        mFaceCompareCtrller.setFaceCompareCallBack(new FaceCompareCtrller.FaceCompareCallBack() {
            @Override
            public void FaceCompareSuccess(int score) {
                append("\n对比成功，得分" + score);
            }

            @Override
            public void FaceCompareFail(String errMsg) {
                append("\n对比失败，errMsg:" + errMsg);
            }
        });
    }

    @Override
    public void setListener() {
        mUploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult reads the photo back from this field, not from the result
                // intent, so the path must be kept here.
                photoPath = ImgUtils.takeFrontPic(FaceCompareTestFragment.this,REQUEST_CODE_TAKE_PHOTO);
                append("\ntake photo path:" + photoPath);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_TAKE_PHOTO == requestCode) {
            // Only a successful capture is shown and compressed; a cancelled one leaves the view
            // and the controller untouched. If Glide cannot load the file it shows the take_photo
            // drawable instead.
            if (Activity.RESULT_OK == resultCode) {
                RequestOptions requestOptions = new RequestOptions().error(R.drawable.take_photo);
                Glide.with(mContext).load(photoPath).apply(requestOptions).into(mOriginImageView);
                mFaceCompareCtrller.compressPhotoByPath(photoPath);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void append(String msg) {
        mResultTextView.append(msg);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is cleared before the controller is dropped, so a later result is not
        // written to this fragment's text view.
        mFaceCompareCtrller.setFaceCompareCallBack(null);
        mFaceCompareCtrller = null;
    }
}
