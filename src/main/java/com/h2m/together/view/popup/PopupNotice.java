/*
 * Shows a notice popup whose title, message and button label come from intent extras, with a
 * boolean extra choosing a taller layout. The window is flagged to appear over the lock screen and
 * to dismiss the keyguard. Confirm and back both close it with RESULT_OK, so a caller gets that
 * result from either path.
 */
package com.h2m.together.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.manager.RecycleUtils;
import com.h2m.together.view.activity.BaseActivity;

/**
 * 팝업 : 공지사항
 */

public class PopupNotice extends BaseActivity {
    /**
     * These are the intent extra keys. Callers must put their values under exactly these names, or
     * the defaults below apply.
     */
    public static final String POPUP_NOTICE_SIZE = "PopupSize";
    public static final String POPUP_NOTICE_TITLE = "PopupTitle";
    public static final String POPUP_NOTICE_MESSAGE = "PopupMessage";
    public static final String POPUP_NOTICE_BUTTON = "PopupCloseButton";

    TextView textPopupTitle;
    TextView textPopupMessage;
    Button btnNoticeConfirm;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Intent intent = getIntent();
        String title = intent.getStringExtra(POPUP_NOTICE_TITLE);
        // A missing or empty title falls back to a fixed default. The message and button have no
        // fallback, so a missing extra leaves that text empty.
        if(title == null || title.isEmpty())
            title = "공지사항";
        String message = intent.getStringExtra(POPUP_NOTICE_MESSAGE);
        String button = intent.getStringExtra(POPUP_NOTICE_BUTTON);

        // FLAG_SHOW_WHEN_LOCKED lets the notice appear above the lock screen, and
        // FLAG_DISMISS_KEYGUARD asks to dismiss a non-secure keyguard.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // True picks popup_notice_long, and an absent or false extra picks popup_notice. Both
        // layouts must define the three ids that initView looks up.
        if (intent.getBooleanExtra(POPUP_NOTICE_SIZE, false))
            setContentView(R.layout.popup_notice_long);
        else
            setContentView(R.layout.popup_notice);

        // Views can only be found once a layout is set, and the texts can only be applied after
        // initView has filled the fields.
        initView();
        setBtnClickListener();
        textPopupTitle.setText(title);
        textPopupMessage.setText(message);
        btnNoticeConfirm.setText(button);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * 뷰 초기화
     */
    private void initView() {
        textPopupTitle = (TextView) findViewById(R.id.textNoticeTitle);
        textPopupMessage = (TextView) findViewById(R.id.textNoticeMessage);
        btnNoticeConfirm = (Button) findViewById(R.id.btnNoticeConfirm);

        MApp.getMAppContext().setNormalFontToView(textPopupMessage, btnNoticeConfirm);
        MApp.getMAppContext().setBoldFontToView(textPopupTitle);
    }

    /**
     * 버튼 이벤트 처리
     */
    private void setBtnClickListener() {
        btnNoticeConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm closes with RESULT_OK and the fade-out set in finish.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // Back returns RESULT_OK just like the confirm button and consumes the key.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
