/*
 * Retrofit call that posts a single deptId form field and returns a LoginInfoBean wrapped in
 * VitoJsonTemplateBean.
 */
package com.ralbelio.cloudoa.net;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.cloudoa.account.LoginInfoBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SwitchCurrentDept {

    @FormUrlEncoded
    @POST("base/authoriza/login/refresh.htm")
    Call<VitoJsonTemplateBean<LoginInfoBean>> set(@Field("deptId") String deptId);

}
