/*
 * Shows a two-choice dialog whose title, message and two button labels come from the launching
 * intent's extras, and hands the choice back to the caller as a boolean result. The first button
 * returns true and the second returns false, both with RESULT_OK. The back key returns
 * RESULT_CANCELED with no data. Views must be looked up before they are filled or wired, so
 * onCreate runs initView first.
 */
package com.h2m.together.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.manager.RecycleUtils;
import com.h2m.together.view.activity.BaseActivity;

public class PopupSelection extends BaseActivity {
    /**
     * Extra keys the caller fills with the title, message and the two button labels; an extra the
     * caller leaves out comes back as null.
     */
    public static final String POPUP_SELECTION_TITLE = "PopupTitle";
    public static final String POPUP_SELECTION_MESSAGE = "PopupMessage";
    public static final String POPUP_SELECTION_BUTTON1 = "PopupFirstButton";
    public static final String POPUP_SELECTION_BUTTON2 = "PopupSecondButton";
    /**
     * Key of the boolean placed in the result intent.
     */
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult";

    TextView textPopupTitle, textPopupMessage;
    Button btnPopupFirst, btnPopupSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_selection);

        Intent intent = getIntent();
        String strPopupTitle = intent.getStringExtra(POPUP_SELECTION_TITLE);
        String strPopupMessage = intent.getStringExtra(POPUP_SELECTION_MESSAGE);
        String strFirstButton = intent.getStringExtra(POPUP_SELECTION_BUTTON1);
        String strSecondButton = intent.getStringExtra(POPUP_SELECTION_BUTTON2);

        // 레이아웃 설정
        initView();
        // Relies on initView having assigned the button fields, or setting their listeners would
        // throw a NullPointerException.
        setBtnClickListener();

        textPopupTitle.setText(strPopupTitle);
        textPopupMessage.setText(strPopupMessage);
        btnPopupFirst.setText(strFirstButton);
        btnPopupSecond.setText(strSecondButton);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        //백그라운드 이미지 해제
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so the fade-out replaces the default exit transition; 0
        // means no enter animation for the screen underneath.
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     *  레이아웃 설정
     */
    private void initView() {
        textPopupTitle = (TextView) findViewById(R.id.textPopupTitle);
        textPopupMessage = (TextView) findViewById(R.id.textPopupMessage);
        btnPopupFirst = (Button) findViewById(R.id.btnPopupFirst);
        btnPopupSecond = (Button) findViewById(R.id.btnPopupSecond);

        MApp.getMAppContext().setBoldFontToView(textPopupTitle);
        MApp.getMAppContext().setNormalFontToView(textPopupMessage, btnPopupFirst, btnPopupSecond);
    }

    private void setBtnClickListener() {
        btnPopupFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {// 첫번째 버튼 클릭

                Intent intent = new Intent();
                intent.putExtra(POPUP_SELECTION_RESULT, true);
                // The caller tells the buttons apart only by the boolean: true here, false for the
                // second button.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        btnPopupSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {// 두번째 버튼 클릭

                Intent intent = new Intent();
                intent.putExtra(POPUP_SELECTION_RESULT, false);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back press and returns RESULT_CANCELED without an intent, so the caller
        // receives no POPUP_SELECTION_RESULT at all.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {   // 하드웨어 백버튼 눌렀을 때
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
