/*
 * Collects a nickname and a server-hosted profile picture, sends a registration request, and on
 * success stores the login details and shows a notice whose OK result closes this screen. The
 * saved profile_url preference decides how startup goes. A link that already contains the app URL
 * label is drawn directly. Any other link is downloaded by DownloadPhotoFromURL to a file, then
 * passed to uploadFile and setTmpProfile so that profile_url becomes a server link. A photo the
 * user picks and crops takes the same upload path, and both paths share progressDialog.
 */
package com.h2m.together.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.manager.Definition;
import com.h2m.together.manager.RealPathUtil;
import com.h2m.together.manager.RecycleUtils;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Request.LoginRegister;
import com.h2m.together.model.Response.RImageUpload;
import com.h2m.together.model.Response.RLoginRegister;
import com.h2m.together.network.RManager.RetrofitManager;
import com.h2m.together.view.popup.PopupNotice;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity {
    public static final String TAG = "RegisterActivity";

    Button btnBack;
    RelativeLayout layoutProfileImage;
    ImageView imgProfile;
    TextView textRegisterLabel;
    TextView textNickname;
    EditText editNickname;
    Button btnRegisterComplete;

    Call<RLoginRegister> loginRegisterCall;

    /**
     * Shared by the download and the upload; it is non-null while a dialog is showing, and the
     * null checks keep a second dialog from being opened over it.
     */
    ProgressDialog progressDialog;

    /**
     * Starts from the preference and is replaced by the server's img_url after each successful
     * upload; getRegisterProperties accepts only a value containing the app URL label.
     */
    String profile_url;
    /**
     * Both are filled by getRegisterProperties and then persisted by storeParameters, so those two
     * calls must run in that order.
     */
    String nickname, app_version;

    /**
     * Keeps the picked image while the storage permission request (code 201) is pending, so
     * onRequestPermissionsResult can start cropping with it.
     */
    Uri mCropImageUri;
    /**
     * This field, loginRegisterCall and downloadPhotoTask are the handles that setNetworkDistroy
     * cancels.
     */
    Call<RImageUpload> setTmpProfileImgCall;
    DownloadPhotoFromURL downloadPhotoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initView();
        setBtnClickListener();

        // The default is an empty string, so a user with no saved picture skips both branches and
        // must pick a photo before registering.
        profile_url = MApp.getMAppContext().getDataManager().getPrefString("profile_url", "");
        if(profile_url.length() > 0) {
            // A link without the app URL label is not sent as it is; it is downloaded and
            // re-uploaded so the server returns a link of its own.
            if (!profile_url.contains(getString(R.string.app_url_label))) {
                // The photo directory is prepared before the task starts, because doInBackground
                // writes into getPhotoDir.
                UtilManager.getInstance().makePhotoDir(this);
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.profile_img_load));
                    progressDialog.show();
                }

                // The file name is "g" followed by a key from createSecretKey; any older file with
                // the same name is deleted before writing.
                String tmpFileName = "g" + UtilManager.getInstance().createSecretKey();
                downloadPhotoTask = new DownloadPhotoFromURL();
                downloadPhotoTask.execute(profile_url, tmpFileName);
            } else {
                // A server link needs no re-upload, so it is only loaded and shown cropped to a
                // circle.
                Glide.with(this)
                        .load(profile_url)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(imgProfile);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.side_exit_right);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels any register or upload call or profile download still in flight; each field is
        // null if that one never started.
        setNetworkDistroy();     //네트워크 종료시
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView() {
        layoutProfileImage = findViewById(R.id.layoutProfileImage);
        imgProfile = findViewById(R.id.imgProfile);
        btnRegisterComplete = findViewById(R.id.btnRegisterComplete);
        textRegisterLabel = findViewById(R.id.textRegisterLabel);
        textNickname = findViewById(R.id.textNickname);
        editNickname = findViewById(R.id.editNickname);
        btnBack = findViewById(R.id.btnBack);

        MApp.getMAppContext().setNormalFontToView(editNickname, btnBack, textRegisterLabel, btnRegisterComplete);
        MApp.getMAppContext().setBoldFontToView(textNickname);
    }

    private void setBtnClickListener() {
        layoutProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //한개의 Activity를 통해서 모두 처리 (카메라 , 앨범선택 , 버튼을 통한 선택)
                CropImage.startPickImageActivity(RegisterActivity.this);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the calling screen that registration was abandoned.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        btnRegisterComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On invalid input getRegisterProperties shows its own toast and returns null, so
                // nothing is saved or sent.
                LoginRegister loginReg = getRegisterProperties();
                if(loginReg == null) { return; }

                // Runs before the request is answered, so nickname and app_version are saved even
                // if registration later fails.
                storeParameters();
                sendLoginRegister(loginReg);
            }
        });

        editNickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){   //Done Button Activated
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editNickname.getWindowToken(), 0);
                }
                // Returning false lets the default editor action go on after the keyboard is
                // hidden.
                return false;
            }
        });
    }

    public void storeParameters() {
        MApp.getMAppContext().getDataManager().setPrefString("nickname", nickname );
        MApp.getMAppContext().getDataManager().setPrefString("app_version", app_version );
    }

    /**
     * Validates the input, then builds the request. session_key is the MD5 of the stored
     * access_key followed by a fresh key, and that fresh key is also sent as random_key. For
     * example, access_key "abc" and key "k1" give makeMD5("abck1").
     */
    public LoginRegister getRegisterProperties() {
        nickname = editNickname.getText().toString();
        if(nickname.length() <= 0) {
            Toast.makeText(this, getString(R.string.register_err_nickname_length), Toast.LENGTH_LONG).show();
            return null;
        }
        // Rejects an empty link and an external link whose download and re-upload has not yet
        // produced a server link.
        if(profile_url.length() == 0 || !profile_url.contains(getString(R.string.app_url_label))) {
            Toast.makeText(this, getString(R.string.register_err_profile), Toast.LENGTH_LONG).show();
            return null;
        }

        // Falls back to -1 when no user id has been stored.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String rand_key = UtilManager.getInstance().createSecretKey();
        String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + rand_key;

        LoginRegister loginReqData = new LoginRegister();
        loginReqData.user_id = user_id;
        loginReqData.nickname = nickname;
        loginReqData.device_info = Build.BRAND+":"+Build.MODEL;
        loginReqData.network_vendor = UtilManager.getInstance().getNetworkOperator(this);
        // Kept in the field as well, so that storeParameters can save it.
        app_version = UtilManager.getInstance().getAppVersionString(this);
        loginReqData.app_version = app_version;
        loginReqData.os_version = Build.VERSION.RELEASE;
        loginReqData.ip_internal = UtilManager.getInstance().getLocalIpAddress(1);
        loginReqData.random_key = rand_key;
        loginReqData.session_key = UtilManager.getInstance().makeMD5(access_key);

        // The gender defaults to GENDER_MAN here if none has been stored.
        loginReqData.gender = MApp.getMAppContext().getDataManager().getPrefInteger("gender", Definition.GENDER_MAN);
        loginReqData.profile_url = profile_url;
        // Sends only the language part of the current locale, for example "en".
        loginReqData.language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

        return loginReqData;
    }

    /**
     * Opens PopupNotice for a result. activityResCode decides what happens when it returns:
     * REQ_POPUP_NOTICE with OK finishes this screen with RESULT_OK, while 0 matches no case, so
     * the screen stays open.
     */
    public void moveToNoticeActivity(String title, String message, String buttonText, boolean bgVisible, int activityResCode) {
        Intent intent = new Intent(this, PopupNotice.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupCloseButton", buttonText);
        intent.putExtra("PopupSize", bgVisible);
        startActivityForResult(intent, activityResCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    //Back 키가 눌려졌을 때 동작 재정의
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key behaves like btnBack and reports RESULT_CANCELED.
        if ((event.getAction()==KeyEvent.ACTION_DOWN) && (keyCode==KeyEvent.KEYCODE_BACK)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startCropImageActivity(Uri imageUri) {
        // Cropping is locked to a fixed aspect ratio.
        CropImage.activity(imageUri).setFixAspectRatio(true).start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, result);

            // Some image URIs need read access first; the crop then starts from
            // onRequestPermissionsResult instead of here.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                //Read prozess needs an external storage access permission, ask user permission for it
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            } else {
                startCropImageActivity(imageUri);
            }
        } else if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult cropResult = CropImage.getActivityResult(result);
            if (resultCode == RESULT_OK) {
                Uri resultUri = cropResult.getUri();
                uploadFile(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + cropResult.getError(), Toast.LENGTH_LONG).show();
            }
        }

        // The pick and crop codes also reach this switch when the result is OK, but they fall to
        // default; only the registration notice acts here.
        if(resultCode != Activity.RESULT_OK){ return; }

        switch (requestCode) {
            case Definition.REQ_POPUP_NOTICE:
                // The popup was closed after a completed registration, so the caller gets
                // RESULT_OK.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 201 is the request code used by requestPermissions in onActivityResult.
        if (requestCode == 201) {
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void setNetworkDistroy() {
        if(loginRegisterCall != null) { loginRegisterCall.cancel(); }
        if(setTmpProfileImgCall != null) { setTmpProfileImgCall.cancel(); }
        if(downloadPhotoTask != null) { downloadPhotoTask.cancel(true); }
    }

    /**
     * Sends the registration asynchronously. A success code from the server goes to
     * loginRegisterNext. Any other server code goes to loginRegisterErr with type 1 and the
     * server's message. An HTTP error or a transport failure goes to type 0.
     */
    public void sendLoginRegister(LoginRegister loginReqData) {
        loginRegisterCall = RetrofitManager.getInstance().goRegister(loginReqData);
        loginRegisterCall.enqueue(new Callback<RLoginRegister>() {
            @Override
            public void onResponse(Call<RLoginRegister> call, Response<RLoginRegister> response) {
                if(response.isSuccessful()) {
                    RLoginRegister resRegData = response.body();
                    if(resRegData.getResult().code == Definition.ERR_SUCCESS) {
                        loginRegisterNext(resRegData);
                    } else {
                        loginRegisterErr(1, resRegData.getResult().msg);
                    }
                } else {
                    loginRegisterErr(0, null);  //네트워크 에러
                }
            }

            @Override
            public void onFailure(Call<RLoginRegister> call, Throwable t) {
                // A call cancelled by onDestroy has no screen left to report to.
                if (call.isCanceled()) return;
                loginRegisterErr(0, null);  //네트워크 에러
            }
        });
    }

    /**
     * Acts only when complete_flag is 1; any other value leaves the screen unchanged with no
     * message. It stores recommend_code, saves the returned thumbnail as profile_url and sets
     * login_state, which SplashActivity reads to skip the login screen.
     */
    public void loginRegisterNext(RLoginRegister resRegData) {
        int complete_flag = resRegData.getParam().getComplete_flag();
        if(complete_flag == 1) {
            String completeMsg;

            // Here the gender defaults to GENDER_WOMAN, and that choice picks which completion
            // message is shown.
            int gender = MApp.getMAppContext().getDataManager().getPrefInteger("gender", Definition.GENDER_WOMAN);
            if(gender == Definition.GENDER_WOMAN) { //여자면
                completeMsg = getString(R.string.register_complete_message_woman);
            } else {
                completeMsg = getString(R.string.register_complete_message);
            }

            String recommend_code = resRegData.getParam().getRecommend_code();
            MApp.getMAppContext().getDataManager().setPrefString("recommend_code", recommend_code);
            String thumbnail_url = resRegData.getParam().getThumbnail_url();
            MApp.getMAppContext().getDataManager().setPrefString("profile_url", thumbnail_url);
            MApp.getMAppContext().getDataManager().setPrefBoolean("login_state", true);
            // Passing REQ_POPUP_NOTICE makes closing this popup with OK finish the registration
            // screen.
            moveToNoticeActivity(getString(R.string.register_complete), completeMsg, getString(R.string.login_complete), false, Definition.REQ_POPUP_NOTICE);
        }
    }

    /**
     * Type 0 shows the generic network text. Type 1 shows the server message in brackets, so "dup"
     * becomes "[dup]". Any other type shows nothing.
     */
    public void loginRegisterErr(int errType, String errMsg) {    //1:로직에러, 0:네트워크
        if(errType == 0) {
            moveToNoticeActivity(getString(R.string.err_network_title), getString(R.string.err_network_access), getString(R.string.close), false, 0);
        } else if(errType == 1) {
            // A null errMsg would show as "[null]".
            String errString = "["+errMsg+"]";
            moveToNoticeActivity(getString(R.string.err_network_title), errString, getString(R.string.close), false, 0);
        }
    }

    //Tmp 임시저장 프로필 이미지 다시 Server로 업로드 후 링크 받아오기 위한 Method
    private void uploadFile(Uri fileUri) {
        // After a profile download the dialog is already showing, so it is reused; after a picked
        // photo a new one is opened.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.profile_img_load));
            progressDialog.show();
        }

        Log.e("uploadFile", "Uri:" + fileUri);
        // The crop result is a Uri, so it is resolved to a file path before being sent.
        String filePath = RealPathUtil.getRealPath(this, fileUri);
        Log.e("uploadFile", "FilePath:" + filePath);

        File files = new File(filePath);
        RequestBody requestFiles = RequestBody.create(MediaType.parse("multipart/form-data"),files);
        // The image goes in the part named "tmp_img" under the file's own name.
        MultipartBody.Part multiPartFile = MultipartBody.Part.createFormData("tmp_img", files.getName(), requestFiles);

        // The user id is sent as text, so one that was never stored goes as "-1".
        String user_id = String.valueOf(MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1));
        RequestBody userID = RequestBody.create(MultipartBody.FORM, user_id);

        // The fresh key and session key are derived the same way as in getRegisterProperties.
        String rand_key = UtilManager.getInstance().createSecretKey();
        RequestBody randKey = RequestBody.create(MultipartBody.FORM,rand_key);
        String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + rand_key;
        String session_key = UtilManager.getInstance().makeMD5(access_key);
        RequestBody sessionKey = RequestBody.create(MultipartBody.FORM, session_key);

        setTmpProfile(userID, randKey, sessionKey, multiPartFile);
    }

    /**
     * Each callback closes and clears the dialog first, so the next upload or download can open a
     * new one.
     */
    public void setTmpProfile(RequestBody userID, RequestBody randKey, RequestBody sessionKey, MultipartBody.Part multiPartFile) {
        setTmpProfileImgCall = RetrofitManager.getInstance().setTmpUpload(userID, randKey, sessionKey, multiPartFile);
        setTmpProfileImgCall.enqueue(new Callback<RImageUpload>() {
            @Override
            public void onResponse(Call<RImageUpload> call, Response<RImageUpload> response) {
                progressDialog.dismiss();
                progressDialog = null;
                if(response.isSuccessful()) {
                    RImageUpload resImgUpload = response.body();
                    if(resImgUpload.getResult().code == Definition.ERR_SUCCESS) {
                        imgUploadNext(resImgUpload);
                    } else {
                        imgUploadErr(1, resImgUpload.getResult().msg);
                    }
                } else {
                    imgUploadErr(0, null);  //네트워크 에러
                }
            }

            @Override
            public void onFailure(Call<RImageUpload> call, Throwable t) {
                progressDialog.dismiss();
                progressDialog = null;
                // A call cancelled by onDestroy has no screen left to report to.
                if (call.isCanceled()) return;
                imgUploadErr(0, null);  //네트워크 에러
            }
        });
    }

    /**
     * Only complete_flag 1 replaces profile_url with the server's img_url and shows it. The new
     * link lives only in the field until a completed registration saves the returned thumbnail.
     */
    public void imgUploadNext(RImageUpload resImgUpload) {
        int complete_flag = resImgUpload.getParam().getComplete_flag();

        if(complete_flag == 1) {
            profile_url = resImgUpload.getParam().getImg_url();
            Glide.with(this).load(profile_url)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(imgProfile);
        }
    }

    public void imgUploadErr(int errType, String errMsg) {    //1:로직에러, 0:네트워크
        // The same toast is shown whatever errType and errMsg hold.
        Toast.makeText(this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
    }

    //AsyncTask로 이미지 1장씩 백그라운드에서 다운로드.
    class DownloadPhotoFromURL extends AsyncTask<String, Integer, String> {
        int lengOfFile = 0;
        int count = 0;
        InputStream input = null;
        OutputStream output = null;
        File downloadFile;
        String tmpFileName = null;

        @Override
        protected String doInBackground(String... sUrl) {
            String imgUrlPath = sUrl[0];
            tmpFileName = sUrl[1];
            // The target file is built once per task inside the photo directory.
            if(downloadFile == null) {     //기존에 다운로드 받은게 없는
                downloadFile = new File(UtilManager.getInstance().getPhotoDir(RegisterActivity.this), tmpFileName);
            }

            try {
                URL url = new URL(imgUrlPath);   //파일 URL 경로로 URL 객체 생성.
                URLConnection conn = url.openConnection();   //응답을 받을 수 있는 Connection 객체 생성.
                conn.connect();
                lengOfFile = conn.getContentLength();

                if(downloadFile.exists()) { downloadFile.delete(); }    //예전 동일한 파일명 있으면 삭제

                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(downloadFile);
                // Copies the image in 1024-byte chunks and checks for cancellation between chunks,
                // so cancel(true) from onDestroy stops the copy and returns "-1".
                byte data[] = new byte[1024];
                while ((count = input.read(data)) != -1) {
                    if(isCancelled()) {     //중간에 cancel 되면
                        input.close();
                        return String.valueOf(-1);
                    }
                    output.write(data, 0, count);
                }

                output.flush();
                return null;   //null을 반환해야 onPostExecute에서 업로드가 진행됨.
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if(input != null) {
                        input.close();
                    }
                } catch (IOException ignored) { }

                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException ignored) { }
            }
            // Reached only when the download failed; a non-null result keeps a missing or partial
            // file from being uploaded.
            return String.valueOf(-1);
        }

        @Override
        protected void onPostExecute(String success) {
            // Runs on the main thread. AsyncTask does not call this after a cancel, so a cancelled
            // download never reaches uploadFile.
            if(success == null) {
                Uri imgUri = Uri.fromFile(downloadFile);
                uploadFile(imgUri);   //Server로 다시 한번 upload 재전송 하여 받은 Server URL로 기존 profile_url 변경
            } else if (progressDialog != null) {
                // Nothing to upload, so the dialog shown for the download is closed here, unless
                // an upload of a picked photo has closed it already.
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
}
