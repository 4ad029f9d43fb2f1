package com.ralbelio.cloudoa.helpers;

import android.content.Context;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.utils.network.httplibslc.JsonLoaderCallBack;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.data.email.EmailSignBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

/**
 * Fetches the user's mail signature from the mail server's RPC (PUBLIC_URL, method getSignature)
 * for the mail editor. A signature comes back through getEmailSignatureOk; no signature (a
 * refusal or an empty answer) or no answer at all through getEmailSignatureFail, after which the
 * editor uses its default signature.
 */
public class EmailSignatureHelper {

    private static final EmailSignatureHelper INSTANCE = new EmailSignatureHelper();

    public interface EmailSignatureCallBack {
        void getEmailSignatureOk(EmailSignBean data);

        void getEmailSignatureFail();
    }

    private EmailSignatureHelper() {
    }

    public static EmailSignatureHelper getInstance() {
        return INSTANCE;
    }

    public void getData(final EmailSignatureCallBack callBack, Context context) {
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.PUBLIC_URL;
        rv.requestDataMap = new HashMap<String, String>();
        rv.requestDataMap.put("method", "getSignature");
        JsonLoader loader = new JsonLoader(context, new JsonLoaderCallBack() {
            @Override
            public void onJsonDataGetSuccess(Object data, int requestCode) {
                @SuppressWarnings("unchecked")
                VitoJsonTemplateBean<EmailSignBean> bean = (VitoJsonTemplateBean<EmailSignBean>) data;
                if (bean.getCode() == 0 && bean.getData() != null) {
                    callBack.getEmailSignatureOk(bean.getData());
                } else {
                    callBack.getEmailSignatureFail();
                }
            }

            @Override
            public void onJsonDataGetFailed(int code, String msg, int requestCode) {
                callBack.getEmailSignatureFail();
            }
        });
        // the signature is HTML for the mail body, kept as the server sent it
        loader.setIsAllHtml(true);
        loader.load(rv, null, new TypeReference<VitoJsonTemplateBean<EmailSignBean>>() {
        }, JsonLoader.MethodType.MethodType_Post, 0);
    }
}
