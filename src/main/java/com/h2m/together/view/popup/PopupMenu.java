package com.h2m.together.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.manager.RecycleUtils;
import com.h2m.together.view.activity.BaseActivity;

/**
 * 팝업 : 글, 댓글, 사진 메뉴
 * POPUP_MENU_SELECT picks the choices: 0 own post (modify and delete), 2 own comment or photo
 * (delete), 1 and 3 someone else's post or comment (close only). A choice returns RESULT_OK with
 * POPUP_MENU_RESULT 0 (modify) or 1 (delete). Close, back and a tap outside the menu return
 * RESULT_CANCELED.
 */
public class PopupMenu extends BaseActivity {
    public static final String POPUP_MENU_SELECT = "PopupPostMenuSelect";
    public static final String POPUP_MENU_RESULT = "PopupPostMenuResult";
    public static final int MENU_MODIFY = 0;
    public static final int MENU_DELETE = 1;

    RelativeLayout layoutBackground;
    Button btnModify, btnDelete, btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_menu);

        initView();
        setBtnClickListener();

        int select = getIntent().getIntExtra(POPUP_MENU_SELECT, 1);
        btnModify.setVisibility(select == 0 ? View.VISIBLE : View.GONE);
        btnDelete.setVisibility(select == 0 || select == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //백그라운드 이미지 해제
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     *  레이아웃 설정
     */
    private void initView() {
        layoutBackground = findViewById(R.id.layoutBackground);
        btnModify = findViewById(R.id.btnModify);
        btnDelete = findViewById(R.id.btnDelete);
        btnClose = findViewById(R.id.btnClose);

        MApp.getMAppContext().setNormalFontToView(btnModify, btnDelete, btnClose);
    }

    private void setBtnClickListener() {
        btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuResult(MENU_MODIFY);
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuResult(MENU_DELETE);
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuCancel();
            }
        });
        // The backdrop around the menu closes it like the close button.
        layoutBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuCancel();
            }
        });
    }

    public void menuResult(int result) {
        Intent intent = new Intent();
        intent.putExtra(POPUP_MENU_RESULT, result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Callers read a missing POPUP_MENU_RESULT as modify, so every exit without a choice is
     * RESULT_CANCELED.
     */
    public void menuCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            menuCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
