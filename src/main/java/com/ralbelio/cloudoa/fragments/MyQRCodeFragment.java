/*
 * Builds a QR bitmap in the app's primary color from the stored login data and shows it in the
 * image view. With no login data, no code is drawn.
 */
package com.ralbelio.cloudoa.fragments;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.client.result.ParsedResultType;
import com.mylhyl.zxing.scanner.encode.QREncode;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;

public class MyQRCodeFragment extends BaseFragment {
    private ImageView iv_code;

    @Override
    public View getContentView() {
        return View.inflate(mContext, R.layout.fg_my_code, null);
    }

    @Override
    public void findViews() {
        iv_code = ViewFindUtils.find(rootView, R.id.iv_code);
    }

    @Override
    public void initHeader() {
        header.setTitle("我的二维码");
    }

    @Override
    public void initContent() {
        LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
        if (loginData != null) {
            // Encoding runs synchronously between showing and hiding the wait dialog, so the
            // dialog covers only the bitmap build.
            showWaitDialog();
            String userId = loginData.getUserId();
            String userName = loginData.getUserName();
            // QRcode格式为“VITOOA_USERID_USERNAME”
            Bitmap bitmap = new QREncode.Builder(mContext)
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setParsedResultType(ParsedResultType.TEXT)
                    .setContents("VITOOA_" + userId + "_" + userName)
                    .build().encodeAsBitmap();
            // For example, user id "12" and user name "li" give the encoded text "VITOOA_12_li".
            iv_code.setImageBitmap(bitmap);
            hideWaitDialog();
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
