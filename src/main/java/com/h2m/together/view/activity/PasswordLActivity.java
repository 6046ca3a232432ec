/*
 * Shows a four-digit PIN pad that opens MainActivity when the entry matches the saved password.
 * Each digit button appends to the password field and reveals one of four check indicators. The
 * delete button trims the last digit and hides the matching indicator. When the fourth digit
 * arrives, resultPassword compares the entry with the "password" preference and either moves on or
 * clears the entry. The on/off button toggles the "password_enable" preference, and
 * onActivityResult can store the current entry as the new password once a selection popup confirms
 * it; onCreate hides both the back and on/off buttons.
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

public class PasswordLActivity extends BaseActivity {

    TextView textTitle, textLockGuide;

    RelativeLayout  layoutTopbar;
    Button btnOnOff, btnBack;

    /**
     * Check indicator N is shown exactly while password holds at least N digits, so the digit and
     * delete handlers must keep the two in step.
     */
    Button btnLockNum1, btnLockNum2, btnLockNum3, btnLockNum4, btnLockNum5, btnLockNum6, btnLockNum7, btnLockNum8, btnLockNum9, btnLockNum0;
    Button btnLockCheck1, btnLockCheck2, btnLockCheck3, btnLockCheck4, btnLockDelete;
    /**
     * Digits typed so far, kept as characters in typing order; it grows by one per tap and is
     * emptied after a wrong entry or a rejected popup.
     */
    String password = "";

    /**
     * Starts false on every creation and is not loaded from preferences, so the first on/off tap
     * always takes the enabling branch.
     */
    boolean passwordEnable = false;
    /**
     * Loaded in onCreate and replaced only when the popup confirms a new password; the on/off
     * handler reads it for its length check and its toast.
     */
    String selected_password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        // initView must run before setBtnClickListener and before the visibility calls below,
        // because both use the fields it fills; in the other order they would throw
        // NullPointerException.
        initView();
        setBtnClickListener();

        // An empty default means a missing password reads as length 0, which the on/off handler
        // rejects as too short.
        selected_password = MApp.getMAppContext().getDataManager().getPrefString("password", "");

        btnBack.setVisibility(View.GONE);
        btnOnOff.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy, handing the window's root view to
        // RecycleUtils.recursiveRecycle, then asks the runtime for a garbage collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing transition uses no enter animation and fades
        // this screen out.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView(){

        textTitle = findViewById(R.id.textTitle);
        textLockGuide = findViewById(R.id.textLockGuide);
        layoutTopbar = findViewById(R.id.layoutTopbar);

        btnOnOff = findViewById(R.id.btnOnOff);
        btnBack = findViewById(R.id.btnBack);

        btnLockCheck1 = findViewById(R.id.btnLockCheck1);
        btnLockCheck2 = findViewById(R.id.btnLockCheck2);
        btnLockCheck3 = findViewById(R.id.btnLockCheck3);
        btnLockCheck4 = findViewById(R.id.btnLockCheck4);

        btnLockNum1 = findViewById(R.id.btnLockNum1);
        btnLockNum2 = findViewById(R.id.btnLockNum2);
        btnLockNum3 = findViewById(R.id.btnLockNum3);
        btnLockNum4 = findViewById(R.id.btnLockNum4);
        btnLockNum5 = findViewById(R.id.btnLockNum5);
        btnLockNum6 = findViewById(R.id.btnLockNum6);
        btnLockNum7 = findViewById(R.id.btnLockNum7);
        btnLockNum8 = findViewById(R.id.btnLockNum8);
        btnLockNum9 = findViewById(R.id.btnLockNum9);
        btnLockNum0 = findViewById(R.id.btnLockNum0);
        btnLockDelete = findViewById(R.id.btnLockDelete);

        // Applies the app's normal font to the guide, the title and the keypad keys; the check
        // indicators are not passed and keep their own styling.
        MApp.getMAppContext().setNormalFontToView(textLockGuide, textTitle, btnLockNum1, btnLockNum2, btnLockNum3, btnLockNum4, btnLockNum5, btnLockNum6, btnLockNum7, btnLockNum8, btnLockNum9, btnLockNum0, btnLockDelete);
    }

    private void setBtnClickListener(){

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() here also runs the fade-out override above.
                finish();
            }
        });

        btnOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 패스워드 사용 여부 전환
                if (passwordEnable){
                    // Disabling branch: it needs no stored password and always succeeds, saving
                    // false and relabelling the button.
                    Toast.makeText(PasswordLActivity.this, R.string.password_off, Toast.LENGTH_SHORT).show();

                    passwordEnable = false;

                    // Persisted under "password_enable"; nothing in this class reads that key
                    // back.
                    MApp.getMAppContext().getDataManager().setPrefBoolean("password_enable", passwordEnable);

                    btnOnOff.setText(R.string.off);
                }else{
                    // Enabling needs a saved password of at least four characters; with nothing
                    // saved, selected_password is "" (length 0), so only the guide toast appears
                    // and nothing changes.
                    if (selected_password.length() < 4){
                        Toast.makeText(PasswordLActivity.this, R.string.password_guide2, Toast.LENGTH_SHORT).show();
                    }else{
                        // The toast text is the on message followed by the saved password itself.
                        String toast_format = getString(R.string.password_on) + selected_password;
                        Toast.makeText(PasswordLActivity.this, toast_format, Toast.LENGTH_SHORT).show();

                        passwordEnable = true;

                        MApp.getMAppContext().getDataManager().setPrefBoolean("password_enable", passwordEnable);

                        btnOnOff.setText(R.string.on);
                    }
                }
            }
        });

        // Appends the digit, then shows the check whose index equals the new length; at length 4
        // it calls resultPassword. Typing 1, 2, 3, 4 shows checks one to four and then compares
        // "1234". A length above 4 matches no branch, so no check changes.
        btnLockNum1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password += "1";

                if (password.length() == 1){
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

        // Same steps as the digit 1 handler, with "2" appended; the other digit handlers below
        // follow the same pattern with their own digit.
        btnLockNum2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password += "2";

                if (password.length() == 1){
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
                password += "3";

                if (password.length() == 1){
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
                password += "4";

                if (password.length() == 1){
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
                password += "5";

                if (password.length() == 1){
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
                password += "6";

                if (password.length() == 1){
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
                password += "7";

                if (password.length() == 1){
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
                password += "8";

                if (password.length() == 1){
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
                password += "9";

                if (password.length() == 1){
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

                // The digit is kept as a character, so leading zeros count: "0123" and "123" are
                // different entries.
                password += "0";

                if (password.length() == 1){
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

        btnLockDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without this guard, an empty entry would call substring(0, -1), which throws
                // StringIndexOutOfBoundsException.
                if (password.length() > 0) {
                    password = password.substring(0, password.length() - 1);
                }

                // Hides the check one past the new length. Deleting from "123" leaves "12" (length
                // 2), which hides check three. On an empty entry it hides check one again, which
                // has no effect.
                if (password.length() == 0){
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
     * Starts MainActivity with a fade-in, then finishes this activity so that pressing back from
     * the main screen does not return to the lock pad.
     */
    public void moveToMainActivity(){

        Intent intent = new Intent(PasswordLActivity.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, 0);

        finish();
    }

    private void resultPassword(){

        // Re-reads the preference on every attempt. When nothing is saved it falls back to a
        // built-in default, unlike the empty default used for selected_password in onCreate.
        String correct_password = MApp.getMAppContext().getDataManager().getPrefString("password", "6837");

        // contentEquals matches the exact character sequence, so the order of the digits and any
        // leading zeros both matter.
        if (correct_password.contentEquals(password)) {
            moveToMainActivity();
        } else {

            Toast.makeText(getApplicationContext(), R.string.password_failed, Toast.LENGTH_SHORT).show();

            // Clearing the entry lets the next digit start again at length 1 and show check one.
            password = "";

            btnLockCheck1.setVisibility(View.GONE);
            btnLockCheck2.setVisibility(View.GONE);
            btnLockCheck3.setVisibility(View.GONE);
            btnLockCheck4.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed popups are ignored, and data is read only after this check.
        if (resultCode != RESULT_OK) {
            return;
        }
        
        if (requestCode == Definition.REQ_POPUP_SELECTION) {

            // A missing extra counts as confirmation, because the default is true.
            Boolean result = data.getBooleanExtra("PopupSelectResult", true);

            if (result){

                // Saves whatever digits are in password at this moment, with no length check here.
                MApp.getMAppContext().getDataManager().setPrefString("password", password);
                selected_password = password;

                Toast.makeText(getApplicationContext(), R.string.password_complete, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.password_retry, Toast.LENGTH_SHORT).show();

                password = "";

                // Resets every indicator to match the emptied entry, the same as after a wrong
                // guess.
                btnLockCheck1.setVisibility(View.GONE);
                btnLockCheck2.setVisibility(View.GONE);
                btnLockCheck3.setVisibility(View.GONE);
                btnLockCheck4.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Packs the title, message and two button labels into the extras of a PopupSelection screen.
     * request_code comes back in onActivityResult, where only Definition.REQ_POPUP_SELECTION is
     * handled. CLEAR_TOP with SINGLE_TOP reuses a popup that is already on top of the stack
     * instead of stacking another copy.
     */
    public void moveToPopupActivity(String title, String message, String first, String second, int request_code){

        Intent intent = new Intent(PasswordLActivity.this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", first);
        intent.putExtra("PopupSecondButton", second);

        startActivityForResult(intent, request_code);
        overridePendingTransition(R.anim.fade_in, 0);
    }
}
