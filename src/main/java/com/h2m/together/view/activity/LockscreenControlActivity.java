/*
 * onCreate builds a three-column grid and asks for the first page. Scrolling to the end and then
 * stopping asks for the next page, keyed by the score of the last item. The adapter is the only
 * store of posts. The load_flag field tells photoListNext whether to replace the list or append to
 * it. A tap puts the post into the static DataManager.postData and opens PhotoActivity. A delete
 * result from PhotoActivity sends delPhoto for that post, and a completed delete reloads the first
 * page. onDestroy cancels both calls and releases the views.
 */
package com.h2m.together.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.container.list.PhotoListAdapter;
import com.h2m.together.container.listener.MainListClickListener;
import com.h2m.together.manager.DataManager;
import com.h2m.together.manager.Definition;
import com.h2m.together.manager.RecycleUtils;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Common.PostData;
import com.h2m.together.model.Request.DelPost;
import com.h2m.together.model.Request.PostList;
import com.h2m.together.model.Response.RDelPost;
import com.h2m.together.model.Response.RPostList;
import com.h2m.together.network.RManager.RetrofitManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lock-screen photos: a grid of the user's photo posts. btnAdd opens WritePhotoActivity (1011) and
 * a tap opens PhotoActivity (1010), whose delete result removes the photo on the server.
 */
public class LockscreenControlActivity extends BaseActivity {
    public static final String TAG = "LockscreenControlActivity";

    Button btnBack, btnAdd;
    TextView textTitle, textGuide;

    RecyclerView listPhoto;
    PhotoListAdapter listAdapter;
    GridLayoutManager gridLayoutManager;

    /**
     * Sent to the server as load_flag, with the same values as in MainActivity.
     */
    final int LOAD_REFRESH = 0;
    /**
     * The value 1 is not used on this screen.
     */
    final int LOAD_MORE = 2;
    /**
     * The flag of the latest request, after it was forced to refresh when the list is empty;
     * photoListNext reads it to choose between clearing and appending.
     */
    int load_flag = 0;

    /**
     * Written by onScrolled on every scroll step and read when scrolling comes to rest.
     */
    boolean lastItemVisibleFlag = false;

    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;

