/*
 * Lets the user type a four-digit PIN on an on-screen keypad, confirm it in a PopupSelection
 * activity, save it to preferences, and turn PIN protection on or off. onCreate loads the views,
 * attaches the listeners, and reads the stored "password" and "password_enable" preferences. Each
 * digit press appends to the in-progress password field and reveals the matching check indicator.
 * The fourth digit opens the confirmation popup through resultPassword and moveToPopupActivity,
 * and onActivityResult then saves the entry or clears it. The on/off button can enable protection
 * only once a stored password of at least four characters exists.
 */
package com.h2m.together.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.manager.Definition;
import com.h2m.together.manager.RecycleUtils;
import com.h2m.together.view.popup.PopupSelection;

public class PasswordActivity extends BaseActivity {

    RelativeLayout layoutTopbar;

    TextView textLockGuide, textTitle;
    Button btnOnOff, btnBack;
    /**
     * The four check buttons are entry indicators: check n is shown once the nth digit has been
     * typed and hidden when that digit is deleted.
     */
    Button btnLockCheck1;
    Button btnLockCheck2;
    Button btnLockCheck3;
    Button btnLockCheck4;
    Button btnLockNum9;
    Button btnLockNum8;
    Button btnLockNum7;
    Button btnLockNum6;
    Button btnLockNum5;
    Button btnLockNum4;
    Button btnLockNum3;
    Button btnLockNum2;
    Button btnLockNum1;
    Button btnLockNum0;
    Button btnLockDelete;

    /**
     * Digits typed so far in the current entry. The digit handlers append to it, the delete
     * handler trims it, and a rejected confirmation clears it.
     */
    String password ="";
    /**
     * Mirrors the "password_enable" preference. Each change made by the on/off button is written
     * straight back to that preference.
     */
    boolean passwordEnable = false;
    /**
     * Last confirmed password, read from the "password" preference. It is replaced when a new
     * entry is confirmed, so the on/off button's length check sees the new value without reloading
     * preferences.
     */
    String selected_password ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById returns views only from the
        // inflated content.
        setContentView(R.layout.activity_password);

        // initView has to run before setBtnClickListener, which attaches listeners to the fields
        // it fills; in the other order those fields would still be null.
        initView();
        setBtnClickListener();

        // An empty default means no saved password. Its length 0 then makes the on/off button
        // refuse to enable protection.
        selected_password = MApp.getMAppContext().getDataManager().getPrefString("password", "");
        passwordEnable = MApp.getMAppContext().getDataManager().getPrefBoolean("password_enable", false);

