/*
 * Gives the app one access point to every endpoint. A lazily created singleton builds two Retrofit
 * instances, one serving Common and Session and one serving SSL, and each public method forwards
 * its argument to the matching interface method. The returned Call has not run: the caller must
 * execute or enqueue it, and a Call runs only once, so a retry needs clone(). Base URL and debug
 * logging are fixed when the singleton is first built.
 */
package com.h2m.together.network.RManager;

import com.h2m.together.model.Request.AddComment;
import com.h2m.together.model.Request.AddPost;
import com.h2m.together.model.Request.AppInfo;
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
import com.h2m.together.model.Request.LoginCheck;
import com.h2m.together.model.Request.LoginRegister;
import com.h2m.together.model.Request.PostList;
import com.h2m.together.model.Request.SetAlarm;
import com.h2m.together.model.Request.SetCoupleDDay;
import com.h2m.together.model.Request.SetStar;
import com.h2m.together.model.Request.TagList;
import com.h2m.together.model.Response.RAddComment;
import com.h2m.together.model.Response.RAddPost;
import com.h2m.together.model.Response.RAppInfo;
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
import com.h2m.together.model.Response.RLoginCheck;
import com.h2m.together.model.Response.RLoginRegister;
import com.h2m.together.model.Response.RPostList;
import com.h2m.together.model.Response.RSetAlarm;
import com.h2m.together.model.Response.RSetStar;
import com.h2m.together.model.Response.RTagList;
import com.h2m.together.network.RCreator.RetrofitCreator;
import com.h2m.together.network.RCreator.RetrofitSSLCreator;
import com.h2m.together.network.RInterface.Common;
import com.h2m.together.network.RInterface.SSL;
import com.h2m.together.network.RInterface.Session;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;

public class RetrofitManager {

    /**
     * volatile makes a thread that reads the field outside the lock see a fully constructed
     * manager, which the double-checked locking in getInstance relies on.
     */
    private static volatile RetrofitManager retrofitManager;

    /**
     * common and session are proxies built from the same Retrofit object, so they share one
     * OkHttpClient.
     */
    private Common common;
    private Session session;
    /**
     * ssl is the only field built from RetrofitSSLCreator's client.
     */
    private SSL ssl;

    /**
     * The outer check skips locking once the instance exists. The inner check, under the class
     * lock, stops two threads that both saw null from each building a manager.
     */
    public static RetrofitManager getInstance() {
        if (retrofitManager == null) {
            synchronized (RetrofitManager.class) {
                if (retrofitManager == null) {
                    retrofitManager = new RetrofitManager();
                }
            }
        }
        return retrofitManager;
    }

    /**
     * Private, so getInstance is the only way in. Both clients are built on whichever thread first
     * calls getInstance.
     */
    private RetrofitManager() {
        Retrofit retrofit = RetrofitCreator.createRetrofit();
        common = retrofit.create(Common.class);
        session = retrofit.create(Session.class);

        Retrofit retrofitSSL = RetrofitSSLCreator.createRetrofit();
        ssl = retrofitSSL.create(SSL.class);
    }

    /**
     * The three login methods (checkLogin, goRegister, signout) go through ssl. Every method after
     * signout goes through session, except getAppInfo, which uses common.
     */
    public Call<RLoginCheck> checkLogin(LoginCheck info) {
        return ssl.checkLogin(info);
    }

    public Call<RLoginRegister> goRegister(LoginRegister info) {
        return ssl.goRegister(info);
    }

    public Call<RCoupleInfo> signout(CoupleInfo info) {
        return ssl.signout(info);
    }

    /**
     * The three text values are passed as RequestBody parts. The caller builds the file part with
     * its own form name and filename before passing it in.
     */
    public Call<RImageUpload> setTmpUpload(RequestBody userID, RequestBody randomKey,
                                           RequestBody sessionKey,
                                           MultipartBody.Part file) {
        return session.setTmpUpload(userID, randomKey, sessionKey, file);
    }

    public Call<RFCMRegister> registerFCM(FCMRegister info) {
        return session.registerFCM(info);
    }

    public Call<RGetAlarm> getAlarm(GetAlarm info) {
        return session.getAlarm(info);
    }

    public Call<RSetAlarm> setAlarm(SetAlarm info) {
        return session.setAlarm(info);
    }

    public Call<RChangeProfile> changeProfile(ChangeProfile info) {
        return session.changeProfile(info);
    }

    public Call<RChangeNickname> changeNickname(ChangeNickname info) {
        return session.changeNickname(info);
    }

    public Call<RCoupleInvite> inviteCouple(CoupleInvite info) {
        return session.inviteCouple(info);
    }

    public Call<RCoupleInfo> getCoupleInfo(CoupleInfo info) {
        return session.getCoupleInfo(info);
    }

    /**
     * Same request and response types as getCoupleInfo; only the server path differs.
     */
    public Call<RCoupleInfo> breakCouple(CoupleInfo info) {
        return session.breakCouple(info);
    }

    public Call<RCoupleDDay> setCoupleDDay(SetCoupleDDay info) {
        return session.setCoupleDDay(info);
    }

    public Call<RLockscreen> getLockscreen(Lockscreen info) {
        return session.getLockscreen(info);
    }

    public Call<RGetPost> getPost(GetPost info) {
        return session.getPost(info);
    }

    public Call<RPostList> getPostList(PostList info) {
        return session.getPostList(info);
    }

    /**
     * getPhotoList and getTagPostList take the same PostList as getPostList, so the caller fills
     * whichever fields the chosen endpoint needs.
     */
    public Call<RPostList> getPhotoList(PostList info) {
        return session.getPhotoList(info);
    }

    public Call<RPostList> getTagPostList(PostList info) {
        return session.getTagPostList(info);
    }

    public Call<RTagList> getTagList(TagList info) {
        return session.getTagList(info);
    }

    public Call<RAddPost> addPost(AddPost info) {
        return session.addPost(info);
    }

    public Call<REditPost> editPost(EditPost info) {
        return session.editPost(info);
    }

    public Call<RDelPost> delPost(DelPost info) {
        return session.delPost(info);
    }

    /**
     * addPhoto and delPhoto reuse the post request types and differ from addPost and delPost only
     * in the path called.
     */
    public Call<RAddPost> addPhoto(AddPost info) {
        return session.addPhoto(info);
    }

    public Call<RDelPost> delPhoto(DelPost info) {
        return session.delPhoto(info);
    }

    public Call<RGetComment> getComment(GetComment info) {
        return session.getComment(info);
    }

    public Call<RAddComment> addComment(AddComment info) {
        return session.addComment(info);
    }

    public Call<RDelComment> delComment(DelComment info) {
        return session.delComment(info);
    }

    public Call<RGetMedia> getMedia(GetMedia info) {
        return session.getMedia(info);
    }

    public Call<RSetStar> setPostStar(SetStar info) {
        return session.setPostStar(info);
    }

    /**
     * The only method routed through common.
     */
    public Call<RAppInfo> getAppInfo(AppInfo info) {
        return common.getAppInfo(info);
    }
}
