/*
 * Shows the media of one post, which is handed over through the static DataManager.postData rather
 * than through the intent. onCreate shows the author's nickname and a circle-cropped avatar.
 * getMediaData then builds a hashed request and getMedia sends it through Retrofit; when the
 * server returns its success code, getMediaNext fills PhotoAdapter and fades the list in. The menu
 * button opens PopupMenu, and a delete choice returns POST_DELETE to the caller while putting the
 * post back in DataManager.postData. The back key goes through postExit, and onDestroy cancels any
 * pending request.
 */
package com.h2m.together.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.container.list.PhotoAdapter;
import com.h2m.together.container.listener.MainListClickListener;
import com.h2m.together.manager.DataManager;
import com.h2m.together.manager.Definition;
import com.h2m.together.manager.RecycleUtils;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Common.PostData;
import com.h2m.together.model.Request.GetMedia;
import com.h2m.together.model.Response.RGetMedia;
import com.h2m.together.network.RManager.RetrofitManager;
import com.h2m.together.view.popup.PopupMenu;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhotoActivity extends BaseActivity {
    RelativeLayout layoutMenuBar;
    RelativeLayout layoutPost;
    ImageView imgProfile;
    TextView textProfile;
    Button btnMenu;

    /**
     * Copied from DataManager.postData in onCreate, so the launching screen must set it first;
     * otherwise the nickname lookup in onCreate throws NullPointerException.
     */
    PostData postData;

    /**
     * Extra key and codes that the calling activity reads from this screen's result intent.
     */
    public static final String POST_RESULT = "PostResult";
    public static final int POST_DELETE = 1;
    public static final int POST_REFRESH = 2;

    RecyclerView mediaList;
    LinearLayoutManager linearLayoutManager;

    public static final String TAG = "PostActivity";
    PhotoAdapter postAdapter;

    /**
     * postExit returns POST_REFRESH only when this is true; it starts false.
     */
    boolean refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);


        postData = DataManager.postData;

        initView();
        setBtnClickListener();

        textProfile.setText(postData.nickname);

        // Glide ties the load to this activity's lifecycle, and CircleCrop crops the avatar to a
        // circle before it reaches imgProfile.
        Glide.with(this).load(postData.profile_url).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imgProfile);

        getMediaData();
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The pending media request is cancelled before the views are handed to RecycleUtils for
        // recycling.
        setNetworkDistroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView(){

        btnMenu = findViewById(R.id.btnMenu);
        textProfile = findViewById(R.id.textProfile);
        layoutMenuBar = findViewById(R.id.layoutMenuBar);
        layoutPost = findViewById(R.id.layoutPost);
        imgProfile = findViewById(R.id.imgProfile);

        MApp.getMAppContext().setNormalFontToView(textProfile);

        mediaList = findViewById(R.id.mediaList);
        // A default LinearLayoutManager lays the media out as one vertical list.
        linearLayoutManager = new LinearLayoutManager(this);
        mediaList.setLayoutManager(linearLayoutManager);

        postAdapter = new PhotoAdapter(this, new MainListClickListener(){
            @Override
            public void onItemClick(int position, View v) {

                if (postAdapter.getMediaItem(position) == null) return;
            }
        });
        mediaList.setAdapter(postAdapter);

    }

    private void setBtnClickListener(){

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // POST_REFRESH is passed as the menu type that PopupMenu reads from its extras.
                moveToPopupMenuActivity(POST_REFRESH);
            }
        });
    }

    public void postExit(){

        // If refresh is set, the post is put back in DataManager.postData and POST_REFRESH is
        // returned; otherwise the caller gets RESULT_CANCELED with no data.
        if (refresh){
            DataManager.postData = this.postData;

            Intent data = new Intent();
            data.putExtra(POST_RESULT, POST_REFRESH);
            setResult(RESULT_OK, data);

            finish();
        }else{
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public void startAniMediaView(){

        final Animation fadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        fadein.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                // The list becomes visible only when the fade starts, so it appears as it fades in
                // rather than before.
                mediaList.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });

        mediaList.startAnimation(fadein);
    }

    public void moveToPopupMenuActivity(int menu_type){

        Intent intent = new Intent(PhotoActivity.this, PopupMenu.class);
        // CLEAR_TOP with SINGLE_TOP reuses a menu popup that is already on top instead of opening
        // a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("PopupPostMenuSelect", menu_type);

        startActivityForResult(intent, Definition.REQ_POPUP_MENU);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToComment(){

        Intent intent = new Intent(PhotoActivity.this, CommentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivityForResult(intent, Definition.REQ_COMMENT_ACTIVITY);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, so data is read only for accepted popups.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == Definition.REQ_POPUP_MENU) {

            // A missing extra reads as 0, which takes the delete branch only if MENU_DELETE is
            // also 0.
            int result = data.getIntExtra("PopupPostMenuResult", 0);

            if (result == PopupMenu.MENU_DELETE) {
                // 피드 삭제

                DataManager.postData = this.postData;

                Intent i = new Intent();
                i.putExtra(POST_RESULT, POST_DELETE);
                setResult(RESULT_OK, i);

                finish();
            }
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down events are handled. For back it returns true, which consumes the event so
        // the default back handling does not also finish the activity.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                postExit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    Call<RGetMedia> getMediaCall;

    public void setNetworkDistroy(){
        // The field stays null until getMedia runs, so this guard covers a destroy that happens
        // before any request is sent.
        if (getMediaCall != null){
            getMediaCall.cancel();
        }
    }


    private void getMediaData(){

        // -1 is sent as user_id when no user id has been stored.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);
        String random_key = UtilManager.getInstance().createSecretKey();
        // The session key is the stored access_key joined to a fresh random key, then MD5-hashed
        // below; for example, an access key "abc" with a random key "xyz" is sent as
        // MD5("abcxyz"), and the random key itself is sent alongside.
        String session_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;

        GetMedia getMedia = new GetMedia();
        getMedia.user_id = user_id;
        getMedia.random_key = random_key;
        getMedia.session_key = UtilManager.getInstance().makeMD5(session_key);
        getMedia.app_version = UtilManager.getInstance().getAppVersionString(this);
        getMedia.post_id = postData.post_id;

        getMedia(getMedia);
    }

    public void getMedia(GetMedia getMedia){

        // The call is kept in a field so that setNetworkDistroy can cancel it from onDestroy.
        getMediaCall = RetrofitManager.getInstance().getMedia(getMedia);
        getMediaCall.enqueue(new Callback<RGetMedia>() {
            @Override
            public void onResponse(Call<RGetMedia> call, Response<RGetMedia> response) {
                // isSuccessful means an HTTP 2xx status; the body is then used without a null
                // check.
                if (response.isSuccessful()) { // 2xx
                    RGetMedia result = response.body();

                    // The app-level result code decides the outcome: any value other than
                    // ERR_SUCCESS goes to getMediaErr with type 1 and the server's message.
                    if (result.getResult().code == Definition.ERR_SUCCESS) {
                        getMediaNext(result);
                    }else{
                        getMediaErr(1, result.getResult().msg);
                    }
                } else { // 404, 500 등
                    getMediaErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RGetMedia> call, Throwable t) { // 실패
                // Network errors and cancelled calls end here with type 0 and no message, the same
                // as a non-2xx status.
                getMediaErr(0, null);
            }
        });
    }

    public void getMediaNext(RGetMedia result){

        // Clearing first means a repeated load replaces the list instead of adding to it;
        // notifyDataSetChanged then redraws every row.
        postAdapter.clear();
        postAdapter.addMediaList(result.getParam().getMedia_list());
        postAdapter.notifyDataSetChanged();

        startAniMediaView();
    }

    public void getMediaErr(int type, String errMsg){

    }
}