        // Sets the button label from the stored flag so the screen opens showing the current
        // state.
        if(passwordEnable == true){
            btnOnOff.setText(R.string.on);
        }else{
            btnOnOff.setText(R.string.off);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy on the whole window view tree, then requests a garbage
        // collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing transition becomes a fade-out with no enter
        // animation for the screen underneath.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        textTitle = (TextView) findViewById(R.id.textTitle);
        textLockGuide = (TextView) findViewById(R.id.textLockGuide);
        layoutTopbar = (RelativeLayout) findViewById(R.id.layoutTopbar);
        btnOnOff= (Button) findViewById(R.id.btnOnOff);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnLockCheck1 = (Button) findViewById(R.id.btnLockCheck1);
        btnLockCheck2 = (Button) findViewById(R.id.btnLockCheck2);
        btnLockCheck3 = (Button) findViewById(R.id.btnLockCheck3);
        btnLockCheck4 = (Button) findViewById(R.id.btnLockCheck4);
        btnLockNum1 = (Button) findViewById(R.id.btnLockNum1);
        btnLockNum2 = (Button) findViewById(R.id.btnLockNum2);
        btnLockNum3 = (Button) findViewById(R.id.btnLockNum3);
        btnLockNum4 = (Button) findViewById(R.id.btnLockNum4);
        btnLockNum5 = (Button) findViewById(R.id.btnLockNum5);
        btnLockNum6 = (Button) findViewById(R.id.btnLockNum6);
        btnLockNum7 = (Button) findViewById(R.id.btnLockNum7);
        btnLockNum8 = (Button) findViewById(R.id.btnLockNum8);
        btnLockNum9 = (Button) findViewById(R.id.btnLockNum9);
        btnLockNum0 = (Button) findViewById(R.id.btnLockNum0);
        btnLockDelete = (Button) findViewById(R.id.btnLockDelete);

        // The normal font is applied to the texts and keypad buttons only; btnOnOff, btnBack and
        // the check indicators keep their layout font.
        MApp.getMAppContext().setNormalFontToView(textLockGuide, textTitle, btnLockNum1, btnLockNum2, btnLockNum3, btnLockNum4, btnLockNum5, btnLockNum6, btnLockNum7, btnLockNum8, btnLockNum9, btnLockNum0, btnLockDelete);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordActivity.this.finish();
            }
        });
        btnOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling only clears the flag and leaves the stored password in place, so
                // enabling again later needs no new entry.
                if(passwordEnable == true){
                    Toast.makeText(PasswordActivity.this, R.string.password_off,Toast.LENGTH_SHORT).show();
                    passwordEnable = false;
                    MApp.getMAppContext().getDataManager().setPrefBoolean("password_enable", passwordEnable);
                    btnOnOff.setText(R.string.off);
                }else{
                    // Enabling requires a saved password of at least four characters. With nothing
                    // saved, the length is 0, a guide toast is shown, and the flag stays false.
                    if(selected_password.length() < 4){
                        Toast.makeText(PasswordActivity.this, R.string.password_guide2,Toast.LENGTH_SHORT).show();
                    }else{
                        // The confirmation toast shows the enabled PIN appended to the "on"
                        // message.
                        String message = getString(R.string.password_on) + selected_password;
                        Toast.makeText(PasswordActivity.this, message,Toast.LENGTH_SHORT).show();
                        passwordEnable = true;
                        MApp.getMAppContext().getDataManager().setPrefBoolean("password_enable", passwordEnable);
                        btnOnOff.setText(R.string.on);
                    }
                }
            }
        });
        // Every digit handler has this same shape and differs only in the digit appended. Pressing
        // 1, 2, 3, 4 gives lengths 1 to 4, revealing check1 through check4, and the fourth press
        // calls resultPassword with "1234". The branches cover lengths 1 to 4 only, so a press at
        // any other length shows no indicator and opens no popup.
        btnLockNum1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = password + "1";
                if(password.length() == 1){
                    btnLockCheck1.setVisibility(View.VISIBLE);
                }else if(password.length() == 2){
                    btnLockCheck2.setVisibility(View.VISIBLE);
                }else if(password.length() == 3){
                    btnLockCheck3.setVisibility(View.VISIBLE);
                }else if(password.length() == 4){
                    btnLockCheck4.setVisibility(View.VISIBLE);
                    resultPassword();
                }
            }
        });

        btnLockNum2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = password + "2";
                if(password.length() == 1){
                    btnLockCheck1.setVisibility(View.VISIBLE);
                }else if(password.length() == 2){
                    btnLockCheck2.setVisibility(View.VISIBLE);
                }else if(password.length() == 3){
                    btnLockCheck3.setVisibility(View.VISIBLE);
                }else if(password.length() == 4){
                    btnLockCheck4.setVisibility(View.VISIBLE);
                    resultPassword();
                }
            }
        });

        btnLockNum3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = password + "3";
                if(password.length() == 1){
                    btnLockCheck1.setVisibility(View.VISIBLE);
                }else if(password.length() == 2){
                    btnLockCheck2.setVisibility(View.VISIBLE);
                }else if(password.length() == 3){
                    btnLockCheck3.setVisibility(View.VISIBLE);
                }else if(password.length() == 4){
                    btnLockCheck4.setVisibility(View.VISIBLE);
                    resultPassword();
                }
            }
        });

        btnLockNum4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = password + "4";
                if(password.length() == 1){
                    btnLockCheck1.setVisibility(View.VISIBLE);
                }else if(password.length() == 2){
                    btnLockCheck2.setVisibility(View.VISIBLE);
                }else if(password.length() == 3){
                    btnLockCheck3.setVisibility(View.VISIBLE);
                }else if(password.length() == 4){
                    btnLockCheck4.setVisibility(View.VISIBLE);
                    resultPassword();
                }
            }
        });

        btnLockNum5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = password + "5";
                if(password.length() == 1){
                    btnLockCheck1.setVisibility(View.VISIBLE);
                }else if(password.length() == 2){
                    btnLockCheck2.setVisibility(View.VISIBLE);
                }else if(password.length() == 3){
                    btnLockCheck3.setVisibility(View.VISIBLE);
                }else if(password.length() == 4){
                    btnLockCheck4.setVisibility(View.VISIBLE);
                    resultPassword();
                }
            }
        });

        btnLockNum6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = password + "6";
                if(password.length() == 1){
                    btnLockCheck1.setVisibility(View.VISIBLE);
                }else if(password.length() == 2){
                    btnLockCheck2.setVisibility(View.VISIBLE);
                }else if(password.length() == 3){
                    btnLockCheck3.setVisibility(View.VISIBLE);
                }else if(password.length() == 4){
                    btnLockCheck4.setVisibility(View.VISIBLE);
                    resultPassword();
                }
            }
        });

        btnLockNum7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = password + "7";
                if(password.length() == 1){
                    btnLockCheck1.setVisibility(View.VISIBLE);
                }else if(password.length() == 2){
                    btnLockCheck2.setVisibility(View.VISIBLE);
                }else if(password.length() == 3){
                    btnLockCheck3.setVisibility(View.VISIBLE);
                }else if(password.length() == 4){
                    btnLockCheck4.setVisibility(View.VISIBLE);
                    resultPassword();
                }
            }
        });

        btnLockNum8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = password + "8";
                if(password.length() == 1){
                    btnLockCheck1.setVisibility(View.VISIBLE);
                }else if(password.length() == 2){
                    btnLockCheck2.setVisibility(View.VISIBLE);
                }else if(password.length() == 3){
                    btnLockCheck3.setVisibility(View.VISIBLE);
                }else if(password.length() == 4){
                    btnLockCheck4.setVisibility(View.VISIBLE);
                    resultPassword();
                }
            }
        });

        btnLockNum9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = password + "9";
                if(password.length() == 1){
                    btnLockCheck1.setVisibility(View.VISIBLE);
                }else if(password.length() == 2){
                    btnLockCheck2.setVisibility(View.VISIBLE);
                }else if(password.length() == 3){
                    btnLockCheck3.setVisibility(View.VISIBLE);
                }else if(password.length() == 4){
                    btnLockCheck4.setVisibility(View.VISIBLE);
                    resultPassword();
                }
            }
        });

        btnLockNum0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = password + "0";
                if(password.length() == 1){
                    btnLockCheck1.setVisibility(View.VISIBLE);
                }else if(password.length() == 2){
                    btnLockCheck2.setVisibility(View.VISIBLE);
                }else if(password.length() == 3){
                    btnLockCheck3.setVisibility(View.VISIBLE);
                }else if(password.length() == 4){
                    btnLockCheck4.setVisibility(View.VISIBLE);
                    resultPassword();
                }
            }
        });

        // Deletes the last digit if there is one, then hides the indicator for the position just
        // vacated. For example, going from "123" to "12" gives length 2 and hides check3. When the
        // entry is already empty, password stays "" and check1 is set to GONE again.
        btnLockDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(password.length() > 0){
                    password = password.substring(0, password.length()-1);
                }
                if(password.length() == 0){
                    btnLockCheck1.setVisibility(View.GONE);
                }else if(password.length() == 1){
                    btnLockCheck2.setVisibility(View.GONE);
                }else if(password.length() == 2){
                    btnLockCheck3.setVisibility(View.GONE);
                }else if(password.length() == 3){
                    btnLockCheck4.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds the confirmation text with the entered digits placed between two guide strings. It
     * offers ok/no buttons and tags the request with REQ_POPUP_SELECTION so onActivityResult can
     * recognise the reply.
     */
    private void resultPassword(){
        String title = getString(R.string.password_confirm);
        String message = getString(R.string.password_confirm_guide1) + password + getString(R.string.password_confirm_guide2);
        moveToPopupActivity(title, message, getString(R.string.ok), getString(R.string.no), Definition.REQ_POPUP_SELECTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a popup closed without a choice, leaves both
        // the entry and the indicators untouched.
        if (resultCode != RESULT_OK)
            return;

        // Only the confirmation popup's request code is handled; other request codes fall through
        // with no effect.
        if (requestCode == Definition.REQ_POPUP_SELECTION) {
            // A missing "PopupSelectResult" extra defaults to true and is treated as confirmation.
            if (data.getBooleanExtra("PopupSelectResult", true))
            {
                // Saves the confirmed entry as the password without touching "password_enable", so
                // a newly saved PIN does not switch protection on by itself.
                MApp.getMAppContext().getDataManager().setPrefString("password", password);
                selected_password = password;
                Toast.makeText(getApplicationContext(), R.string.password_complete, Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(getApplicationContext(), R.string.password_retry, Toast.LENGTH_SHORT).show();
                // Clears the entry and hides all four indicators so the next attempt starts again
                // at position one.
                password = "";
                btnLockCheck1.setVisibility(View.GONE);
                btnLockCheck2.setVisibility(View.GONE);
                btnLockCheck3.setVisibility(View.GONE);
                btnLockCheck4.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens PopupSelection with the title, message and two button labels passed as extras. It
     * requests a result with the given code, and the reply arrives in onActivityResult.
     */
    public void moveToPopupActivity(String title, String msg, String btn1, String btn2, int requestCode) {
        Intent i = new Intent(this, PopupSelection.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing PopupSelection instance at the top of the
        // task receives this intent instead of a second popup being stacked.
        i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("PopupTitle", title);
        i.putExtra("PopupMessage", msg);
        i.putExtra("PopupFirstButton", btn1);
        i.putExtra("PopupSecondButton", btn2);
        startActivityForResult(i, requestCode);

        // Fades the popup in and gives this screen no exit animation, matching the fade-out used
        // in finish.
        overridePendingTransition(R.anim.fade_in, 0);
    }
}
