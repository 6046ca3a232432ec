/*
 * Shows one post, opened by its id, and lets the user like it, comment on it or open its menu.
 * onCreate reads the id and calls getPostData. A successful reply goes through getPostNext into
 * getMediaData, and getMediaNext fills the list and starts startAniTitleView, which chains into
 * startAniMediaView. The loaded post is held in postData and mirrored into the static
 * DataManager.postData, which screens opened from here and the caller read. The refresh flag
 * records changes made here, so leaving by back reports POST_REFRESH instead of a cancel, and
 * pending Retrofit calls are kept in fields so onDestroy can cancel them.
 */
package com.h2m.together.view.activity;

import android.app.Activity;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.container.list.PostAdapter;
import com.h2m.together.container.listener.MainListClickListener;
import com.h2m.together.manager.DataManager;
import com.h2m.together.manager.Definition;
import com.h2m.together.manager.RecycleUtils;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Common.MediaData;
import com.h2m.together.model.Common.PostData;
import com.h2m.together.model.Request.GetMedia;
import com.h2m.together.model.Request.GetPost;
import com.h2m.together.model.Request.SetStar;
import com.h2m.together.model.Response.RGetMedia;
import com.h2m.together.model.Response.RGetPost;
import com.h2m.together.model.Response.RSetStar;
import com.h2m.together.network.RManager.RetrofitManager;
import com.h2m.together.view.popup.PopupMenu;

import retrofit2.Call;
import retrofit2.Response;

public class PostAlarmActivity extends BaseActivity {

    public static final String TAG = "PostActivity";

    /**
     * GET_POST_ID carries the post id into this screen; POST_RESULT carries one of the codes below
     * back to the caller with RESULT_OK.
     */
    public static final String GET_POST_ID = "GetPostID";
    public static final String POST_RESULT = "PostResult";

    /**
     * Before any of these codes is returned, the current post is written to DataManager.postData
     * so the caller can read it.
     */
    public static final int POST_MODIFY    = 0;
    public static final int POST_DELETE    = 1;
    public static final int POST_REFRESH    = 2;


    Button btnMenu;

    TextView textComment;
    TextView textLike;

    TextView textProfile;
    ImageView imgProfile;

    TextView textTitle;
    View lineTitle;

    RelativeLayout layoutMenuBar;
    RelativeLayout layoutPost;
    RelativeLayout layoutComment;
    RelativeLayout layoutLike;

    RecyclerView mediaList;
    PostAdapter postAdapter;
    LinearLayoutManager linearLayoutManager;

