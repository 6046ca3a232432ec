/*
 * Declares the signed-in endpoints: temporary upload, push registration, alarms, profile and
 * nickname, couple data, lock screen, posts, photos, tags, comments, media and stars. Every method
 * except the upload posts a model object that Gson writes as the JSON body, and the reply is
 * parsed into the R-prefixed type. Every path starts with "/", so Retrofit resolves it from the
 * host root and drops any path segment in the base URL. Each method returns an unexecuted Call.
 */
package com.h2m.together.network.RInterface;

import com.h2m.together.model.Request.AddComment;
import com.h2m.together.model.Request.AddPost;
import com.h2m.together.model.Request.ChangeNickname;
import com.h2m.together.model.Request.ChangeProfile;
import com.h2m.together.model.Request.CoupleInfo;
import com.h2m.together.model.Request.CoupleInvite;
import com.h2m.together.model.Request.DelComment;
import com.h2m.together.model.Request.DelPost;
import com.h2m.together.model.Request.EditPost;
import com.h2m.together.model.Request.FCMRegister;
import com.h2m.together.model.Request.GetAlarm;
import com.h2m.together.model.Request.GetComment;
import com.h2m.together.model.Request.GetMedia;
import com.h2m.together.model.Request.GetPost;
import com.h2m.together.model.Request.Lockscreen;
import com.h2m.together.model.Request.PostList;
import com.h2m.together.model.Request.SetAlarm;
import com.h2m.together.model.Request.SetCoupleDDay;
import com.h2m.together.model.Request.SetStar;
import com.h2m.together.model.Request.TagList;
import com.h2m.together.model.Response.RAddComment;
import com.h2m.together.model.Response.RAddPost;
import com.h2m.together.model.Response.RChangeNickname;
import com.h2m.together.model.Response.RChangeProfile;
import com.h2m.together.model.Response.RCoupleDDay;
import com.h2m.together.model.Response.RCoupleInfo;
import com.h2m.together.model.Response.RCoupleInvite;
import com.h2m.together.model.Response.RDelComment;
import com.h2m.together.model.Response.RDelPost;
import com.h2m.together.model.Response.REditPost;
import com.h2m.together.model.Response.RFCMRegister;
import com.h2m.together.model.Response.RGetAlarm;
import com.h2m.together.model.Response.RGetComment;
import com.h2m.together.model.Response.RGetMedia;
import com.h2m.together.model.Response.RGetPost;
import com.h2m.together.model.Response.RImageUpload;
import com.h2m.together.model.Response.RLockscreen;
import com.h2m.together.model.Response.RPostList;
import com.h2m.together.model.Response.RSetAlarm;
import com.h2m.together.model.Response.RSetStar;
import com.h2m.together.model.Response.RTagList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface Session {

    @Multipart
    @POST("/tg_common/tmp_upload")
    Call<RImageUpload> setTmpUpload(@Part("user_id") RequestBody userID,
                                    @Part("random_key") RequestBody randomKey,
                                    @Part("session_key") RequestBody sessionKey,
                                    @Part MultipartBody.Part file);

    @POST("/tg_common/fcm_register")
    Call<RFCMRegister> registerFCM(@Body FCMRegister info);

    @POST("/tg_common/get_alarm")
    Call<RGetAlarm> getAlarm(@Body GetAlarm info);

    @POST("/tg_common/set_alarm")
    Call<RSetAlarm> setAlarm(@Body SetAlarm info);

    @POST("/tg_common/change_profile")
    Call<RChangeProfile> changeProfile(@Body ChangeProfile info);

    @POST("/tg_common/change_nickname")
    Call<RChangeNickname> changeNickname(@Body ChangeNickname info);

    @POST("/tg_common/couple_invite")
    Call<RCoupleInvite> inviteCouple(@Body CoupleInvite info);

    /**
     * getCoupleInfo and breakCouple take and return the same types, so only the path decides which
     * server action runs.
     */
    @POST("/tg_common/get_couple_info")
    Call<RCoupleInfo> getCoupleInfo(@Body CoupleInfo info);

    @POST("/tg_common/break_couple")
    Call<RCoupleInfo> breakCouple(@Body CoupleInfo info);

    @POST("/tg_common/set_couple_dday")
    Call<RCoupleDDay> setCoupleDDay(@Body SetCoupleDDay info);

    @POST("/tg_lockscreen/get_lockscreen")
    Call<RLockscreen> getLockscreen(@Body Lockscreen info);

    @POST("/tg_posting/get_post_data")
    Call<RGetPost> getPost(@Body GetPost info);

    /**
     * The three post-list endpoints share the PostList request and RPostList response. One model
     * must carry the fields each path reads, and the path alone selects which list comes back.
     */
    @POST("/tg_posting/get_post_list")
    Call<RPostList> getPostList(@Body PostList info);

    @POST("/tg_posting/get_photo_list")
    Call<RPostList> getPhotoList(@Body PostList info);

    @POST("/tg_posting/get_tag_post_list")
    Call<RPostList> getTagPostList(@Body PostList info);

    /**
     * The tag list sits under tg_common, while the tag-filtered post list sits under tg_posting.
     */
    @POST("/tg_common/get_tag_list")
    Call<RTagList> getTagList(@Body TagList info);

    @POST("/tg_posting/add_post")
    Call<RAddPost> addPost(@Body AddPost info);

    @POST("/tg_posting/edit_post")
    Call<REditPost> editPost(@Body EditPost info);

    @POST("/tg_posting/del_post")
    Call<RDelPost> delPost(@Body DelPost info);

    /**
     * Photos reuse the post models: addPhoto takes AddPost and returns RAddPost, and delPhoto
     * takes DelPost and returns RDelPost, matching addPost and delPost.
     */
    @POST("/tg_posting/add_photo")
    Call<RAddPost> addPhoto(@Body AddPost info);

    @POST("/tg_posting/del_photo")
    Call<RDelPost> delPhoto(@Body DelPost info);

    @POST("/tg_posting/get_comment")
    Call<RGetComment> getComment(@Body GetComment info);

    @POST("/tg_posting/add_comment")
    Call<RAddComment> addComment(@Body AddComment info);

    @POST("/tg_posting/del_comment")
    Call<RDelComment> delComment(@Body DelComment info);

    @POST("/tg_posting/get_media")
    Call<RGetMedia> getMedia(@Body GetMedia info);

    @POST("/tg_posting/set_post_star")
    Call<RSetStar> setPostStar(@Body SetStar info);
}
