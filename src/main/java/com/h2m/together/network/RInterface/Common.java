/*
 * Declares the single app-info endpoint: Gson serializes the AppInfo body to JSON and parses the
 * reply as RAppInfo.
 */
package com.h2m.together.network.RInterface;

import com.h2m.together.model.Request.AppInfo;
import com.h2m.together.model.Response.RAppInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Common {

    @POST("/tg_common/app_info")
    Call<RAppInfo> getAppInfo(@Body AppInfo info);
}