    /**
     * Taken from the launching intent; -1 means the extra was absent.
     */
    int post_id;
    /**
     * Null until the first successful post load; clickLike, moveToComment and the menu button
     * check it for that reason.
     */
    PostData postData;
    /**
     * Set when a comment result or a counted like changes the post here; postExit uses it to
     * choose between POST_REFRESH and a cancel.
     */
    boolean refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post);

        initView();
        setBtnClickListener();

        // Without an id no request can be made, so the screen closes at once; the return keeps
        // getPostData from running with -1.
        post_id = getIntent().getIntExtra(GET_POST_ID, -1);
        if (post_id == -1) {
            finish();
            return;
        }

        getPostData();
    }

    @Override
    public void finish() {
        // Every close path, including those that set a result in postExit and onActivityResult,
        // comes through here, so the same fade-out exit animation always plays.
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A cancelled Retrofit call reports to onFailure, so each pending request ends in its
        // error handler rather than in a Next method that would touch views.
        setNetworkDistroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView() {
        btnMenu = findViewById(R.id.btnMenu);

        textTitle = findViewById(R.id.textTitle);
        lineTitle = findViewById(R.id.lineTitle);
        textComment = findViewById(R.id.textComment);
        textLike = findViewById(R.id.textLike);
        textProfile = findViewById(R.id.textProfile);
        imgProfile = findViewById(R.id.imgProfile);

        layoutMenuBar = findViewById(R.id.layoutMenuBar);
        layoutPost = findViewById(R.id.layoutPost);
        layoutComment = findViewById(R.id.layoutComment);
        layoutLike = findViewById(R.id.layoutLike);

        MApp.getMAppContext().setBoldFontToView(textTitle);
        MApp.getMAppContext().setNormalFontToView(textComment, textLike);

        mediaList = findViewById(R.id.mediaList);
        linearLayoutManager = new LinearLayoutManager(this);
        mediaList.setLayoutManager(linearLayoutManager);

        // Taps dispatch on the item's media type: a link opens in the web view, an image opens
        // full screen, and any other item toggles the menu bar.
        postAdapter = new PostAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                MediaData mediaData = postAdapter.getMediaItem(position);
                // A null item makes the tap do nothing.
                if (mediaData == null)
                    return;

                if (mediaData.type == Definition.POST_TYPE_LINK)
                    moveToWebviewActivity(mediaData.contents);
                else if (mediaData.type == Definition.POST_TYPE_IMAGE)
                    moveToPhotoviewActivity(mediaData.contents);
                else
                    startAniMenuView();
            }
        });

        mediaList.setAdapter(postAdapter);
    }

    private void setBtnClickListener() {
        // Tapping the post area toggles the menu bar, the same as tapping an item that is neither
        // link nor image.
        layoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAniMenuView();
            }
        });

        layoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { clickLike(); }
        });

        layoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToComment();
            }
        });

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the post has loaded there is no author to compare with.
                if (postData == null) return;
                long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);

                // Menu type 0 is sent when the signed-in user wrote the post and 1 otherwise; the
                // stored id defaults to -1 when none is saved.
                if (postData.user_id == (int)user_id)
                    moveToPopupMenuActivity(0);
                else
                    moveToPopupMenuActivity(1);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed on key-down so that postExit alone decides the result code sent to the
        // caller.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    postExit();
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void postExit() {
        // With refresh set, the post, for example with a raised like count, is published and
        // POST_REFRESH returned so the caller can update its copy; otherwise RESULT_CANCELED tells
        // it nothing changed.
        if (refresh) {
            DataManager.postData = postData;

            Intent intent = new Intent();
            intent.putExtra(POST_RESULT, POST_REFRESH);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    public void startAniMenuView() {
        // The bar is made visible when the fade-in starts, so the fade is seen, and hidden only
        // when the fade-out ends; INVISIBLE keeps its layout space, so nothing around it shifts.
        if (layoutMenuBar.getVisibility() != View.VISIBLE) {
            Animation fadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            fadein.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { layoutMenuBar.setVisibility(View.VISIBLE); }
                @Override
                public void onAnimationEnd(Animation animation) {}
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            layoutMenuBar.startAnimation(fadein);
        } else {
            Animation fadeout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            fadeout.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) { layoutMenuBar.setVisibility(View.INVISIBLE); }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            layoutMenuBar.startAnimation(fadeout);
        }
    }

    public void startAniTitleView() {
        // Runs once media have loaded: the title underline scales in, and only when that animation
        // ends does startAniMediaView fade the list in, so the two play one after the other.
        Animation x_size_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.x_size_up);
        x_size_up.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                startAniMediaView();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        lineTitle.startAnimation(x_size_up);
    }

    public void startAniMediaView() {
        // The list is set VISIBLE as the slow fade-in starts, so the fade itself is what the user
        // sees.
        Animation fadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        fadein.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { mediaList.setVisibility(View.VISIBLE); }
            @Override
            public void onAnimationEnd(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        mediaList.startAnimation(fadein);
    }

    public void moveToPhotoviewActivity(String url) {
        Intent intent = new Intent(this, PhotoviewActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target screen in the task
        // instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PhotoviewImage", url);
        // Started for a result under REQ_PHOTOVIEW_ACTIVITY, but onActivityResult has no case for
        // that code, so whatever comes back has no effect here.
        startActivityForResult(intent, Definition.REQ_PHOTOVIEW_ACTIVITY);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToWebviewActivity(String url) {
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("Webview_URL", url);
        // Opened without a result request, so nothing from the web view comes back to this screen.
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPopupMenuActivity(int menu_type) {
        Intent intent = new Intent(this, PopupMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // menu_type reaches the popup under "PopupPostMenuSelect"; its choice comes back under
        // "PopupPostMenuResult" and is handled in onActivityResult.
        intent.putExtra("PopupPostMenuSelect", menu_type);
        startActivityForResult(intent, Definition.REQ_POPUP_MENU);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToComment() {
        // The comment screen reads the loaded post from DataManager.postData.
        if (postData == null) return;
        Intent intent = new Intent(this, CommentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, Definition.REQ_COMMENT_ACTIVITY);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results change state here; cancelled child screens are ignored.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case Definition.REQ_COMMENT_ACTIVITY:
                // An OK result from the comment screen means the shared post may have changed, for
                // example its comment count, so it is read back, the count is relabelled and
                // refresh is set so back reports POST_REFRESH.
                postData = DataManager.postData;
                refresh = true;

                String CommentText = getString(R.string.post_comment) + postData.comment + getString(R.string.post_unit);
                textComment.setText(CommentText);
                break;

            case Definition.REQ_POPUP_MENU:
                // Modify and delete both close this screen and hand the choice to the caller,
                // which acts on the post published in DataManager.postData; any other value falls
                // through and leaves the screen open.
                int menu_select = data.getIntExtra("PopupPostMenuResult", 0);
                switch (menu_select) {
                    case PopupMenu.MENU_MODIFY:
                        DataManager.postData = postData;

                        Intent modifyIntent = new Intent();
                        modifyIntent.putExtra(POST_RESULT, POST_MODIFY);
                        setResult(Activity.RESULT_OK, modifyIntent);
                        finish();
                        break;

                    case PopupMenu.MENU_DELETE:
                        DataManager.postData = postData;

                        Intent deleteIntent = new Intent();
                        deleteIntent.putExtra(POST_RESULT, POST_DELETE);
                        setResult(Activity.RESULT_OK, deleteIntent);
                        finish();
                        break;
                }
                break;
        }
    }

    Call<RGetPost> getPostCall;
    private void getPostData() {
        // A new random key is made for each request and appended to the stored access key; the MD5
        // of that string is sent as session_key, together with the random key. user_id is -1 and
        // the access key empty if nothing is stored.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String random_key = UtilManager.getInstance().createSecretKey();
        String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;

        GetPost getPost = new GetPost();
        getPost.user_id = user_id;
        getPost.random_key = random_key;
        getPost.session_key = UtilManager.getInstance().makeMD5(access_key);
        getPost.post_id = post_id;

        getPost(getPost);
    }

    public void getPost(GetPost getPost) {
        // The call is kept in getPostCall so setNetworkDistroy can cancel it; Retrofit on Android
        // delivers this callback on the main thread, so getPostNext can update views directly.
        getPostCall = RetrofitManager.getInstance().getPost(getPost);
        getPostCall.enqueue(new retrofit2.Callback<RGetPost>() {
            @Override
            public void onResponse(@NonNull Call<RGetPost> call, @NonNull Response<RGetPost> response) {
                // An HTTP success carrying ERR_SUCCESS goes on to getPostNext, an HTTP success
                // with any other code shows the server's message, and an HTTP error or a transport
                // failure shows the generic network message.
                if (response.isSuccessful()) {
                    RGetPost result = response.body();

                    if (result.getResult().code == Definition.ERR_SUCCESS) {
                        getPostNext(result);
                    } else {
                        getPostErr(1, result.getResult().msg);
                    }
                } else {
                    getPostErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RGetPost> call, @NonNull Throwable t) {
                getPostErr(0, null);
            }
        });
    }

    public void getPostErr(int err, String msg) {
        // Leaving the screen cancels the request, which also ends here; nothing is shown then.
        if (isFinishing()) return;
        // Without its post the screen has nothing to show or act on.
        Toast.makeText(getApplicationContext(), msg != null ? msg : getString(R.string.err_network_access), Toast.LENGTH_SHORT).show();
        finish();
    }

    public void getPostNext(RGetPost result) {
        // postData is filled from the reply only the first time; if a post is already held, that
        // object and the changes made to it here are kept and only the views are refreshed.
        if (postData == null) {
            postData = new PostData();

            postData.post_id = result.getParam().getPost_id();
            postData.score = result.getParam().getScore();
            postData.user_id = result.getParam().getUser_id();
            postData.nickname = result.getParam().getNickname();
            postData.profile_url = result.getParam().getProfile_url();
            postData.title = result.getParam().getTitle();
            postData.text = result.getParam().getText();
            postData.options = result.getParam().getOptions();
            postData.image_url = result.getParam().getImage_url();
            postData.image_num = result.getParam().getImage_num();
            postData.date = result.getParam().getDate();
            postData.tag = result.getParam().getTag();
            postData.star = result.getParam().getStar();
            postData.comment = result.getParam().getComment();
            postData.view_count = result.getParam().getView_count();
        }

        // Published before the media request so that screens opened from here, such as the comment
        // screen, see the loaded post.
        DataManager.postData = postData;
        textProfile.setText(postData.nickname);
        Glide.with(this).load(postData.profile_url)
                .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imgProfile);

        textTitle.setText(postData.title);

        String CommentText = getString(R.string.post_comment) + postData.comment + getString(R.string.post_unit);
        textComment.setText(CommentText);

        String LikeText = getString(R.string.post_heart) + postData.star + getString(R.string.post_unit);
        textLike.setText(LikeText);

        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        // The menu button is shown to the post's author and hidden for everyone else.
        if (postData.user_id == user_id)
            btnMenu.setVisibility(View.VISIBLE);
        else
            btnMenu.setVisibility(View.GONE);

        // Media are requested only now, because the request needs postData.post_id.
        getMediaData();
    }

    Call<RGetMedia> getMediaCall;
    private void getMediaData() {
        // Same key scheme as getPostData, with the app version added to the request.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String random_key = UtilManager.getInstance().createSecretKey();
        String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;

        GetMedia getMedia = new GetMedia();
        getMedia.user_id = user_id;
        getMedia.random_key = random_key;
        getMedia.session_key = UtilManager.getInstance().makeMD5(access_key);
        getMedia.post_id = postData.post_id;
        getMedia.app_version = UtilManager.getInstance().getAppVersionString(this);

        getMedia(getMedia);
    }

    public void getMedia(GetMedia getMedia) {
        getMediaCall = RetrofitManager.getInstance().getMedia(getMedia);
        getMediaCall.enqueue(new retrofit2.Callback<RGetMedia>() {
            @Override
            public void onResponse(@NonNull Call<RGetMedia> call, @NonNull Response<RGetMedia> response) {
                if (response.isSuccessful()) {
                    RGetMedia result = response.body();

                    if (result.getResult().code == Definition.ERR_SUCCESS) {
                        getMediaNext(result);
                    } else {
                        getMediaErr(1, result.getResult().msg);
                    }
                } else {
                    getMediaErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RGetMedia> call, @NonNull Throwable t) {
                getMediaErr(0,null);
            }
        });
    }

    /**
     * Unlike getPostErr, this leaves the screen open: the post header stays and the intro
     * animation does not start.
     */
    public void getMediaErr(int err, String msg) {
        // Leaving the screen cancels the request, which also ends here; nothing is shown then.
        if (isFinishing()) return;
        Toast.makeText(getApplicationContext(), msg != null ? msg : getString(R.string.err_network_access), Toast.LENGTH_SHORT).show();
    }

    public void getMediaNext(RGetMedia result) {
        // Clearing first means a second reply replaces the list instead of being appended to it.
        postAdapter.clear();
        postAdapter.addMediaList(result.getParam().getMedia_list());

        // Trailing item with no media id
        MediaData media = new MediaData();
        media.media_id = -1;
        postAdapter.addMediaData(media);

        // The list is redrawn once after both additions, and then the title animation starts, so
        // the intro plays only once content is in place.
        postAdapter.notifyDataSetChanged();

        startAniTitleView();
    }

    private void clickLike() {
        // Before the post has loaded there is nothing to like.
        if (postData == null) return;
        // Same key scheme as the other requests; value_id names the post being liked by its id.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String random_key = UtilManager.getInstance().createSecretKey();
        String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;

        SetStar setStar = new SetStar();
        setStar.user_id = user_id;
        setStar.random_key = random_key;
        setStar.session_key = UtilManager.getInstance().makeMD5(access_key);
        setStar.star_type = 0;
        setStar.value_id = postData.post_id;

        setPostStar(setStar);
    }

    Call<RSetStar> setStarCall;
    public void setPostStar(SetStar setStar) {
        setStarCall = RetrofitManager.getInstance().setPostStar(setStar);
        setStarCall.enqueue(new retrofit2.Callback<RSetStar>() {
            @Override
            public void onResponse(@NonNull Call<RSetStar> call, @NonNull Response<RSetStar> response) {
                if (response.isSuccessful()) {
                    RSetStar result = response.body();

                    if (result.getResult().code == Definition.ERR_SUCCESS) {
                        setStarNext(result);
                    } else {
                        setStarErr(1, result.getResult().msg);
                    }
                } else {
                    setStarErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RSetStar> call, @NonNull Throwable t) {
                setStarErr(0,null);
            }
        });
    }

    public void setStarErr(int err, String msg) {
        // Shows the server's message if one was given, else the generic network message; the
        // screen stays open and the count is unchanged.
        Toast.makeText(getApplicationContext(), msg != null ? msg : getString(R.string.err_network_access), Toast.LENGTH_SHORT).show();
    }

    public void setStarNext(RSetStar result) {
        // Only a complete_flag of 1 counts the like, and the count is raised locally without
        // asking the server for the new total: a star count of 4 becomes 5, and the label reads
        // the heart text, then 5, then the unit. Any other flag leaves everything unchanged and
        // shows nothing.
        if (result.getParam().getComplete_flag() == 1) {
            postData.star++;
            DataManager.postData = postData;
            // refresh makes back report POST_REFRESH so the caller can show the new count.
            refresh = true;

            String LikeText = getString(R.string.post_heart) + postData.star + getString(R.string.post_unit);
            textLike.setText(LikeText);

            String message = getString(R.string.write_star_send);
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void setNetworkDistroy() {
        // Each call field stays null until its request has been made, hence the checks; cancelling
        // a call that has already finished has no effect.
        if (getPostCall != null)
            getPostCall.cancel();

        if (getMediaCall != null)
            getMediaCall.cancel();

        if (setStarCall != null)
            setStarCall.cancel();
    }
}
