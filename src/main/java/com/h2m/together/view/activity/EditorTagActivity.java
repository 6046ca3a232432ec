/*
 * Shows a tag-entry screen with an edit field prefilled from the POPUP_TAG_VALUE extra and a list
 * of tags fetched from the server page by page for the stored user. Tapping a row copies its tag
 * into the field. Confirm returns the field text under the same extra with RESULT_OK, while the
 * back button or back key returns RESULT_CANCELED. Loading starts at offset 0 in onCreate.
 * Scrolling to the end of a list longer than ten items asks for the next page at the current item
 * count, and tagListNext then replaces or appends depending on the offset that getTagList saved.
 */
package com.h2m.together.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.container.list.TagListAdapter;
import com.h2m.together.container.listener.TagClickListener;
import com.h2m.together.manager.Definition;
import com.h2m.together.manager.RecycleUtils;
import com.h2m.together.model.Common.TagData;
import com.h2m.together.model.Request.TagList;
import com.h2m.together.model.Response.RTagList;
import com.h2m.together.network.RManager.RetrofitManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditorTagActivity extends BaseActivity {
    /**
     * Intent extra key used both for the incoming starting text and for the confirmed text
     * returned with RESULT_OK.
     */
    public static final String POPUP_TAG_VALUE = "PopupTagValue";

    TextView textTagTitle;
    TextView textTagFavorite;
    TextView textTagGuide;
    TextView textGuide;
    EditText editTag;
    Button btnConfirm;
    Button btnBack;

    RecyclerView tagList;
    TagListAdapter tagListAdapter;
    /** This screen's listener on the static TagListAdapter.clickListener, cleared at destroy if still set. */
    TagClickListener clickListener;
    LinearLayoutManager linearLayoutManager;

    /**
     * Filled by onScrolled from the layout manager; lastItemVisibleFlag is true only when the list
     * holds more than ten items and its last item is on screen.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    boolean lastItemVisibleFlag = false;
    /** Offset of the latest request: 0 replaces the list, any other offset appends a page. */
    int tagOffset;

    /**
     * Most recent tag request, kept so onDestroy can cancel it; each new request overwrites it.
     */
    Call<RTagList> rTagListCall;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_tag);

        // May be null when the caller sent no starting text; it is put into the field only after
        // initView has bound editTag.
        String tagValue = getIntent().getStringExtra(POPUP_TAG_VALUE);

        initView();
        setBtnClickListener();

        editTag.setText(tagValue);
        // Offset 0 makes tagListNext clear the adapter before adding the first page.
        getTagList(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(rTagListCall != null)
            rTagListCall.cancel();
        // The static listener would otherwise keep this screen alive after it is gone.
        if(TagListAdapter.clickListener == clickListener)
            TagListAdapter.clickListener = null;

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());  // 재귀 형태로 모든레이아웃 초기화
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        // The keyboard is hidden here because every exit path (back button, back key and confirm)
        // goes through finish.
        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTag.getWindowToken(), 0);

        // activity transition
        overridePendingTransition(0, R.anim.fade_out);
    }

    // initialize view
    private void initView() {
        textTagTitle = (TextView) findViewById(R.id.textTagTitle);
        textTagFavorite = (TextView) findViewById(R.id.textTagFavorite);
        textTagGuide = (TextView) findViewById(R.id.textTagGuide);
        textGuide = (TextView) findViewById(R.id.textGuide);
        editTag = (EditText) findViewById(R.id.editTag);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnBack = (Button) findViewById(R.id.btnBack);

        tagList = (RecyclerView) findViewById(R.id.listTag);
        linearLayoutManager = new LinearLayoutManager(this);
        tagList.setLayoutManager(linearLayoutManager);
        tagListAdapter = new TagListAdapter(this);
        tagList.setAdapter(tagListAdapter);
        // clickListener is a static field on TagListAdapter, so the last screen to assign it
        // receives every row click; onDestroy clears it if still ours. Picking a row only copies
        // its tag into the edit field and does not confirm.
        TagListAdapter.clickListener = clickListener = new TagClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                TagData tag = tagListAdapter.getItem(position);
                editTag.setText(tag.tag);
            }
        };
        // A page is requested only when scrolling comes to rest, so one fling leads to at most one
        // request rather than one per scroll event.
        tagList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItemVisibleFlag)
                    getTagList(tagListAdapter.getItemCount());
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                // Example: 20 items, first visible position 12 and 8 children on screen give 12 +
                // 8 = 20 >= 20, so the flag is set; with 10 or fewer items it stays false and no
                // further page is requested.
                lastItemVisibleFlag = (totalItemCount > 10) && (visibleItemCount + pastVisiblesItems >= totalItemCount);
            }

        });

        // setting font-family

        MApp.getMAppContext().setNormalFontToView(textTagTitle, editTag, textTagGuide, textTagFavorite, textGuide);
    }

    // setting view click listener
    private void setBtnClickListener() {
        // back button listener
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels without a result Intent; only confirm returns the edited text.
                setResult(RESULT_CANCELED);

                finish();
            }
        });
        // confirm button listener
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Whatever is in the field is returned, including an empty string; it is not
                // checked against the list.
                intent.putExtra(POPUP_TAG_VALUE, editTag.getText().toString());
                setResult(RESULT_OK, intent);

                finish();
            }
        });
    }

    //    back button functions
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Treats the back key the same way as btnBack, returning RESULT_CANCELED before finishing.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the request for one page at the given offset for the stored user and sends it through
     * getTagList(TagList).
     */
    public void getTagList(int tag_offset) {
        TagList param = new TagList();
        // Falls back to -1 when no user_id is stored. The stored long is narrowed to an int.
        param.user_id = (int) MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);
        param.tag_offset = tag_offset;

        getTagList(param);
    }
    public void getTagList(TagList param) {
        // Saved before the call starts so that tagListNext, run from the callback, knows whether
        // to replace or append.
        tagOffset = param.tag_offset;
        rTagListCall = RetrofitManager.getInstance().getTagList(param);
        // Retrofit on Android runs these callbacks on the main thread, so they update the adapter
        // and views directly.
        rTagListCall.enqueue(new Callback<RTagList>() {
            @Override
            public void onResponse(Call<RTagList> call, Response<RTagList> response) {
                if(response.isSuccessful()) {
                    RTagList result = response.body();
                    // A body whose result code is not ERR_SUCCESS passes the server message on
                    // instead of the list.
                    if(result.getResult().code == Definition.ERR_SUCCESS) {
                        tagListNext(result);
                    } else {
                        // 1: error reported by the server
                        tagListErr(1, result.getResult().msg);
                    }
                } else {
                    // 0: network connection error
                    tagListErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RTagList> call, Throwable t) {
                tagListErr(0, null);
            }
        });
    }
    public void tagListNext(RTagList result) {
        // The first page replaces the adapter contents; a later page is added after them.
        if(tagOffset == 0)
            tagListAdapter.clear();
        List<TagData> list = result.getParam().getTag_list();
        // notifyDataSetChanged then redraws the whole list after either the clear-and-add or the
        // append.
        tagListAdapter.addList(list);

        tagListAdapter.notifyDataSetChanged();

        // The guide text is visible only while the list is empty.
        if(tagListAdapter.getItemCount() > 0)
            textGuide.setVisibility(View.GONE);
        else
            textGuide.setVisibility(View.VISIBLE);
    }
    /**
     * Does nothing, so on any failure the list and guide text keep their current state, and a
     * later scroll to the end can request the same offset again.
     */
    public void tagListErr(int errId, String msg) {
    }
}
