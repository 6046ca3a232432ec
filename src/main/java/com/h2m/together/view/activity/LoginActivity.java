/*
 * Runs the login screen, which leads from agreement checkboxes through Google sign-in and Firebase
 * authentication to a backend login check that decides where the user goes next. onCreate sets up
 * the views, the greeting built from saved preferences, the Google sign-in client, the Firebase
 * instance and a permission request, and it must run before any click handler uses
 * mGoogleSignInClient or mAuth. A login click with both agreement flags set either reuses the
 * current Firebase user or starts the Google picker, whose result comes back through
 * onActivityResult into firebaseAuthWithGoogle. Both paths end in checkLogin, which gets an ID
 * token and passes it to sendLoginCheck, and loginCheckNext then opens registration or the main
 * screen, or shows an error. The agreement booleans are shared by the checkbox handlers and the
 * login handler, and loginCheckCall is shared by sendLoginCheck and the cancel step in onDestroy.
 */
package com.h2m.together.view.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.manager.Definition;
import com.h2m.together.manager.RecycleUtils;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Request.LoginCheck;
import com.h2m.together.model.Response.RLoginCheck;
import com.h2m.together.network.RManager.RetrofitManager;
import com.h2m.together.view.popup.PopupNotice;
import com.h2m.together.view.popup.PopupSelection;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {
    public static final String TAG = "LoginActivity";
    /**
     * Request code for the Google sign-in intent; onActivityResult matches it against the
     * Definition request codes in one switch, so it must differ from them.
     */
    private static final int RC_SIGN_IN = 9001;

    Button btnLogin;
    TextView textAppName, textSubTitle, textServiceAgreement, textPrivateAgreement, textAllAgreement;
    Button btnAllAgreement, btnServiceAgreement, btnPrivateAgreement;
    Button btnServiceAgreementMore, btnPrivateAgreementMore;
    RelativeLayout layoutAllAgreement, layoutServiceAgreement;
    PermissionListener permissionlistener;
    /**
     * Checkbox state shared by the agreement handlers; login needs isServiceAgreement and
     * isPrivateAgreement to both be true, while isAllAgreement only drives the "all" toggle and
     * its icon.
     */
    boolean isAllAgreement = false;
    boolean isServiceAgreement = false;
    boolean isPrivateAgreement = false;

    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        initView();

        setBtnClickListener();

        // The greeting depends on login_state, which loginCheckNext sets to true after a
        // successful login, so only a returning user sees their saved names.
        if (!MApp.getMAppContext().getDataManager().getPrefBoolean("login_state", false)) {
            textSubTitle.setText(R.string.spash_sub_title_no_login);
        } else {
            String nick_name=MApp.getMAppContext().getDataManager().getPrefString("nickname", "");
            String couple_name=MApp.getMAppContext().getDataManager().getPrefString("couple_name", "");
            String message;
            // Example: nickname "A" and couple name "B" give "A" + with-text + "B" + subtitle; an
            // empty or missing couple name (default "") gives just "A" + subtitle.
            if (couple_name.length()>0)
                message=nick_name + getString(R.string.spash_sub_title_with) + couple_name + getString(R.string.spash_sub_title);
            else
                message=nick_name + getString(R.string.spash_sub_title);

            textSubTitle.setText(message);
        }

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .requestProfile()
                .build();

        // The client asks for an ID token for the web client id, and firebaseAuthWithGoogle later
        // turns that token into a Firebase credential.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();

        permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                // A denial runs the same check again with the same listener, so the prompt keeps
                // coming back until the permissions are granted.
                TedPermission.with(LoginActivity.this)
                        .setPermissionListener(permissionlistener)
                        .setRationaleMessage(getString(R.string.home_need_permission))
                        .setDeniedMessage(getString(R.string.home_permission_confirm))
                        .setPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.SET_WALLPAPER)
                        .check();
            }
        };

        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setRationaleMessage(getString(R.string.home_need_permission))
                .setDeniedMessage(getString(R.string.home_permission_confirm))
                .setPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.SET_WALLPAPER)
                .check();

        // In any locale other than Korean the service agreement is treated as already accepted and
        // its controls and the "all" controls are hidden, so login then needs only the private
        // agreement checkbox.
        if (!getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko")) {
            isServiceAgreement = true;

            textServiceAgreement.setVisibility(View.GONE);
            btnServiceAgreement.setVisibility(View.GONE);
            btnServiceAgreementMore.setVisibility(View.GONE);

            btnAllAgreement.setVisibility(View.GONE);
            textAllAgreement.setVisibility(View.GONE);
            layoutAllAgreement.setVisibility(View.GONE);
            layoutServiceAgreement.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish gets the fade-out animation, including the one moveToMainActivity calls and
        // the one after the exit popup confirms.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels any backend request still in flight before the views are recycled.
        setNetworkDistroy();

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());

        System.gc();
    }

    private void initView() {
        btnLogin = (Button) findViewById(R.id.btnLogin);
        textAppName = (TextView) findViewById(R.id.textAppName);
        textSubTitle = (TextView) findViewById(R.id.textSubTitle);
        textServiceAgreement = (TextView) findViewById(R.id.textServiceAgreement);
        textPrivateAgreement = (TextView) findViewById(R.id.textPrivateAgreement);
        textAllAgreement = (TextView) findViewById(R.id.textAllAgreement);
        btnAllAgreement = (Button) findViewById(R.id.btnAllAgreement);
        btnServiceAgreement = (Button) findViewById(R.id.btnServiceAgreement);
        btnServiceAgreementMore = (Button) findViewById(R.id.btnServiceAgreementMore);
        btnPrivateAgreement = (Button) findViewById(R.id.btnPrivateAgreement);
        btnPrivateAgreementMore = (Button) findViewById(R.id.btnPrivateAgreementMore);
        layoutAllAgreement = (RelativeLayout) findViewById(R.id.layoutAllAgreement);
        layoutServiceAgreement = (RelativeLayout) findViewById(R.id.layoutServiceAgreement);

        // 폰트 적용
        MApp.getMAppContext().setNormalFontToView(textAppName, textSubTitle, textServiceAgreement, textPrivateAgreement
                , btnServiceAgreementMore, btnPrivateAgreementMore);
        // Only the "all agreement" label gets the bold font; the other labels and the two detail
        // buttons get the normal one.
        MApp.getMAppContext().setBoldFontToView(textAllAgreement);
    }

    private void setBtnClickListener() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Either flag being false blocks login with a toast; in non-Korean locales
                // isServiceAgreement is already true from onCreate.
                if (!isServiceAgreement || !isPrivateAgreement) {
                    Toast.makeText(LoginActivity.this, getString(R.string.register_agreement_err), Toast.LENGTH_LONG).show();
                } else {
                    // 이미 로그인 되었는지 여부 체크
                    FirebaseUser currentUser = mAuth.getCurrentUser();
                    // A Firebase session kept from an earlier run skips the Google picker and goes
                    // straight to the token and backend check.
                    if (currentUser != null) {
                        UtilManager.ELog(TAG, "GOOGLE_LOGIN SUCCESS");
                        checkLogin(currentUser);
                    } else {
                        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                        // The result comes back in onActivityResult under RC_SIGN_IN.
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                    }
                }
            }
        });

        btnAllAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning "all" on sets both individual flags and icons to checked, and turning it
                // off clears both, whatever their previous state.
                isAllAgreement = !isAllAgreement;
                if (isAllAgreement) {
                    isServiceAgreement = true;
                    isPrivateAgreement = true;

                    btnAllAgreement.setBackgroundResource(R.drawable.register_agree_check);
                    btnServiceAgreement.setBackgroundResource(R.drawable.register_agree_check);
                    btnPrivateAgreement.setBackgroundResource(R.drawable.register_agree_check);
                } else {
                    isServiceAgreement = false;
                    isPrivateAgreement = false;

                    btnAllAgreement.setBackgroundResource(R.drawable.register_agree_uncheck);
                    btnServiceAgreement.setBackgroundResource(R.drawable.register_agree_uncheck);
                    btnPrivateAgreement.setBackgroundResource(R.drawable.register_agree_uncheck);
                }
            }
        });

        btnServiceAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking this box alone never sets isAllAgreement, even when the other box is
                // already checked; the next press on "all" then flips it to true and leaves both
                // boxes checked.
                isServiceAgreement = !isServiceAgreement;
                if (isServiceAgreement) {
                    btnServiceAgreement.setBackgroundResource(R.drawable.register_agree_check);
                } else {
                    btnServiceAgreement.setBackgroundResource(R.drawable.register_agree_uncheck);

                    // Unchecking either box also clears the "all" flag and icon, so "all" is never
                    // shown as checked while a box is empty.
                    if (isAllAgreement) {
                        isAllAgreement = false;

                        btnAllAgreement.setBackgroundResource(R.drawable.register_agree_uncheck);
                    }
                }
            }
        });

        btnPrivateAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPrivateAgreement = !isPrivateAgreement;
                if (isPrivateAgreement) {
                    btnPrivateAgreement.setBackgroundResource(R.drawable.register_agree_check);
                } else {
                    btnPrivateAgreement.setBackgroundResource(R.drawable.register_agree_uncheck);

                    if (isAllAgreement) {
                        isAllAgreement = false;

                        btnAllAgreement.setBackgroundResource(R.drawable.register_agree_uncheck);
                    }
                }
            }
        });

        btnServiceAgreementMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 0 matches no case in onActivityResult, so closing the notice has no
                // effect on this screen.
                moveToNoticeActivity(getString(R.string.register_agreement_service), getString(R.string.agreement_service)
                        , getString(R.string.close), true, 0);
            }
        });

        btnPrivateAgreementMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToNoticeActivity(getString(R.string.register_agreement_private), getString(R.string.agreement_private)
                        , getString(R.string.close), true, 0);
            }
        });
    }

    public void checkLogin(FirebaseUser currentUser) {
        // Passing true forces a fresh ID token instead of a cached one, so the backend always gets
        // a token that has not expired.
        currentUser.getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();
                            // Send token to the backend

                            LoginCheck loginCheck = new LoginCheck();
                            loginCheck.google_token = idToken;
                            loginCheck.unique_id = currentUser.getUid();
                            loginCheck.email = currentUser.getEmail();
                            // device_id is always sent as an empty string from this screen.
                            loginCheck.device_id = "";

                            // 프로필 사진이 없는 계정도 있다
                            MApp.getMAppContext().getDataManager().setPrefString("profile_url",
                                    currentUser.getPhotoUrl() != null ? currentUser.getPhotoUrl().toString() : "");

                            sendLoginCheck(loginCheck);
                        } else {
                            Toast.makeText(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Takes the Google account from the sign-in intent and exchanges its ID token for a Firebase
     * sign-in, then continues to checkLogin with the resulting user.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        UtilManager.ELog(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        // Only the Google ID token is used; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // Because the listener is registered with this activity, it is removed when the activity
        // stops and no callback runs after that.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            UtilManager.ELog(TAG, "GOOGLE_LOGIN SUCCESS");
                            FirebaseUser user = mAuth.getCurrentUser();

                            checkLogin(user);
                        } else {
                            // If sign in fails, display a message to the user.
                            UtilManager.ELog(TAG, "GOOGLE_LOGIN FAILED");
                            Toast.makeText(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    // 메인 엑티비트 시작
    public void startApp() {
        moveToMainActivity();
    }

    // 공지 팝업 열기
    public void moveToNoticeActivity(String title, String message, String closeButton, boolean size, int requestCode) {
        Intent intent = new Intent(this, PopupNotice.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing popup instance on top of the stack instead
        // of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupCloseButton", closeButton);
        intent.putExtra("PopupSize", size);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    // 메인 액티비티 열기
    public void moveToMainActivity() {
        // Starting the main screen and then finishing removes this screen from the back stack, so
        // Back from the main screen does not return to login.
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.fade_in, 0);
        finish();
    }

    // 회원가입 화면 열기
    public void moveToRegisterActivity(Class activityClass, int requestCode) {
        Intent intent = new Intent(this, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.start_enter, 0);
    }

    // 선택하러 가기 팝업 열기
    public void moveToPopupActivity(String title, String message, String firstButton, String secondButton, int requestCode) {
        // The popup returns its choice in the PopupSelectResult boolean extra, which
        // onActivityResult reads for REQ_POPUP_SELECTION.
        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", firstButton);
        intent.putExtra("PopupSecondButton", secondButton);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the event was a key down event and it was the BACK key...
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back does not close the screen directly; it opens a yes/no exit popup, and the
            // screen finishes only when onActivityResult gets a true selection.
            moveToPopupActivity(getString(R.string.exit_title), getString(R.string.exit_message),
                    getString(R.string.yes), getString(R.string.no), Definition.REQ_POPUP_SELECTION);

            // Returning true consumes the key, so the default Back handling that would finish the
            // activity never runs.
            return true;
        }
        // Still call onKeyDown() to deal with the MENU key or anything else.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // 정상 결과가 아니면 무시
        if(resultCode != RESULT_OK) {
            // Cancelled or failed results are dropped here, so a cancelled Google picker or a
            // closed popup shows no message and leaves the screen as it was.
            return;
        }

        switch(requestCode) {
            case Definition.REQ_REGISTER_ACTIVITY:  // 회원가입 정상 결과.
                startApp();
                break;

            case Definition.REQ_POPUP_SELECTION:
                // An OK result is assumed to carry an intent; a missing extra counts as false, so
                // the screen stays open.
                Boolean bResult = data.getBooleanExtra("PopupSelectResult", false);
                if (bResult) {
                    finish();
                }
                break;

            case RC_SIGN_IN:
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // Google Sign In was successful, authenticate with Firebase
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    // Only a successful account reaches Firebase; getResult throws ApiException
                    // for a failed sign-in, which is caught below.
                    firebaseAuthWithGoogle(account);
                } catch (ApiException e) {
                    e.printStackTrace();
                    // Google Sign In failed, update UI appropriately
                    Toast.makeText(this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //-------------------------------------------------------------------------------------------------
    // Network Function
    //-------------------------------------------------------------------------------------------------
    Call<RLoginCheck> loginCheckCall;

    // Network 객체 파괴
    public void setNetworkDistroy() {
        // Only the most recent call is held, so if sendLoginCheck ran twice only the second
        // request is cancelled here.
        if (loginCheckCall != null)
            loginCheckCall.cancel();
    }

    /**
     * Sends the login payload to the backend and sends each outcome to one of two handlers: a
     * success code goes to loginCheckNext, and anything else goes to loginCheckErr.
     */
    public void sendLoginCheck(LoginCheck loginCheck) {
        // The new call replaces any earlier one in loginCheckCall, which is what onDestroy
        // cancels.
        loginCheckCall = RetrofitManager.getInstance().checkLogin(loginCheck);

        Callback<RLoginCheck> loginCheckCallback = new Callback<RLoginCheck>() {
            @Override
            public void onResponse(Call<RLoginCheck> call, Response<RLoginCheck> response) {
                if (response.isSuccessful()) {
                    // response.body()---->대응하는 항목 자료
                    RLoginCheck rLoginCheck = response.body();

                    UtilManager.WLog(TAG, "[sendLoginCheck] Response :" + rLoginCheck);

                    // An HTTP success can still carry a non-success result code; that case goes to
                    // loginCheckErr with code 1 and the server message.
                    if(Definition.ERR_SUCCESS == rLoginCheck.getResult().code){
                        loginCheckNext(rLoginCheck);
                    } else {
                        loginCheckErr(1, rLoginCheck.getResult().msg);
                    }
                }
                else{
                    // HTTP error statuses and transport failures both report code 0 with no
                    // message.
                    loginCheckErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RLoginCheck> call, Throwable t) {
                loginCheckErr(0, null);
            }
        };

        loginCheckCall.enqueue(loginCheckCallback);
    }

    /**
     * Both the new-user and registered-user branches call this, so user_id and access_key are
     * saved before the user leaves for registration or the main screen.
     */
    public void setKeyData(RLoginCheck loginCheck) {
        MApp.getMAppContext().getDataManager().setPrefLong("user_id", loginCheck.getParam().getUser_id());
        MApp.getMAppContext().getDataManager().setPrefString("access_key", loginCheck.getParam().getAccess_key());
    }

    public void loginCheckNext(RLoginCheck loginCheck) {
        // Flag 0 sends the user to registration, flag 1 completes login, 6 and 9 each show their
        // own error toast, and any other value does nothing visible and leaves the user on this
        // screen.
        int registerFlag = loginCheck.getParam().getRegister_flag();

        if (registerFlag == 0) {
            setKeyData(loginCheck);

            // 회원 가입을 하지 않은 사람은 회원가입 화면으로 이동한다.
            UtilManager.ELog(TAG, "[LoginCheck] 회원가입 프로세스");

            // When registration returns RESULT_OK, onActivityResult calls startApp; login_state is
            // not set on this path.
            moveToRegisterActivity(ProfileActivity.class, Definition.REQ_REGISTER_ACTIVITY);

        } else if (registerFlag == 1) {
            setKeyData(loginCheck);

            UtilManager.ELog(TAG, "[LoginCheck] 이미 가입되어 있음 > 로그인 프로세스");

            MApp.getMAppContext().getDataManager().setPrefString("nickname", loginCheck.getParam().getNickname());
            MApp.getMAppContext().getDataManager().setPrefString("profile_url", loginCheck.getParam().getThumbnail_url());
            MApp.getMAppContext().getDataManager().setPrefInteger("couple_id", loginCheck.getParam().getCouple_id());
            MApp.getMAppContext().getDataManager().setPrefInteger("gender", loginCheck.getParam().getGender());
            MApp.getMAppContext().getDataManager().setPrefString("recommend_code", loginCheck.getParam().getRecommend_code());
            MApp.getMAppContext().getDataManager().setPrefString("couple_dday", loginCheck.getParam().getCouple_dday());
            // Setting login_state makes the next launch build the personal greeting from the
            // nickname and couple name saved here.
            MApp.getMAppContext().getDataManager().setPrefBoolean("login_state", true);

            Toast.makeText(this, getString(R.string.login_complete_guide), Toast.LENGTH_SHORT).show();

            // 메인 액티비티 인텐트로 넘어가서 동작을 이어준다.
            startApp();
        } else {

            if (registerFlag == 6) {
                UtilManager.ELog(TAG, "[LoginCheck] Blacklist에 들어가 있는 사람");

                Toast.makeText(this, getString(R.string.login_err_blacklist), Toast.LENGTH_SHORT).show();
            } else if (registerFlag == 9) {
                UtilManager.ELog(TAG, "[LoginCheck] 탈퇴한지 일주일이 지나지 않은 사람");

                Toast.makeText(this, getString(R.string.login_err_unregistered), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void loginCheckErr(int iErrorCode, String strErrorMessage) {
        // Both arguments are ignored, so server messages and the 0/1 codes all lead to the same
        // generic failure toast.
        Toast.makeText(this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
    }
}
