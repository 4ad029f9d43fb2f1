/*
 * Retrofit login call that posts userCode, password and msgId as form-encoded fields and parses
 * the reply into a VitoJsonTemplateBean carrying a LoginInfoBean.
 */
package com.ralbelio.cloudoa.net;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.cloudoa.account.LoginInfoBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginService {

    @FormUrlEncoded
    @POST("base/authoriza/loginExt/userLoginPhone.htm")
    Call<VitoJsonTemplateBean<LoginInfoBean>> login(@Field("userCode") String userCode,
                                                    @Field("password") String password,
                                                    @Field("msgId") String msgId);
}
