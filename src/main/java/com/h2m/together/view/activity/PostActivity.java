/*
 * Displays one post handed over through the static DataManager.postData, loads its media entries
 * from the server, and lets the user like it, open its comments, open linked pages or images, and
 * reach an owner menu. onCreate must run initView before getMediaData, because the media callback
 * fills postAdapter and then chains the title-line and media-list animations. postData and the
 * refresh flag hold the screen's state, and changes made here or on the comment screen are written
 * back to DataManager.postData before returning. Results go back under POST_RESULT as POST_MODIFY,
 * POST_DELETE or POST_REFRESH, or as RESULT_CANCELED when nothing changed.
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
import android.widget.Toast;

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
import com.h2m.together.model.Request.SetStar;
import com.h2m.together.model.Response.RGetMedia;
import com.h2m.together.model.Response.RSetStar;
import com.h2m.together.network.RManager.RetrofitManager;
import com.h2m.together.view.popup.PopupMenu;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostActivity  extends BaseActivity {
    public static final String TAG = "PostActivity";

    /**
     * Extra key in the result intent, whose value is one of POST_MODIFY, POST_DELETE or
     * POST_REFRESH.
     */
    public static final String POST_RESULT = "PostResult";
    public static final int POST_MODIFY = 0;
    public static final int POST_DELETE = 1;
    public static final int POST_REFRESH = 2;

    TextView textTitle, textComment, textLike, textProfile;
    View lineTitle;
    Button btnMenu;
    ImageView imgProfile;
    RelativeLayout layoutMenuBar, layoutPost, layoutComment, layoutLike;
    RecyclerView mediaList;
    PostAdapter postAdapter;
    LinearLayoutManager linearLayoutManager;
    PostData postData;
    /**
     * Set once the comment count or star count has changed on this screen, so that postExit
     * reports POST_REFRESH instead of RESULT_CANCELED.
     */
    boolean refresh = false;
    /**
     * Both in-flight requests are kept so that setNetworkDistroy can cancel them when the screen
     * is destroyed.
     */
    Call<RGetMedia> getMediaCall;
    Call<RSetStar> setStarCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.activity_post);
        // Read before anything else, since every text set below and the media request come from
        // this object.
        postData = DataManager.postData;
        initView();
        setBtnClickListener();

        textTitle.setText(postData.title);
        // For a post with three comments this builds post_comment + "3" + post_unit; the like text
        // below follows the same pattern.
        String textData = getString(R.string.post_comment) + postData.comment + getString(R.string.post_unit);
        textComment.setText(textData);
        textData = getString(R.string.post_heart) + postData.star + getString(R.string.post_unit);
        textLike.setText(textData);
        // The menu button shows only when the post's author matches the stored user_id; with no
        // stored id, the default -1 is compared.
        if (postData.user_id == MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1)) {
            btnMenu.setVisibility(View.VISIBLE);
        } else {
            btnMenu.setVisibility(View.GONE);
        }

        textProfile.setText(postData.nickname);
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
        // Pending requests are cancelled before the view tree is handed to RecycleUtils and a
        // collection is requested.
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
        // Item taps route by media type: links open the web view, images open the photo viewer,
        // and any other type toggles the menu bar.
        postAdapter = new PostAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                MediaData data =  postAdapter.getMediaItem(position);
                // A null item is ignored, with no action taken.
                if (data == null) return;
                if (data.type == Definition.POST_TYPE_LINK) {
                    moveToWebviewActivity(data.contents);
                } else if (data.type == Definition.POST_TYPE_IMAGE) {
                    moveToPhotoviewActivity(data.contents);
                } else {
                    startAniMenuView();
                }
            }
        });
        mediaList.setAdapter(postAdapter);

    }

    private void setBtnClickListener() {

        layoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAniMenuView();
            }
        });

        layoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLike();
            }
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
                // The stored id is narrowed to int here; type 0 for the author or 1 otherwise is
                // passed to PopupMenu as PopupPostMenuSelect.
                int user_id = (int)MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
                if (postData.user_id == user_id) {
                    moveToPopupMenuActivity(0);
                } else {
                    moveToPopupMenuActivity(1);
                }
            }
        });
    }

    /**
     * Reached from the back key. When refresh is set, the updated postData is published to
     * DataManager.postData and POST_REFRESH is returned with RESULT_OK; otherwise the result is
     * RESULT_CANCELED with no intent.
     */
    public void postExit() {
        if (refresh) {
            DataManager.postData = postData;
            Intent intent = new Intent();
            intent.putExtra(POST_RESULT, POST_REFRESH);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }


    /**
     * Toggles the menu bar. A bar that is not visible becomes visible as its fade-in starts, while
     * a visible one fades out and becomes INVISIBLE only when that animation ends, so it stays
     * drawn during the fade.
     */
    public void startAniMenuView() {

        if (layoutMenuBar.getVisibility() != View.VISIBLE) {
            Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    layoutMenuBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            layoutMenuBar.startAnimation(ani);
        } else {
            Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutMenuBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            layoutMenuBar.startAnimation(ani);
        }
    }

    /**
     * Runs x_size_up on the title line and starts the media-list fade-in when it ends, so the list
     * appears only after a successful media fetch.
     */
    public void startAniTitleView() {
        Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.x_size_up);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation){

            }

            @Override
            public void onAnimationEnd(Animation animation){
                startAniMediaView();
            }

            @Override
            public void onAnimationRepeat(Animation animation){

            }
        });
        lineTitle.startAnimation(ani);
    }

    public void startAniMediaView() {
        Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is set as the animation starts, so the fade-in is drawn from its
                // first frame.
                mediaList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mediaList.startAnimation(ani);
    }

    /**
     * Opens the image viewer under REQ_PHOTOVIEW_ACTIVITY; onActivityResult has no case for that
     * code, so its RESULT_OK changes nothing here.
     */
    public void moveToPhotoviewActivity(String url) {
        Intent intent = new Intent(this, PhotoviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(PhotoviewActivity.PHOTOVIEW_IMAGE_URL, url);
        startActivityForResult(intent, Definition.REQ_PHOTOVIEW_ACTIVITY);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Uses startActivity, so the web view sends no result back to onActivityResult.
     */
    public void moveToWebviewActivity(String url) {
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("Webview_URL", url);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPopupMenuActivity(int type) {
        Intent intent = new Intent(this, PopupMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupPostMenuSelect", type);
        startActivityForResult(intent, Definition.REQ_POPUP_MENU);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Passes no extras; on RESULT_OK, onActivityResult reloads postData from DataManager.postData.
     */
    public void moveToComment() {
        Intent intent = new Intent(this, CommentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, Definition.REQ_COMMENT_ACTIVITY);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result from a child screen, including a cancelled popup, is ignored.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            // comment screen closed
            case Definition.REQ_COMMENT_ACTIVITY: {
                // Reloads the shared object rather than keeping the old reference, then sets
                // refresh so the caller is told on exit.
                postData = DataManager.postData;
                refresh = true;
                String textData = getString(R.string.post_comment) + postData.comment + getString(R.string.post_unit);
                textComment.setText(textData);
                break;
            }
            // popup menu closed
            case Definition.REQ_POPUP_MENU: {
                // A missing extra yields 0; any value that matches neither MENU_MODIFY nor
                // MENU_DELETE leaves the screen open.
                int result = data.getIntExtra("PopupPostMenuResult", 0);
                switch (result) {
                    case PopupMenu.MENU_MODIFY: {
                        // Publishes postData, then closes at once with POST_MODIFY.
                        DataManager.postData = postData;
                        Intent intent = new Intent();
                        intent.putExtra(POST_RESULT, POST_MODIFY);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    }

                    case PopupMenu.MENU_DELETE: {
                        // Same handoff as modify, but with POST_DELETE.
                        DataManager.postData = postData;
                        Intent intent = new Intent();
                        intent.putExtra(POST_RESULT, POST_DELETE);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    }
                }
                break;
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back goes through postExit so that a changed post is reported; returning
                    // true stops the default handling from finishing with no result.
                    postExit();
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Cancels whichever requests were started; a null field means that request never ran.
     */
    public void setNetworkDistroy() {
        if (null != getMediaCall) {
            getMediaCall.cancel();
        }

        if (null != setStarCall) {
            setStarCall.cancel();
        }
    }

    /**
     * Builds the request auth fields: a fresh random_key from createSecretKey, and a session_key
     * made by passing the stored access_key followed by that random_key through makeMD5. An empty
     * string stands in if no access_key is stored.
     */
    private void getMediaData() {
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String random_key = UtilManager.getInstance().createSecretKey();

        String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
        String session_key = access_key + random_key;

        GetMedia param = new GetMedia();
        param.user_id = user_id;
        param.random_key = random_key;
        param.session_key = UtilManager.getInstance().makeMD5(session_key);
        param.post_id = postData.post_id;
        param.app_version = UtilManager.getInstance().getAppVersionString(this);

        getMedia(param);

    }
    /**
     * Stores the call, then enqueues it; Retrofit on Android delivers callbacks on the main
     * thread, so they can touch views.
     */
    public void getMedia(GetMedia param) {
        getMediaCall = RetrofitManager.getInstance().getMedia(param);
        getMediaCall.enqueue(new Callback<RGetMedia>() {
            @Override
            public void onResponse(Call<RGetMedia> call, Response<RGetMedia> response) {

                // There are three outcomes: an HTTP success with ERR_SUCCESS fills the list, an
                // HTTP success with another code reports the server message as code 1, and an HTTP
                // error or transport failure reports code 0 with no message.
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
            public void onFailure(Call<RGetMedia> call, Throwable t) {
                getMediaErr(0, null);
            }
        });

    }

    public void getMediaNext(RGetMedia result) {
        // Clears first, so the list holds exactly the fetched media plus one trailing entry.
        postAdapter.clear();
        postAdapter.addMediaList(result.getParam().getMedia_list());

        // Appends one extra entry marked with media_id -1 after the fetched media, so the adapter
        // holds at least one item after any successful fetch.
        MediaData data = new MediaData();
        data.media_id = -1;
        postAdapter.addMediaData(data);
        postAdapter.notifyDataSetChanged();
        // Starts the title-then-media animation chain only now, once the data is in place.
        startAniTitleView();
    }
    private void clickLike() {

        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String random_key = UtilManager.getInstance().createSecretKey();

        String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
        String session_key = access_key + random_key;

        SetStar param = new SetStar();
        param.user_id = user_id;
        param.random_key = random_key;
        param.session_key = UtilManager.getInstance().makeMD5(session_key);
        // Sends star_type 0 with the post id as value_id; setStarNext acts only when the
        // response's complete_flag is 1.
        param.star_type = 0;
        param.value_id = postData.post_id;
        setPostStar(param);
    }

    public void setPostStar(SetStar param) {
        setStarCall = RetrofitManager.getInstance().setPostStar(param);
        setStarCall.enqueue(new Callback<RSetStar>() {
            @Override
            public void onResponse(Call<RSetStar> call, Response<RSetStar> response) {

                // Same three-way split as getMedia: a success code goes to setStarNext, a server
                // code goes to setStarErr with its message, and anything else goes to setStarErr
                // with none.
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
            public void onFailure(Call<RSetStar> call, Throwable t) {
                setStarErr(0, null);
            }
        });
    }

    public void setStarNext(RSetStar result) {
        // Only complete_flag 1 counts: the local star total rises by one, so 5 becomes 6, and the
        // post is published with refresh set. Any other flag changes nothing and shows no toast.
        if (result.getParam().getComplete_flag() == 1) {
            postData.star++;
            DataManager.postData = postData;
            refresh = true;
            String textData = getString(R.string.post_heart) + postData.star + getString(R.string.post_unit);
            textLike.setText(textData);

            String text = getString(R.string.write_star_send);
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called with 1 and the server message for a server error, or with 0 and null for an HTTP or
     * transport failure, in which case err_network_access is shown.
     */
    public void getMediaErr(int code, String msg) {
        // Leaving the screen cancels the request, which also ends here; nothing is shown then.
        if (isFinishing()) return;
        Toast.makeText(getApplicationContext(), msg != null ? msg : getString(R.string.err_network_access), Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes the same codes as getMediaErr and shows the server message, or err_network_access when
     * msg is null.
     */
    public void setStarErr(int code, String msg) {
        Toast.makeText(getApplicationContext(), msg != null ? msg : getString(R.string.err_network_access), Toast.LENGTH_SHORT).show();
    }
}
