/*
 * Retrofit endpoint that posts with no body and returns the raw response body as a String.
 */
package com.ralbelio.cloudoa.net;

import retrofit2.Call;
import retrofit2.http.POST;

public interface GetDeptList {
    @POST("base/authoriza/user/getCurUser.htm")
    Call<String> getList();
}
