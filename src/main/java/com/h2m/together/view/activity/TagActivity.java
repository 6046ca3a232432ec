/*
 * Shows one user's tagged or searched posts in a paged list and lets the user open, edit or delete
 * them. onCreate reads the intent extras into fields that every list request reuses, and then
 * loads the first page. The scroll listener asks for the next page when scrolling stops at the
 * last row. getTagPostList(int) records in the load_flag field the flag it actually sends, and
 * tagPostListNext reads that field to decide whether to clear or append. The tapped row is shared
 * through the static DataManager.postData and selectedPosition, which onActivityResult and delPost
 * read back. The changed flag collects every edit, delete or like, and it becomes the result when
 * the user leaves by the button or the back key.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.container.list.CommunityListAdapter;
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
 * Feed of one user's posts that carry a tag (SEARCH_LIKE 0, from the tag side menu) or match a
 * keyword (SEARCH_LIKE 2, from the side menu search). Posts open and change as in MainActivity:
 * 1010 post, 1012 edit. RESULT_OK on exit tells MainActivity that a post was edited, deleted or
 * liked here, so it reloads its own feed.
 */
public class TagActivity extends BaseActivity {
    /**
     * Log tag for the list request error.
     */
    public static final String TAG = "TagActivity";

    /**
     * Intent extra keys. A missing SEARCH_LIKE or SELECTED_USER reads as 0, so a bare intent opens
     * in tag mode with user id 0.
     */
    public static final String TAG_KEYWORD = "TagKeyword";
    public static final String SEARCH_LIKE = "SearchLike";
    public static final String SELECTED_USER = "SelectedUser";

    Button btnBack;
    TextView textTitle, textGuide;

    RecyclerView listPost;
    CommunityListAdapter listAdapter;
    LinearLayoutManager linearLayoutManager;

    /**
     * Sent to the server as load_flag, with the same values as in MainActivity.
     */
    final int LOAD_REFRESH = 0;
    final int LOAD_MORE = 2;
    /**
     * Holds the flag of the latest request as sent, not as asked for. An empty list turns
     * LOAD_MORE into LOAD_REFRESH.
     */
    int load_flag = 0;

    String keyword;
    int search_like;
    int selected_user_id;

    /**
     * Written by onScrolled and read when scrolling stops, so a page is asked for only after the
     * user lets the list rest at its end.
     */
    boolean lastItemVisibleFlag = false;
    /** True while a list request is running, so a stop of scrolling asks for no page twice. */
    boolean postListLoading = false;
    /**
     * Adapter position of the last tapped row, -1 until a tap. The POST_REFRESH result replaces
     * the row at this position.
     */
    int selectedPosition = -1;
    /**
     * Set on any edit, delete or refreshed post and never reset, so one change anywhere gives
     * RESULT_OK on exit.
     */
    boolean changed = false;

    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;

