/*
 * Retrofit GET call whose reply carries a String payload inside VitoJsonTemplateBean.
 */
package com.ralbelio.cloudoa.net;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;

import retrofit2.Call;
import retrofit2.http.GET;

public interface TimeStampService {

    @GET("base/authoriza/login/getTimestamp.htm")
    Call<VitoJsonTemplateBean<String>> getData();

}
