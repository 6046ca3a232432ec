/*
 * Shows a side menu listing tags for one user, loaded page by page over Retrofit, and returns the
 * tapped tag to the caller. onCreate requests offset 0; the scroll listener marks when the end of
 * a list longer than 10 rows is visible, and when scrolling stops it requests the next page at the
 * current item count. tagOffset carries the requested offset from getTagList to tagListNext, which
 * either replaces or extends the adapter. Tapping a tag fades out the overlay and returns
 * RESULT_OK with SIDE_MENU_TAG and the keyword; tapping the overlay or pressing back fades it out
 * and returns RESULT_CANCELED. initView must run before setBtnClickListener, which uses the
 * overlay view it assigns.
 */
package com.h2m.together.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.container.list.TagSideListAdapter;
import com.h2m.together.container.listener.TagClickListener;
import com.h2m.together.manager.Definition;
import com.h2m.together.manager.RecycleUtils;
import com.h2m.together.model.Common.TagData;
import com.h2m.together.model.Request.TagList;
import com.h2m.together.model.Response.RTagList;
import com.h2m.together.network.RManager.RetrofitManager;
import com.h2m.together.view.activity.BaseActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopupTagSideMenu extends BaseActivity {
    /**
     * Result extra holding the chosen tag text.
     */
    public static final String SIDE_MENU_SEARCH_KEYWORD = "SideMenuSearchKeyword";
    /**
     * Optional input extra: the user whose tags are listed.
     */
    public static final String SELECTED_USER = "SelectedUser";
    public static final String SIDE_MENU_RESULT = "SideMenuResult";
    /**
     * Value put under SIDE_MENU_RESULT when a tag is picked.
     */
    public static final int SIDE_MENU_TAG = 0;

    /**
     * Overlay view that fades in on resume and fades out before every close; tapping it cancels
     * the menu.
     */
    View blank;
    TextView textTagFavorite, textGuide;

    RecyclerView tagList;
    LinearLayoutManager linearLayoutManager;
    TagSideListAdapter tagListAdapter;
    /** This screen's listener on the static TagSideListAdapter.clickListener, cleared at destroy if still set. */
    TagClickListener clickListener;

    /**
     * Layout metrics refreshed on each scroll and used only to compute lastItemVisibleFlag.
     */
    int totalItemCount, visibleItemCount, pastVisiblesItems;
    boolean lastItemVisibleFlag = false;
    /** Offset of the latest request: 0 replaces the list, any other offset appends a page. */
    int tagOffset;

    Call<RTagList> rTagListCall;

    /**
     * Tag text of the last tapped row, read when the fade-out ends.
     */
    String selectedTag = "";

    /**
     * User id sent with every tag request.
     */
    int selected_user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_tag_side_menu);

        // 레이아웃 설정
        initView();
        setBtnClickListener();

        Intent intent = getIntent();
        // The extra wins; without it the stored "user_id" preference is used, cast from long to
        // int, and -1 if that preference is absent too.
        selected_user_id = intent.getIntExtra(SELECTED_USER, (int) MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L));

        // Offset 0 makes tagListNext clear the adapter before adding the first page.
        getTagList(0);
    }

    @Override
    public void finish() {
        super.finish();
        // Slides the menu out to the right instead of the default exit transition.
        overridePendingTransition(0, R.anim.side_exit_right);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        setNetworkDistroy();
        // The static listener would otherwise keep this screen alive after it is gone.
        if(TagSideListAdapter.clickListener == clickListener)
            TagSideListAdapter.clickListener = null;

        //백그라운드 이미지 해제
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void onResume(){
        super.onResume();

        // Fades in only while the overlay is invisible, so a resume with it already visible does
        // not replay the animation.
        if(blank.getVisibility() == View.INVISIBLE) {
            // 애니메이션 설정
            Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);

            // 애니메이션 리스너 설정
            animFadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {// 애니메이션 시작
                    // Made visible when the animation starts so the fade-in can be seen.
                    blank.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // 애니메이션 설정
            blank.startAnimation(animFadeIn);
        }
    }

    public void setNetworkDistroy(){
    }

    private void initView() {
        blank = findViewById(R.id.layoutSpare);

        textTagFavorite = findViewById(R.id.textTagFavorite);
        textGuide = (TextView) findViewById(R.id.textGuide);

        // 태그 초기 설정
        tagList = (RecyclerView) findViewById(R.id.listTag);
        linearLayoutManager = new LinearLayoutManager(this);
        tagList.setLayoutManager(linearLayoutManager);
        tagListAdapter = new TagSideListAdapter(this);
        tagList.setAdapter(tagListAdapter);
        // This is a static field, so it holds the listener of the most recently created side menu
        // until its onDestroy clears it.
        TagSideListAdapter.clickListener = clickListener = new TagClickListener() {
            @Override
            public void onItemClick(int position, View v) {// 아이템 클릭했을 시
                // The position is an index into the adapter's current contents.
                TagData data = tagListAdapter.getItem(position);
                selectedTag = data.tag;

                // 애니메이션 설정
                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

                // 애니메이션 리스너 설정
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The result is set and the screen finished only after the fade-out ends,
                        // so the overlay fades fully before closing.
                        blank.setVisibility(View.INVISIBLE);

                        Intent intent = new Intent();
                        intent.putExtra(SIDE_MENU_RESULT, SIDE_MENU_TAG);
                        intent.putExtra(SIDE_MENU_SEARCH_KEYWORD, selectedTag);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                // 애니메이션 설정
                blank.startAnimation(anim);
            }
        };
        tagList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Loads the next page at the offset equal to the rows already shown; with 20 rows
                // loaded this requests getTagList(20).
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItemVisibleFlag) {
                    // 맨 끝까지 스크롤
                    getTagList(tagListAdapter.getItemCount());
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                // Example: 15 items, first visible position 8 and 7 rows on screen gives 8 + 7 >=
                // 15, so the flag is true; a list of 10 or fewer items never sets it, so short
                // lists never request more.
                lastItemVisibleFlag = totalItemCount > 10 && (visibleItemCount + pastVisiblesItems) >= totalItemCount;
            }
        });

        MApp.getMAppContext().setNormalFontToView(textTagFavorite, textGuide);
    }

    private void setBtnClickListener() {
        // A tap on the overlay outside the list closes the menu as a cancel, after the same
        // fade-out used by the back key.
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 애니메이션 설정
                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

                // 애니메이션 리스너 설정
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        blank.setVisibility(View.INVISIBLE);

                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                // 애니메이션 설정
                blank.startAnimation(anim);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back press and cancels only when the fade-out ends, matching an overlay
        // tap.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {   // 하드웨어 백버튼 눌렀을 때
            // 애니메이션 설정
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

            // 애니메이션 리스너 설정
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    blank.setVisibility(View.INVISIBLE);

                    setResult(RESULT_CANCELED);
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // 애니메이션 설정
            blank.startAnimation(anim);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 추천 태그 리스트
     * */
    public void getTagList(int tag_offset){
        TagList param = new TagList();
        // Tags are fetched for selected_user_id, fixed in onCreate.
        param.user_id = selected_user_id;

        param.tag_offset = tag_offset;

        getTagList(param);
    }

    public void getTagList(TagList param){
        // Stores the offset of the latest request; tagListNext reads it to decide between
        // replacing and appending.
        tagOffset = param.tag_offset;
        rTagListCall = RetrofitManager.getInstance().getTagList(param);
        rTagListCall.enqueue(new Callback<RTagList>() {
            @Override
            public void onResponse(Call<RTagList> call, Response<RTagList> response) {
                // Three outcomes: a successful body with ERR_SUCCESS shows the page; another
                // result code passes the server message with code 1; a non-2xx reply or a
                // transport failure passes code 0 and no message.
                if (response.isSuccessful()) {
                    RTagList items = response.body();
                    //응답 결과 확인
                    if (items.getResult().code == Definition.ERR_SUCCESS) {//성공
                        tagListNext(items);
                    } else {//요청에 대한 응답오류
                        tagListErr(1, items.getResult().msg);
                    }
                } else {//서버의 응답 오류
                    tagListErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RTagList> call, Throwable t) {
                tagListErr(0, null);
            }
        });
    }

    public void tagListErr(int errCode, String msg){
    }

    public void tagListNext(RTagList items){
        // The first page replaces the adapter contents; a later page is added after them.
        if(tagOffset == 0)
            tagListAdapter.clear();

        // Rows of the page just received, added after whatever the adapter still holds.
        List<TagData> recommendedList = items.getParam().getTag_list();
        tagListAdapter.addList(recommendedList);

        // The whole list is redrawn, since rows may have been both cleared and added.
        tagListAdapter.notifyDataSetChanged();

        // The guide text shows only when the adapter ends up empty, for example when the first
        // page comes back with no tags.
        if(tagListAdapter.getItemCount() > 0){
            textGuide.setVisibility(View.GONE);
        } else {
            textGuide.setVisibility(View.VISIBLE);
        }
    }
}