    /**
     * Each new request overwrites these references, and onDestroy cancels whichever calls they
     * hold at that moment.
     */
    Call<RPostList> rPostListCall;
    Call<RDelPost> delPostCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);

        Intent intent = getIntent();
        keyword = intent.getStringExtra(TAG_KEYWORD);
        search_like = intent.getIntExtra(SEARCH_LIKE, 0);
        selected_user_id = intent.getIntExtra(SELECTED_USER, 0);

        initView();
        setBtnClickListener();

        // A tag is titled the way the feed rows show tags; a search keyword as typed.
        if (search_like == 0)
            textTitle.setText("# " + keyword);
        else
            textTitle.setText(keyword);

        // The first page always loads as a refresh, which also decides whether the empty guide
        // shows.
        getTagPostList(LOAD_REFRESH);
    }

    @Override
    public void finish() {
        super.finish();
        // Swaps the default closing animation for a fade-out. It must follow super.finish() to
        // take effect.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels list and delete requests still in flight when the screen goes away.
        setNetworkDistroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        textTitle = findViewById(R.id.textTitle);
        textGuide = findViewById(R.id.textGuide);

        MApp.getMAppContext().setNormalFontToView(btnBack, textGuide);
        MApp.getMAppContext().setBoldFontToView(textTitle);

        listPost = findViewById(R.id.listPost);
        linearLayoutManager = new LinearLayoutManager(this);
        listPost.setLayoutManager(linearLayoutManager);
        listAdapter = new CommunityListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View clickView) {
                // 게시글 상세페이지로 이동
                selectedPosition = position;
                // The tapped post is handed on through the static DataManager.postData, not an
                // intent extra. delPost and the POST_REFRESH branch read it back later.
                DataManager.postData = listAdapter.getItem(position);
                moveToPost();
            }
        });
        listAdapter.setHasStableIds(true);
        listPost.setAdapter(listAdapter);
        listPost.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // A stop counts only while no list request is running. Otherwise one scroll could
                // send the same score twice and append a page twice.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItemVisibleFlag && !postListLoading) {
                    getTagPostList(LOAD_MORE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: 12 rows, first visible position 8 and 4 rows on screen gives 8 + 4 >=
                // 12, so the flag is set. With 9 rows it stays false whatever the scroll.
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                // As in MainActivity, a list of 9 or fewer items never asks for more.
                lastItemVisibleFlag = totalItemCount > 9 && (visibleItemCount + pastVisiblesItems >= totalItemCount);
            }
        });
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tagExit();
            }
        });
    }

    public void tagExit() {
        // Tells the caller whether anything changed here during this visit.
        setResult(changed ? RESULT_OK : RESULT_CANCELED);
        finish();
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

    public void moveToPost() {
        Intent i = new Intent(this, PostActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing PostActivity in the task is reused instead of
        // stacking a second one.
        i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        startActivityForResult(i, Definition.REQ_POST_ACTIVITY);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToEditPost() {
        Intent i = new Intent(this, EditPostActivity.class);
        i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        startActivityForResult(i, Definition.REQ_EDIT_POST_ACTIVITY);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled returns are ignored, so data is read below only for a RESULT_OK return.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case Definition.REQ_POST_ACTIVITY: {
                // PostResult as in MainActivity: 0 edit, 1 delete, 2 replace the row.
                int movetype = data.getIntExtra("PostResult", 0);
                if (movetype == PostActivity.POST_MODIFY) {
                    moveToEditPost();
                } else if (movetype == PostActivity.POST_DELETE) {
                    // Deleting is done here, not in PostActivity. delPost reloads the list once
                    // the server confirms.
                    delPost();
                } else if (movetype == PostActivity.POST_REFRESH) {
                    changed = true;
                    // Patches only the tapped row with the post that PostActivity left in
                    // DataManager.postData, so the scroll position and the loaded pages stay.
                    listAdapter.addDataReplace(DataManager.postData, selectedPosition);
                    listAdapter.notifyItemChanged(selectedPosition);
                }
                break;
            }
            case Definition.REQ_EDIT_POST_ACTIVITY:
                changed = true;
                // After an edit the whole list reloads from the top instead of patching a single
                // row.
                getTagPostList(LOAD_REFRESH);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same exit as the button, so the result code is set either way.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            tagExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setNetworkDistroy() {
        if (rPostListCall != null) {
            rPostListCall.cancel();
        }
        if (delPostCall != null) {
            delPostCall.cancel();
        }
    }

    /**
     * Pages by score as MainActivity.getPostList does: LOAD_MORE sends the last row's score, and
     * an empty list always refreshes.
     */
    public void getTagPostList(int load_flag) {
        PostList postlist = new PostList();
        // The stored user id, or -1 if none is stored.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String random_key = UtilManager.getInstance().createSecretKey();
        // The session key is the MD5 of the stored access key followed by a fresh random key. The
        // server gets both the random key and the hash.
        String session_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;

        postlist.user_id = user_id;
        postlist.random_key = random_key;
        postlist.session_key = UtilManager.getInstance().makeMD5(session_key);
        postlist.selected_tag = keyword;
        postlist.search_like = search_like;
        postlist.selected_user_id = selected_user_id;

        postlist.load_flag = load_flag;
        // Example: with 20 rows and LOAD_MORE, the request carries the score of row 19. With 0
        // rows, any flag becomes LOAD_REFRESH and no score is set.
        if (listAdapter.getItemCount() > 0) {
            if (load_flag == LOAD_MORE)
                postlist.score = listAdapter.getItem(listAdapter.getItemCount() - 1).score;
        } else {
            postlist.load_flag = LOAD_REFRESH;
        }

        // Saved before sending so tagPostListNext handles the answer in the mode the server was
        // asked for.
        this.load_flag = postlist.load_flag;
        getTagPostList(postlist);
    }

    public void getTagPostList(PostList postlist) {
        // Raised before enqueueing and cleared in both callbacks, so a failed request does not
        // stop later pages from loading.
        postListLoading = true;
        rPostListCall = RetrofitManager.getInstance().getTagPostList(postlist);
        rPostListCall.enqueue(new Callback<RPostList>() {
            @Override
            public void onResponse(Call<RPostList> call, Response<RPostList> response) {
                postListLoading = false;
                if (response.isSuccessful()) {
                    RPostList res = response.body();
                    // An HTTP success can still carry an error code in its result, and only
                    // ERR_SUCCESS reaches the list.
                    if (res.getResult().code == Definition.ERR_SUCCESS) {
                        tagPostListNext(res);
                    } else {
                        tagPostListErr(1, res.getResult().msg);
                    }
                } else
                    tagPostListErr(0, null);
            }
            @Override
            public void onFailure(Call<RPostList> call, Throwable t) {
                postListLoading = false;
                tagPostListErr(0, null);
            }
        });
    }

    public void tagPostListNext(RPostList res) {
        // An empty "more" page leaves the list as it is.
        if (load_flag != LOAD_REFRESH && res.getParam().getPost_num() == 0)
            return;
        // A refresh replaces the list outright. An empty refresh fades in the guide text in place
        // of the list.
        if (load_flag == LOAD_REFRESH) {
            listAdapter.clear();
            if (res.getParam().getPost_num() == 0)
                startAniGuideView();
        }

        if (res.getParam().getPost_num() > 0) {
            // Any returned post hides the guide, including one still showing from an earlier empty
            // refresh.
            textGuide.setVisibility(View.GONE);

            List<PostData> post_list = res.getParam().getPost_list();
            listAdapter.addList(post_list);
        }

        // A full notify, because a refresh both clears and refills the list.
        listAdapter.notifyDataSetChanged();
        // After a refresh the list shows its first row again, even if the user had scrolled down.
        if (load_flag == LOAD_REFRESH)
            listPost.scrollToPosition(0);
    }

    public void tagPostListErr(int error, String message) {
        UtilManager.ELog(TAG, "[tagPostListErr]");
    }

    /**
     * Deletes DataManager.postData as MainActivity.delPost does: only its owner may, and the
     * request names the owner in user_id and the acting user in a_user_id.
     */
    public void delPost() {
        PostData data = DataManager.postData;

        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        // For a post of another user, nothing is sent and no toast shows, unless ADMIN_MODE is on.
        if (!Definition.ADMIN_MODE && user_id != data.user_id)
            return;

        String random_key = UtilManager.getInstance().createSecretKey();
        String session_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;

        DelPost post = new DelPost();
        post.user_id = data.user_id;
        post.a_user_id = user_id;
        post.random_key = random_key;
        post.session_key = UtilManager.getInstance().makeMD5(session_key);
        post.post_id = data.post_id;

        delPost(post);
    }

    public void delPost(DelPost post) {
        delPostCall = RetrofitManager.getInstance().delPost(post);
        delPostCall.enqueue(new Callback<RDelPost>() {
            @Override
            public void onResponse(Call<RDelPost> call, Response<RDelPost> response) {
                if (response.isSuccessful()) {
                    RDelPost res = response.body();
                    if (res.getResult().code == Definition.ERR_SUCCESS) {
                        delPostNext(res);
                    } else {
                        delPostErr(1, res.getResult().msg);
                    }
                } else
                    delPostErr(0, null);
            }
            @Override
            public void onFailure(Call<RDelPost> call, Throwable t) {
                delPostErr(0, null);
            }
        });
    }

    public void delPostNext(RDelPost res) {
        // Only complete_flag 1 counts as deleted. The list then reloads from the server instead of
        // dropping the row locally, and changed makes the caller reload too.
        if (res.getParam().getComplete_flag() == 1) {
            Toast.makeText(TagActivity.this, R.string.popup_post_menu_delete_complete, Toast.LENGTH_SHORT).show();
            changed = true;
            getTagPostList(LOAD_REFRESH);
        } else {
            Toast.makeText(TagActivity.this, R.string.popup_post_menu_delete_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void delPostErr(int error, String message) {
        // HTTP errors, error codes and network failures all show the same failure toast as
        // complete_flag other than 1.
        Toast.makeText(TagActivity.this, R.string.popup_post_menu_delete_failed, Toast.LENGTH_SHORT).show();
    }
}