    Call<RPostList> rPhotoListCall;
    /**
     * Kept, like rPhotoListCall, so setNetworkDistroy can cancel it.
     */
    Call<RDelPost> delPhotoCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockscreen_control);
        initView();
        setBtnClickListener();

        // The adapter is still empty here, so this also sends score 0.
        getPhotoList(LOAD_REFRESH);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade replaces the default exit animation; the back
        // button and the back key both use it.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled calls end in onFailure, which only logs, so they do not touch the views
        // released next.
        setNetworkDistroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        btnAdd = findViewById(R.id.btnAdd);
        textTitle = findViewById(R.id.textTitle);
        textGuide = findViewById(R.id.textGuide);

        MApp.getMAppContext().setNormalFontToView(btnBack, btnAdd, textGuide);
        MApp.getMAppContext().setBoldFontToView(textTitle);

        listPhoto = findViewById(R.id.listPhoto);
        // Three photos per row.
        gridLayoutManager = new GridLayoutManager(this, 3);
        listPhoto.setLayoutManager(gridLayoutManager);
        listAdapter = new PhotoListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View clickView) {
                // The static field also tells delPhoto which photo a later delete result refers
                // to.
                DataManager.postData = listAdapter.getItem(position);
                moveToPhoto();
            }
        });
        // RecyclerView allows stable ids to be switched only before the adapter has observers, so
        // this must come before setAdapter.
        listAdapter.setHasStableIds(true);
        listPhoto.setAdapter(listAdapter);
        listPhoto.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Waiting for the idle state makes one request per scroll gesture instead of one
                // per scrolled frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItemVisibleFlag) {
                    getPhotoList(LOAD_MORE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = gridLayoutManager.getChildCount();
                totalItemCount = gridLayoutManager.getItemCount();
                pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();
                // As in MainActivity, a list of 9 or fewer items never asks for more.
                lastItemVisibleFlag = totalItemCount > 9 && (visibleItemCount + pastVisiblesItems >= totalItemCount);
            }
        });
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToWritePhoto();
            }
        });
    }

    public void startAniGuideView() {
        Animation anim_fadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        anim_fadein.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                textGuide.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        textGuide.startAnimation(anim_fadein);
    }

    public void moveToWritePhoto() {
        Intent i = new Intent(this, WritePhotoActivity.class);
        // If the target is already on top of this task, it is reused instead of a second copy
        // being stacked.
        i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        // Only an OK result from here reloads the grid.
        startActivityForResult(i, Definition.REQ_ADD_POST_ACTIVITY);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPhoto() {
        Intent i = new Intent(this, PhotoActivity.class);
        i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        startActivityForResult(i, Definition.REQ_POST_ACTIVITY);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed child screen leaves the grid and the server as they are.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case Definition.REQ_ADD_POST_ACTIVITY:
                getPhotoList(LOAD_REFRESH);
                break;
            case Definition.REQ_POST_ACTIVITY:
                // PhotoActivity reports PostResult 1 when its menu asked to delete the photo.
                if (data.getIntExtra("PostResult", 0) == PhotoActivity.POST_DELETE) {
                    delPhoto();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen like btnBack and uses the same fade.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setNetworkDistroy() {
        if (rPhotoListCall != null) {
            rPhotoListCall.cancel();
        }
        if (delPhotoCall != null) {
            delPhotoCall.cancel();
        }
    }

    /**
     * Asks for the user's own photo posts, paged by score as MainActivity.getPostList does.
     */
    public void getPhotoList(int load_flag) {
        PostList postlist = new PostList();
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String random_key = UtilManager.getInstance().createSecretKey();
        String session_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;

        postlist.user_id = user_id;
        postlist.random_key = random_key;
        postlist.session_key = UtilManager.getInstance().makeMD5(session_key);
        // Asking for posts by the user's own id, cast to int, limits the grid to their photos.
        postlist.selected_user_id = (int) user_id;

        postlist.load_flag = load_flag;
        // Example: with 10 items and LOAD_MORE, the request carries the score of item 9. With an
        // empty grid, any request becomes a refresh with no score.
        if (listAdapter.getItemCount() > 0) {
            if (load_flag == LOAD_MORE)
                postlist.score = listAdapter.getItem(listAdapter.getItemCount() - 1).score;
        } else {
            postlist.load_flag = LOAD_REFRESH;
        }

        // Saved before the call is enqueued, so the answer is handled under this request's flag.
        this.load_flag = postlist.load_flag;
        getPhotoList(postlist);
    }

    public void getPhotoList(PostList postlist) {
        rPhotoListCall = RetrofitManager.getInstance().getPhotoList(postlist);
        rPhotoListCall.enqueue(new Callback<RPostList>() {
            @Override
            public void onResponse(Call<RPostList> call, Response<RPostList> response) {
                if (response.isSuccessful()) {
                    RPostList res = response.body();
                    // The error codes mean the same as in TogetherService: 1 is a server rejection
                    // with a message, 0 is an HTTP or network failure.
                    if (res.getResult().code == Definition.ERR_SUCCESS) {
                        photoListNext(res);
                    } else {
                        photoListErr(1, res.getResult().msg);
                    }
                } else
                    photoListErr(0, null);
            }
            @Override
            public void onFailure(Call<RPostList> call, Throwable t) {
                photoListErr(0, null);
            }
        });
    }

    public void photoListNext(RPostList res) {
        // An empty "more" page leaves the grid as it is.
        if (load_flag != LOAD_REFRESH && res.getParam().getPost_num() == 0)
            return;
        if (load_flag == LOAD_REFRESH) {
            listAdapter.clear();
            // A refresh with no photos shows the guide text with a fade-in.
            if (res.getParam().getPost_num() == 0)
                startAniGuideView();
        }

        if (res.getParam().getPost_num() > 0) {
            textGuide.setVisibility(View.GONE);

            List<PostData> post_list = res.getParam().getPost_list();
            listAdapter.addList(post_list);
        }

        // The whole grid is rebound. After a refresh it also jumps back to the first row.
        listAdapter.notifyDataSetChanged();
        if (load_flag == LOAD_REFRESH)
            listPhoto.scrollToPosition(0);
    }

    public void photoListErr(int error, String message) {
        // On failure the grid keeps its items and the user sees no message.
        UtilManager.ELog(TAG, "[photoListErr]");
    }

    /**
     * Deletes the photo in DataManager.postData as MainActivity.delPost deletes a post: only its
     * owner may, and the request names the owner in user_id and the acting user in a_user_id.
     */
    public void delPhoto() {
        PostData data = DataManager.postData;

        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        // Without ADMIN_MODE, a photo the user does not own ends here with no request and no
        // message.
        if (!Definition.ADMIN_MODE && user_id != data.user_id)
            return;

        String random_key = UtilManager.getInstance().createSecretKey();
        // Signed with the acting user's own access_key, as with every other request here.
        String session_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;

        DelPost post = new DelPost();
        post.user_id = data.user_id;
        post.a_user_id = user_id;
        post.random_key = random_key;
        post.session_key = UtilManager.getInstance().makeMD5(session_key);
        post.post_id = data.post_id;

        delPhoto(post);
    }

    public void delPhoto(DelPost post) {
        delPhotoCall = RetrofitManager.getInstance().delPhoto(post);
        delPhotoCall.enqueue(new Callback<RDelPost>() {
            @Override
            public void onResponse(Call<RDelPost> call, Response<RDelPost> response) {
                if (response.isSuccessful()) {
                    RDelPost res = response.body();
                    if (res.getResult().code == Definition.ERR_SUCCESS) {
                        delPhotoNext(res);
                    } else {
                        delPhotoErr(1, res.getResult().msg);
                    }
                } else
                    delPhotoErr(0, null);
            }
            @Override
            public void onFailure(Call<RDelPost> call, Throwable t) {
                delPhotoErr(0, null);
            }
        });
    }

    public void delPhotoNext(RDelPost res) {
        // complete_flag 1 means the server deleted the photo. The grid is then reloaded from the
        // first page, not changed locally.
        if (res.getParam().getComplete_flag() == 1) {
            Toast.makeText(LockscreenControlActivity.this, R.string.popup_post_menu_delete_complete, Toast.LENGTH_SHORT).show();
            getPhotoList(LOAD_REFRESH);
        } else {
            Toast.makeText(LockscreenControlActivity.this, R.string.popup_post_menu_delete_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Network and server errors are dropped here, and no toast is shown.
     */
    public void delPhotoErr(int error, String message) {

    }
}
