/*
 * Shows the comment list of one post and lets the user add, mention-reply to and delete comments.
 * The post arrives through the static DataManager.postData and goes back there with its updated
 * comment count when the screen closes. The list loads from the server in pages: offset 0 replaces
 * the rows, and a stop of scrolling at the bottom appends the page at the current row count. The
 * row menu opens PopupMenu for a result, and a delete choice there sends the delete request for
 * the row remembered in selected_position. Each request keeps its Retrofit call in a field so
 * onDestroy can cancel it.
 */
package com.h2m.together.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.container.list.CommentAdapter;
import com.h2m.together.container.listener.CommentClickListener;
import com.h2m.together.manager.DataManager;
import com.h2m.together.manager.Definition;
import com.h2m.together.manager.RecycleUtils;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Common.CommentData;
import com.h2m.together.model.Common.PostData;
import com.h2m.together.model.Request.AddComment;
import com.h2m.together.model.Request.DelComment;
import com.h2m.together.model.Request.GetComment;
import com.h2m.together.model.Response.RAddComment;
import com.h2m.together.model.Response.RDelComment;
import com.h2m.together.model.Response.RGetComment;
import com.h2m.together.network.RManager.RetrofitManager;
import com.h2m.together.view.popup.PopupMenu;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentActivity extends BaseActivity {
    Button btnBack;
    Button btnSend;

    RecyclerView commentList;
    LinearLayoutManager linearLayoutManager;

    TextView textTitle, textGuide;
    EditText editComment;

    PostData postData;
    CommentAdapter commentAdapter;

    /**
     * True while the last row is on screen and more than 10 rows are loaded. A stop of scrolling
     * in that state requests the next page, unless a list request is still running.
     */
    boolean lastItemVisibleFlag = false;
    /**
     * Set when a comment is sent or deleted. commentExit then writes postData back to DataManager
     * and returns RESULT_OK, so the caller can show the new count.
     */
    boolean refresh = false;

    /**
     * Adapter position of the row whose menu was opened last. onActivityResult and delComment both
     * look that row up again by this position.
     */
    int selected_position = 0;
    /**
     * Offset of the list request now running. getCommentNext clears the adapter only when it is 0,
     * so offset 0 reloads the list and any other offset appends to it.
     */
    int comment_offset = 0;
    /**
     * True while a list request is running. A stop of scrolling then asks for no page, so the same
     * page is not requested and appended twice.
     */
    boolean comment_loading = false;

    /**
     * Scratch values refreshed on every scroll event and used only to compute lastItemVisibleFlag.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;

    // NETWORK
    Call<RAddComment> addCommentCall;
    /**
     * With addCommentCall above, these hold the latest request of each kind so setNetworkDistroy
     * can cancel whatever is still in flight.
     */
    Call<RDelComment> delCommentCall;

    Call<RGetComment> getCommentCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment);
        // Must be set by the caller before this screen starts: refreshTitle and every request read
        // postData.
        postData = DataManager.postData;

        initView();
        setBtnClickListener();
        refreshTitle();
        // The first load uses offset 0, which clears the rows and shows the guide if the post has
        // no comments.
        getCommentData(0);
    }

    public void refreshTitle() {
        String title = getString(R.string.post_comment);
        // The title is the label, then the count, then the unit string; a count of 3 gives the
        // label followed by 3 and the unit.
        title = title + postData.comment + getString(R.string.post_unit);
        textTitle.setText(title);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels pending requests before the view tree is recycled and released.
        setNetworkDistroy();

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView() {
        btnBack = (Button)findViewById(R.id.btnBack);
        btnSend = (Button)findViewById(R.id.btnSend);
        textTitle = (TextView) findViewById(R.id.textTitle);
        textGuide = (TextView) findViewById(R.id.textGuide);
        editComment = (EditText)findViewById(R.id.editComment);

        MApp.getMAppContext().setNormalFontToView(editComment, btnSend, textTitle, textGuide);

        commentList = (RecyclerView)findViewById(R.id.commentList);
        commentList.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(this);
        commentList.setLayoutManager(linearLayoutManager);

        commentAdapter = new CommentAdapter(this, new CommentClickListener() {
            @Override
            public void onItemMenu(int position, View v) {
                // Kept so that the popup's result, which arrives later in onActivityResult, can
                // find this row again.
                selected_position = position;

                CommentData commentData = commentAdapter.getCommentItem(position);
                if (commentData == null) return;

                // The stored user id defaults to -1 when none is saved. It is cast to int before
                // the comparison, so the user's own comment opens menu 2 and any other comment
                // opens menu 3.
                long myUserId = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);

                if (commentData.user_id == (int)myUserId) {
                    moveToPopupMenuActivity(2);
                } else {
                    moveToPopupMenuActivity(3);
                }
            }

            @Override
            public void onItemType(int position, int type) {
                // Mention the comment's author in the input
                CommentData commentData = commentAdapter.getCommentItem(position);
                // Replaces any text already typed with "@nickname " and moves the cursor to the
                // end, so the reply continues after the mention.
                editComment.setText("@" + commentData.nickname + " ");
                editComment.setSelection(editComment.getText().length());
                editComment.requestFocus();
            }

            @Override
            public void onItemProfile(int position, int type){
            }
        });
        // Stable ids let RecyclerView keep row identity across notifyDataSetChanged, which relies
        // on the adapter's getItemId.
        commentAdapter.setHasStableIds(true);
        commentList.setAdapter(commentAdapter);

        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Loads the next page only when scrolling settles at the bottom and no list
                // request is running. With 20 rows loaded, the request asks for offset 20.
                if ( (newState == RecyclerView.SCROLL_STATE_IDLE) && (lastItemVisibleFlag) && !comment_loading) {
                    getCommentData(commentAdapter.getItemCount());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                // Example: 15 rows loaded, 5 rows on screen, first visible at 10, so 5 + 10 >= 15
                // and the flag is true. With 10 or fewer rows it stays false, so a short list
                // never pages.
                lastItemVisibleFlag = (commentAdapter.getItemCount() > 10) && ((visibleItemCount + pastVisiblesItems) >= totalItemCount);
            }
        });
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentExit();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only shows the hint toast and sends nothing.
                if (editComment.getText().toString().length() > 0) {
                    // Set as soon as sending starts, before the server answers.
                    refresh = true;
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editComment.getWindowToken(), 0);

                    addComment();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.write_comment_hint, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void startAniGuideView() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { textGuide.setVisibility(View.VISIBLE); }

            @Override
            public void onAnimationEnd(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        textGuide.startAnimation(animation);
    }

    public void moveToPopupMenuActivity(int select) {
        Intent intent = new Intent(this, PopupMenu.class);
        // The popup gets the menu type as PopupPostMenuSelect. Its choice comes back in
        // onActivityResult under REQ_POPUP_COMMENT_MENU.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupPostMenuSelect", select);
        startActivityForResult(intent, Definition.REQ_POPUP_COMMENT_MENU);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void commentExit() {
        // The shared post is written back only when something changed. Otherwise the caller gets
        // RESULT_CANCELED.
        if (refresh) {
            DataManager.postData = postData;
            setResult(RESULT_OK);
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled popup ends here, so data is read only on RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == Definition.REQ_POPUP_COMMENT_MENU) {
            int result = data.getIntExtra("PopupPostMenuResult", 0);

            // Only the delete choice acts, and any other result is ignored. A missing row at
            // selected_position sends nothing.
            if (result == PopupMenu.MENU_DELETE) {
                CommentData commentData = commentAdapter.getCommentItem(selected_position);
                if (commentData == null) return;

                delComment(commentData.comment_id);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through commentExit so the result code and the shared post are set.
        // Returning true stops the default back handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            commentExit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // NETWORK
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void setNetworkDistroy() {
        if (getCommentCall != null) {
            getCommentCall.cancel();
        }

        if (addCommentCall != null) {
            addCommentCall.cancel();
        }

        if (delCommentCall != null) {
            delCommentCall.cancel();
        }
    }

    private void getCommentData(int offset) {
        comment_offset = offset;

        // Each request carries the user id (-1 if none is stored), a fresh random key, and the
        // makeMD5 hash of the stored access key followed by that random key.
        long userId = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);

        String randomKey = UtilManager.getInstance().createSecretKey();
        String accessKey = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + randomKey;

        GetComment getComment = new GetComment();
        getComment.user_id = userId;
        getComment.random_key = randomKey;
        getComment.session_key = UtilManager.getInstance().makeMD5(accessKey);

        getComment.post_id = postData.post_id;

        getComment.offset = comment_offset;

        getComment(getComment);
    }

    public void getComment(GetComment getComment) {
        // Set before enqueueing and cleared in both callbacks, so paging can resume after a
        // success or a failure.
        comment_loading = true;
        getCommentCall = RetrofitManager.getInstance().getComment(getComment);
        getCommentCall.enqueue(new Callback<RGetComment>() {
            @Override
            public void onResponse(Call<RGetComment> call, Response<RGetComment> response) {
                comment_loading = false;
                if (!response.isSuccessful()) {
                    getCommentErr(0, null);
                    return;
                }

                RGetComment getComment = response.body();

                // An HTTP success whose result code is not ERR_SUCCESS becomes error type 1 with
                // the server's message.
                if (getComment.getResult().code != Definition.ERR_SUCCESS) {
                    getCommentErr(1, getComment.getResult().msg);
                    return;
                }

                getCommentNext(getComment);
            }

            @Override
            public void onFailure(Call<RGetComment> call, Throwable t) {
                comment_loading = false;
                getCommentErr(0, null);
            }
        });
    }

    public void getCommentErr(int type, String msg) {
    }

    public void getCommentNext(RGetComment getComment) {
        // Offset 0 means a reload, for example after a comment is added, so old rows are dropped
        // before the new list goes in.
        if (comment_offset == 0) {
            commentAdapter.clear();
        }
        commentAdapter.addCommentList(getComment.getParam().getComment_list());
        commentAdapter.notifyDataSetChanged();

        // GUIDE
        if (commentAdapter.getItemCount() == 0) {
            startAniGuideView();
        } else {
            textGuide.setVisibility(View.GONE);
        }
    }

    private void addComment() {
        long userId = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);

        String randomKey = UtilManager.getInstance().createSecretKey();
        String accessKey = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + randomKey;

        AddComment addComment = new AddComment();
        addComment.user_id = userId;
        addComment.random_key = randomKey;
        addComment.session_key = UtilManager.getInstance().makeMD5(accessKey);

        addComment.post_id = postData.post_id;
        addComment.comment = editComment.getText().toString();

        addComment(addComment);
    }

    public void addComment(AddComment addComment) {
        addCommentCall = RetrofitManager.getInstance().addComment(addComment);
        addCommentCall.enqueue(new Callback<RAddComment>() {
            @Override
            public void onResponse(Call<RAddComment> call, Response<RAddComment> response) {
                if (!response.isSuccessful()) {
                    addCommentErr(0, null);
                    return;
                }

                RAddComment addComment = response.body();

                if (addComment.getResult().code != Definition.ERR_SUCCESS) {
                    addCommentErr(1, addComment.getResult().msg);
                    return;
                }

                addCommentNext(addComment);
            }

            @Override
            public void onFailure(Call<RAddComment> call, Throwable t) {
                addCommentErr(0, null);
            }
        });
    }

    public void addCommentNext(RAddComment addComment) {
        // Only complete_flag 1 counts as added. The count is raised locally, and the list reloads
        // from offset 0 so the new comment shows in server order.
        if (addComment.getParam().getComplete_flag() == 1) {
            editComment.setText("");

            postData.comment += 1;
            DataManager.postData = postData;

            refreshTitle();
            getCommentData(0);

            String msg = getString(R.string.comment_complete);
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void addCommentErr(int type, String msg) {
        // Type 0 (transport or HTTP failure) brings no message of its own.
        if (msg == null) msg = getString(R.string.err_network_access);
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void delComment(int comment_id) {
        CommentData commentData = commentAdapter.getCommentItem(selected_position);
        if (commentData == null) return;

        long myUserId = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);

        // Outside ADMIN_MODE, a comment is deleted only when its author is the current user. In
        // admin mode, any comment can be deleted.
        if (Definition.ADMIN_MODE == false) {
            if (!(myUserId == commentData.user_id))
                return;
        }

        String randomKey = UtilManager.getInstance().createSecretKey();
        String accessKey = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + randomKey;

        DelComment delComment = new DelComment();
        // user_id is the comment's author and a_user_id is the user making the request. They
        // differ only in admin mode.
        delComment.user_id = commentData.user_id;
        delComment.a_user_id = myUserId;
        delComment.random_key = randomKey;
        delComment.session_key = UtilManager.getInstance().makeMD5(accessKey);

        delComment.post_id = postData.post_id;
        delComment.comment_id = comment_id;

        delComment(delComment);
    }

    public void delComment(DelComment delComment) {
        delCommentCall = RetrofitManager.getInstance().delComment(delComment);
        delCommentCall.enqueue(new Callback<RDelComment>() {
            @Override
            public void onResponse(Call<RDelComment> call, Response<RDelComment> response) {
                if (!response.isSuccessful()) {
                    delCommentErr(0, null);
                    return;
                }

                RDelComment delComment = response.body();

                if (delComment.getResult().code != Definition.ERR_SUCCESS) {
                    delCommentErr(1, delComment.getResult().msg);
                    return;
                }

                delCommentNext(delComment);
            }

            @Override
            public void onFailure(Call<RDelComment> call, Throwable t) {
                delCommentErr(0, null);
            }
        });
    }

    public void delCommentNext(RDelComment delComment) {
        if (delComment.getParam().getComplete_flag() == 1) {
            // The row is removed locally at selected_position instead of reloading, and the post
            // count drops by one to match.
            commentAdapter.delCommentDataAtPosition(selected_position);
            postData.comment -= 1;
            DataManager.postData = postData;

            commentAdapter.notifyDataSetChanged();

            refresh = true;
            refreshTitle();

            String msg = getString(R.string.comment_delete);
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

            if (commentAdapter.getItemCount() == 0) {
                startAniGuideView();
            }
        }
    }

    public void delCommentErr(int type, String msg) {
        // Falls back to the network error text when the error carries no message, as addCommentErr
        // does.
        Toast.makeText(getApplicationContext(), msg != null ? msg : getString(R.string.err_network_access), Toast.LENGTH_SHORT).show();
    }

}
