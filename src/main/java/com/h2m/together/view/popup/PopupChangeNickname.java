/*
 * Runs a nickname-change popup. A confirm press sends the typed name, the stored user id and a
 * hashed session key through Retrofit. The response decides whether the popup stores the new name
 * and closes with RESULT_OK, or stays open with a message. Cancel and back both finish with
 * RESULT_CANCELED. The finish override hides the soft keyboard and sets a fade-out, so each close
 * path here gets both.
 */
package com.h2m.together.view.popup;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.manager.Definition;
import com.h2m.together.manager.RecycleUtils;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Request.ChangeNickname;
import com.h2m.together.model.Response.RChangeNickname;
import com.h2m.together.network.RManager.RetrofitManager;
import com.h2m.together.view.activity.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopupChangeNickname extends BaseActivity {
    TextView textNicknameTitle;
    EditText editNickname;
    Button btnPopupFirst;
    Button btnPopupSecond;

    /**
     * Holds the most recently enqueued request; each valid confirm press replaces it with a new
     * call.
     */
    Call<RChangeNickname> changeNicknameCall;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.popup_change_nickname);

        initView();
        setBtnClickListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy(), handing the whole window view tree to RecycleUtils.
        // System.gc() only requests a collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() and uses editNickname's window token, so the keyboard is
        // dismissed whichever button or key closed the popup.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editNickname.getWindowToken(), 0);
        // An enter animation of 0 means none; only the closing popup fades out.
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * 뷰 초기화
     */
    private void initView() {
        textNicknameTitle = (TextView)findViewById(R.id.textNicknameTitle);
        editNickname = (EditText) findViewById(R.id.editNickname);
        btnPopupFirst = (Button) findViewById(R.id.btnPopupFirst);
        btnPopupSecond = (Button) findViewById(R.id.btnPopupSecond);

        MApp.getMAppContext().setBoldFontToView(textNicknameTitle);
        MApp.getMAppContext().setNormalFontToView(editNickname, btnPopupFirst, btnPopupSecond);
    }

    /**
     * 버튼 이벤트 처리
     */
    private void setBtnClickListener() {
        btnPopupFirst.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel reports RESULT_CANCELED to the caller without contacting the server.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnPopupSecond.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an empty field is rejected here. Whitespace-only or long names are sent
                // exactly as typed.
                if(editNickname.getText().toString().length() <= 0) {
                    Toast.makeText(PopupChangeNickname.this, getString(R.string.register_err_nickname_length), Toast.LENGTH_LONG).show();
                }
                else {
                    changeNickname(editNickname.getText().toString());
                }
            }
        });

        editNickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done only hides the keyboard. Both branches return false, so the editor's
                // default action handling still runs and the name is not submitted from the
                // keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager immhide = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    immhide.hideSoftInputFromWindow(editNickname.getWindowToken(), 0);
                    return false;
                }
                else
                    return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like Cancel and returns true to consume the key, so the default back
        // handling does not also run.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 닉네임 변경 요청
    public void changeNickname(String new_nickname) {
        // A missing user id is sent as -1 and a missing access key as an empty string; the request
        // is still built and sent.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);
        // A new random key is made for each request. It is sent alongside the session key, which
        // is the MD5 of the stored access key followed by this random key.
        String random_key = UtilManager.getInstance().createSecretKey();
        String session_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;
        ChangeNickname param = new ChangeNickname();
        param.user_id = user_id;
        param.random_key = random_key;
        param.session_key = UtilManager.getInstance().makeMD5(session_key);
        param.new_nickname = new_nickname;

        changeNickname(param);
    }

    /**
     * The request is asynchronous, and the callback runs later. A 2xx response whose result code
     * equals Definition.ERR_SUCCESS goes to changeNicknameNext. A different result code, a non-2xx
     * status or a network failure goes to changeNicknameErr.
     */
    public void changeNickname(ChangeNickname request) {
        changeNicknameCall = RetrofitManager.getInstance().changeNickname(request);
        changeNicknameCall.enqueue(new Callback<RChangeNickname>(){
            @Override
            public void onResponse(Call<RChangeNickname> call, Response<RChangeNickname> response) {
                if(response.isSuccessful()) {
                    RChangeNickname res = response.body();
                    if(res.getResult().code == Definition.ERR_SUCCESS)
                        changeNicknameNext(res);
                    else
                        changeNicknameErr(1, res.getResult().msg);
                }else {
                    changeNicknameErr(0,null);
                }
            }
            @Override
            public void onFailure(Call<RChangeNickname> call, Throwable t) {
                changeNicknameErr(0,null);
            }
        });
    }

    // 닉네임 변경 결과 처리
    public void changeNicknameNext(RChangeNickname param) {
        // On flag 1 it stores the nickname the server returns, not the typed one, and closes with
        // RESULT_OK. Flag 2 and any other value each show their own message, clear the field and
        // keep the popup open for another try.
        if(param.getParam().getComplete_flag() == 1) {
            Toast.makeText(this, getString(R.string.setting_nickname_complete), Toast.LENGTH_SHORT).show();
            MApp.getMAppContext().getDataManager().setPrefString("nickname", param.getParam().getChanged_nickname());
            setResult(RESULT_OK);
            finish();
        }
        else if(param.getParam().getComplete_flag() == 2){
            Toast.makeText(this, getString(R.string.setting_nickname_not_changed), Toast.LENGTH_SHORT).show();
            editNickname.setText("");
        }
        else {
            Toast.makeText(this, getString(R.string.setting_nickname_failed), Toast.LENGTH_SHORT).show();
            editNickname.setText("");
        }
    }

    // 닉네임 변경 에러
    public void changeNicknameErr(int code, String msg) {
        // Shows one long failure toast for each error path and leaves the popup open, so the user
        // can press confirm again.
        Toast.makeText(this, getString(R.string.setting_nickname_failed), Toast.LENGTH_LONG).show();
    }
}
