/*
 * Runs the couple-invite popup. The user enters a partner nickname and a code, and local length
 * checks gate the request. coupleInvite then builds and sends the request with the stored user id
 * and a hashed session key. A success reply with complete flag 1 saves the couple id and the typed
 * nickname to preferences and closes with RESULT_OK. Other flags show a matching message and keep
 * the popup open. Close and back both return RESULT_CANCELED.
 */
package com.h2m.together.view.popup;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.manager.Definition;
import com.h2m.together.manager.RecycleUtils;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Request.CoupleInvite;
import com.h2m.together.model.Response.RCoupleInvite;
import com.h2m.together.network.RManager.RetrofitManager;
import com.h2m.together.view.activity.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 팝업 : 초대하기
 */

public class PopupCoupleInvite extends BaseActivity {
    Button btnRegisterCouple;
    Button btnClose;

    TextView textCoupleTitle;
    TextView textCoupleNameLabel;
    TextView textCoupleCodeLabel;
    TextView textCoupleGuide;
    EditText editCoupleNickname;
    EditText editCoupleCode;

    /**
     * The latest enqueued invite call; each press that passes validation replaces it.
     */
    Call<RCoupleInvite> setCoupleInvite;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.popup_couple_invite);

        initView();
        setBtnClickListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy(), handing the window view tree to RecycleUtils. System.gc()
        // only requests a collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        // Only the fade-out transition is set here; the soft keyboard is not hidden on close.
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * 뷰 초기화
     */
    private void initView() {
        btnRegisterCouple = (Button) findViewById(R.id.btnRegisterCouple);
        btnClose = (Button) findViewById(R.id.btnClose);
        textCoupleTitle = (TextView) findViewById(R.id.textCoupleTitle);
        textCoupleNameLabel = (TextView) findViewById(R.id.textCoupleNameLabel);
        textCoupleCodeLabel = (TextView) findViewById(R.id.textCoupleCodeLabel);
        textCoupleGuide = (TextView) findViewById(R.id.textCoupleGuide);
        editCoupleNickname = (EditText) findViewById(R.id.editCoupleNickname);
        editCoupleCode = (EditText) findViewById(R.id.editCoupleCode);

        MApp.getMAppContext().setNormalFontToView(textCoupleNameLabel, textCoupleCodeLabel, textCoupleGuide, editCoupleNickname, editCoupleCode, btnRegisterCouple);
        MApp.getMAppContext().setBoldFontToView(textCoupleTitle);
    }

    /**
     * 버튼 이벤트 처리
     */
    private void setBtnClickListener() {
        btnRegisterCouple.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name is taken untrimmed, so leading and trailing spaces count toward its
                // length.
                String coupleName = editCoupleNickname.getText().toString();

                // Accepts 1 to 20 characters. For example, "abc" passes, while an empty field or a
                // 21-character name shows the hint and stops before any request.
                if(coupleName.length() == 0 || coupleName.length() > 20) {
                    Toast.makeText(PopupCoupleInvite.this, getString(R.string.sidemenu_couple_nickname_hint), Toast.LENGTH_LONG).show();
                    return;
                }

                // Only the length is checked, and it must be exactly 4. "1234" passes, while "12"
                // or "12345" shows the warning and stops.
                if(editCoupleCode.getText().toString().length() != 4) {
                    Toast.makeText(PopupCoupleInvite.this, getString(R.string.sidemenu_couple_code_warning), Toast.LENGTH_LONG).show();
                    return;
                }

                // Both fields are read again inside coupleInvite() on the same thread, so the
                // values sent are the ones just checked.
                coupleInvite(); //요청
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close reports RESULT_CANCELED without contacting the server.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like Close and returns true to consume the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 커플 초대 요청
     * coupleInvite(request) -> inviteCoupleNext() or inviteCoupleErr()
     */
    public void coupleInvite(){
        // A missing user id goes out as -1 and a missing access key as an empty string; nothing
        // here stops the request.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);
        String random_key = UtilManager.getInstance().createSecretKey();
        String session_key = MApp.getMAppContext().getDataManager().getPrefString("access_key","") + random_key;
        CoupleInvite param = new CoupleInvite();
        param.user_id = user_id;
        param.random_key = random_key;
        // The session key sent is the MD5 of the stored access key followed by this request's
        // random key, which is sent as well.
        param.session_key = UtilManager.getInstance().makeMD5(session_key);
        param.couple_nickname = editCoupleNickname.getText().toString();
        param.couple_code = editCoupleCode.getText().toString();

        coupleInvite(param);
    }

    public void coupleInvite(CoupleInvite request) {
        // Result code 0 passes the response to inviteCoupleNext. Any other code, an HTTP error or
        // a network failure goes to inviteCoupleErr, which shows why and leaves the popup open.
        setCoupleInvite = RetrofitManager.getInstance().inviteCouple(request);
        setCoupleInvite.enqueue(new Callback<RCoupleInvite>(){
            @Override
            public void onResponse(Call<RCoupleInvite> call, Response<RCoupleInvite> response) {
                if(response.isSuccessful()) {
                    RCoupleInvite res = response.body();
                    if(res.getResult().code == Definition.ERR_SUCCESS)
                        inviteCoupleNext(res);
                    else
                        inviteCoupleErr(1, res.getResult().msg);
                }else {
                    inviteCoupleErr(0,null);
                }
            }
            @Override
            public void onFailure(Call<RCoupleInvite> call, Throwable t) {
                inviteCoupleErr(0,null);
            }
        });
    }

    /**
     * 커플 초대 결과 처리
     * 초대 완료 시 setResult(RESULT_OK); -> finish();
     */
    public void inviteCoupleNext(RCoupleInvite param){
        // Only flag 1 closes the popup. Flags 2, 4, 5 and 6 each show their own message, and any
        // other value, including 3, shows the general failure text.
        if(param.getParam().getComplete_flag() == 1) {
            // The couple id comes from the server, but the stored name is read from the field,
            // which still holds the checked value unless it was edited while the request was
            // pending.
            MApp.getMAppContext().getDataManager().setPrefInteger("couple_id", param.getParam().getCouple_id());
            MApp.getMAppContext().getDataManager().setPrefString("couple_name", editCoupleNickname.getText().toString());
            Toast.makeText(PopupCoupleInvite.this, getString(R.string.sidemenu_invite_complete), Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
        }
        else if(param.getParam().getComplete_flag() == 2) {
            Toast.makeText(PopupCoupleInvite.this, getString(R.string.sidemenu_invite_failed2), Toast.LENGTH_LONG).show();
        }
        else if(param.getParam().getComplete_flag() == 4) {
            Toast.makeText(PopupCoupleInvite.this, getString(R.string.sidemenu_invite_failed4), Toast.LENGTH_LONG).show();
        }
        else if(param.getParam().getComplete_flag() == 5) {
            Toast.makeText(PopupCoupleInvite.this, getString(R.string.sidemenu_invite_failed5), Toast.LENGTH_LONG).show();
        }
        else if(param.getParam().getComplete_flag() == 6) {
            Toast.makeText(PopupCoupleInvite.this, getString(R.string.sidemenu_invite_failed6), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(PopupCoupleInvite.this, getString(R.string.sidemenu_invite_failed), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 커플 초대 실패
     */
    public void inviteCoupleErr(int code, String msg){
        // Code 1 carries the server's message; 0 is an HTTP error or a network failure.
        Toast.makeText(PopupCoupleInvite.this, code == 1 ? msg : getString(R.string.err_network_access), Toast.LENGTH_LONG).show();
    }
}
