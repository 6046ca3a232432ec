/*
 * Declares the login endpoints (register, check and sign-out), served through the separate
 * Retrofit instance from RetrofitSSLCreator. Each method returns a Call that has not yet run.
 */
package com.h2m.together.network.RInterface;

import com.h2m.together.model.Request.CoupleInfo;
import com.h2m.together.model.Request.LoginCheck;
import com.h2m.together.model.Request.LoginRegister;
import com.h2m.together.model.Response.RCoupleInfo;
import com.h2m.together.model.Response.RLoginCheck;
import com.h2m.together.model.Response.RLoginRegister;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface  SSL {

    @POST("/tg_login/register")
    Call<RLoginRegister> goRegister(@Body LoginRegister info);

    @POST("/tg_login/check")
    Call<RLoginCheck> checkLogin(@Body LoginCheck info);

    /**
     * Sign-out uses the same CoupleInfo request and RCoupleInfo response types as Session's couple
     * endpoints.
     */
    @POST("/tg_login/signout")
    Call<RCoupleInfo> signout(@Body CoupleInfo info);
}
