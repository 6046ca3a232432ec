/*
 * Shows and edits user settings of two kinds. Lock screen on/off, lock screen type, the tag
 * feature and the font are kept only in local preferences through the app's data manager, while
 * the system and comment notification switches are kept on the server. onCreate copies the stored
 * preferences into the button labels, then asks the server for the alarm state; the alarm buttons
 * only send a change request, and their labels and mirrored preferences follow the server's reply.
 * Setting a profile image runs the image picker, an optional storage permission request, cropping,
 * a multipart upload of a temporary image, then a second request that saves the returned URL as
 * the profile. Each server request is signed with a fresh random key and MD5(access_key +
 * random_key), and leaving the screen returns RESULT_OK with a font-changed flag only when the tag
 * or font setting was touched.
 */
package com.h2m.together.view.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.manager.Definition;
import com.h2m.together.manager.RealPathUtil;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Request.ChangeProfile;
import com.h2m.together.model.Request.GetAlarm;
import com.h2m.together.model.Request.SetAlarm;
import com.h2m.together.model.Response.RChangeProfile;
import com.h2m.together.model.Response.RGetAlarm;
import com.h2m.together.model.Response.RImageUpload;
import com.h2m.together.model.Response.RSetAlarm;
import com.h2m.together.network.RManager.RetrofitManager;
import com.h2m.together.view.popup.PopupChangeNickname;
import com.h2m.together.view.popup.PopupNotice;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingActivity extends BaseActivity {

    /**
     * Extra key of the result Intent built in settingExit; its boolean value tells the caller
     * whether the font was cycled during this visit.
     */
    public final static String SETTING_FONT_RESULT = "SettingFontResult";

    TextView textTitle, textNickname, textProfile, textAlarm, textSystemAlarm, textCommentAlarm, textLockscreen, textLockscreenOnOff, textLockscreenFlag, textFont, textTag;
    Button btnBack, btnSystemAlarmOnOff, btnCommentAlarmOnOff, btnLockscreenOnOff, btnLockscreenFlag, btnFont, btnTagOnOff;

    /**
     * Each field holds the most recent Retrofit call of its kind; starting a new request of that
     * kind replaces the reference.
     */
    Call<RGetAlarm> getAlarmCall;
    Call<RSetAlarm> setAlarmCall;
    Call<RChangeProfile> changeProfileCall;
    Call<RImageUpload> setTmpProfileImgCall;

    /**
     * Shared by uploadFile and the upload callbacks: it is created only when null and set back to
     * null after dismissal, so each new upload shows a fresh dialog.
     */
    ProgressDialog progressDialog;

    /**
     * Notification states as last confirmed by the server; the click handlers read them to decide
     * which value to request, and both stay false until getAlarm gets an answer.
     */
    boolean alarmSystemEnable;
    boolean alarmCommentEnable;

    /**
     * Set only by the tag and font toggles; settingExit uses it to choose between RESULT_OK and
     * RESULT_CANCELED.
     */
    boolean refresh = false; // 메인메뉴 리프레쉬가 필요한 경우
    boolean changedFont = false; //폰트 바뀌었으면
    boolean lockscreenEnable; // 잠금화면/대기화면 설정
    boolean tagEnable; // 태그기능 설정 - preferences 에 저장
    /**
     * selectedLockFlag mirrors the lock_flag preference, and selectedFont holds one of the
     * Definition.FONT_* constants read from the selected_font preference.
     */
    int selectedLockFlag, selectedFont;// 0: 랜덤 1: 날짜


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        // Views must be bound before the listeners are attached and before the stored preference
        // values below are written into the buttons.
        initView();

        setBtnClickListener();

        // The lock screen preference defaults to true when it has never been saved.
        lockscreenEnable = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen", true);
        if (lockscreenEnable) {
            btnLockscreenOnOff.setText(R.string.on);
            // 잠금화면 - true , 대기화면 - false
        } else {
            btnLockscreenOnOff.setText(R.string.off);
        }

        // A stored value other than 0 or 1 matches neither branch, so the button keeps whatever
        // text the layout gave it.
        selectedLockFlag = MApp.getMAppContext().getDataManager().getPrefInteger("lock_flag", 0);
        //잠금화면 종류 - 0 : 랜덤 , 1 : 날짜
        if (selectedLockFlag == 0) {
            btnLockscreenFlag.setText(R.string.setting_lockscreen_random);
        } else if (selectedLockFlag == 1) {
            btnLockscreenFlag.setText(R.string.setting_lockscreen_date);
        }

        tagEnable = MApp.getMAppContext().getDataManager().getPrefBoolean("tag_enable", true);
        if (tagEnable) {
            btnTagOnOff.setText(R.string.on);
            // 태그기능 사용 - true(default)  , 사용하지않음 - false
        } else {
            btnTagOnOff.setText(R.string.off);
        }

        // Defaults to FONT_NOTO; the final else covers FONT_YEONSUNG and also any value that
        // matches none of the listed constants.
        selectedFont = MApp.getMAppContext().getDataManager().getPrefInteger("selected_font", Definition.FONT_NOTO);
        //폰트 설정 - 0: noto, 1: gungseo, 2: hanna, 3: yeonsung , 4: jua, 5 : dohyun
        if (selectedFont == Definition.FONT_NOTO) {
            btnFont.setText(R.string.setting_font_noto);
        } else if (selectedFont == Definition.FONT_GUNGSEO) {
            btnFont.setText(R.string.setting_font_gungseo);
        } else if (selectedFont == Definition.FONT_HANNA) {
            btnFont.setText(R.string.setting_font_hanna);
        } else if (selectedFont == Definition.FONT_DOHYUN) {
            btnFont.setText(R.string.setting_font_dohyun);
        } else if (selectedFont == Definition.FONT_JUA) {
            btnFont.setText(R.string.setting_font_jua);
        } else { // 3
            btnFont.setText(R.string.setting_font_yeonsung);
        }

        // The alarm buttons get their labels later, from getAlarmNext or getAlarmErr, once the
        // server answers.
        getAlarm();
    }


    /**
     * Binds every view by id, then applies the current base font to all labels and buttons except
     * btnBack.
     */
    private void initView() {
        textTitle = findViewById(R.id.textTitle);
        textNickname = findViewById(R.id.textNickname);
        textProfile = findViewById(R.id.textProfile);
        textAlarm = findViewById(R.id.textAlarm);
        textSystemAlarm = findViewById(R.id.textSystemAlarm);
        textCommentAlarm = findViewById(R.id.textCommentAlarm);
        textLockscreen = findViewById(R.id.textLockscreen);
        textLockscreenOnOff = findViewById(R.id.textLockscreenOnOff);
        textLockscreenFlag = findViewById(R.id.textLockscreenFlag);
        textFont = findViewById(R.id.textFont);
        textTag = findViewById(R.id.textTag);
        btnBack = findViewById(R.id.btnBack);
        btnSystemAlarmOnOff = findViewById(R.id.btnSystemAlarmOnOff);
        btnCommentAlarmOnOff = findViewById(R.id.btnCommentAlarmOnOff);
        btnLockscreenOnOff = findViewById(R.id.btnLockscreenOnOff);
        btnLockscreenFlag = findViewById(R.id.btnLockscreenFlag);
        btnFont = findViewById(R.id.btnFont);
        btnTagOnOff = findViewById(R.id.btnTagOnOff);

        MApp.getMAppContext()
                .setNormalFontToView(textTitle, textNickname, textProfile, textAlarm, textSystemAlarm, textCommentAlarm, textLockscreen, textLockscreenOnOff, textLockscreenFlag, textTag,
                        btnSystemAlarmOnOff, btnCommentAlarmOnOff, btnLockscreenOnOff, btnLockscreenFlag, textFont, btnFont, btnTagOnOff);
    }

    /**
     * Wires all click handlers. Local preference toggles save immediately, while the two alarm
     * toggles only send a request and wait for the server's reply.
     */
    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingExit();
            }
        });


        textNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToActivityForResult(PopupChangeNickname.class, Definition.REQ_CHANGE_NICKNAME_ACTIVITY);
            }
        });

        textProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image chooser; the pick returns to onActivityResult with
                // PICK_IMAGE_CHOOSER_REQUEST_CODE and starts the profile image flow.
                CropImage.startPickImageActivity(SettingActivity.this);
            }
        });

        btnSystemAlarmOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the opposite of the confirmed state: alarm_type 0 is the system alarm,
                // and alarm_enable 0 turns it off while 1 turns it on. The flag and label change
                // only in setAlarmNext.
                if (alarmSystemEnable) {
                    setAlarm(0, 0);
                } else {
                    setAlarm(0, 1);
                }
            }
        });

        btnCommentAlarmOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the system alarm toggle, but with alarm_type 1 for comment alarms.
                if (alarmCommentEnable) {
                    setAlarm(1, 0);
                } else {
                    setAlarm(1, 1);
                }
            }
        });

        btnTagOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh = true; // 메인메뉴의 리프레쉬해줘야함
                // Flips the flag, saves tag_enable and updates the label together so the three
                // stay in step.
                if (tagEnable) {
                    tagEnable = false;
                    MApp.getMAppContext().getDataManager().setPrefBoolean("tag_enable", false);
                    btnTagOnOff.setText(R.string.off);
                } else {
                    tagEnable = true;
                    MApp.getMAppContext().getDataManager().setPrefBoolean("tag_enable", true);
                    btnTagOnOff.setText(R.string.on);
                }
            }
        });


        btnLockscreenOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label and the preference are written from the old value and the flag is
                // flipped only after both; reversing that order would save the wrong value.
                if (lockscreenEnable) {
                    btnLockscreenOnOff.setText(R.string.off);
                    MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen", false);
                } else {
                    btnLockscreenOnOff.setText(R.string.on);
                    MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen", true);
                }
                lockscreenEnable = !lockscreenEnable;
            }
        });

        btnLockscreenFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between 0 and 1; any other stored value is treated like 1 and becomes 0.
                if (selectedLockFlag == 0) {
                    selectedLockFlag = 1;
                    btnLockscreenFlag.setText(R.string.setting_lockscreen_date);
                } else {
                    selectedLockFlag = 0;
                    btnLockscreenFlag.setText(R.string.setting_lockscreen_random);
                }
                // Saved after either branch, so the preference always matches the field.
                MApp.getMAppContext().getDataManager().setPrefInteger("lock_flag", selectedLockFlag);
            }
        });

        btnFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh = true; // 메인메뉴의 리프레쉬해줘야함
                // Cycles the fonts in the order NOTO, GUNGSEO, HANNA, YEONSUNG, JUA, DOHYUN and
                // back to NOTO, updating the field, the preference and the label at each step. The
                // else branch also sends any unknown value back to NOTO.
                if (selectedFont == Definition.FONT_NOTO) {
                    selectedFont = Definition.FONT_GUNGSEO;
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", Definition.FONT_GUNGSEO);
                    btnFont.setText(R.string.setting_font_gungseo);
                } else if (selectedFont == Definition.FONT_GUNGSEO) {
                    selectedFont = Definition.FONT_HANNA;
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", Definition.FONT_HANNA);
                    btnFont.setText(R.string.setting_font_hanna);
                } else if (selectedFont == Definition.FONT_HANNA) {
                    selectedFont = Definition.FONT_YEONSUNG;
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", Definition.FONT_YEONSUNG);
                    btnFont.setText(R.string.setting_font_yeonsung);
                } else if (selectedFont == Definition.FONT_YEONSUNG) {
                    selectedFont = Definition.FONT_JUA;
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", Definition.FONT_JUA);
                    btnFont.setText(R.string.setting_font_jua);
                } else if (selectedFont == Definition.FONT_JUA) {
                    selectedFont = Definition.FONT_DOHYUN;
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", Definition.FONT_DOHYUN);
                    btnFont.setText(R.string.setting_font_dohyun);
                } else { //selectedFont == 5
                    selectedFont = Definition.FONT_NOTO;
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", Definition.FONT_NOTO);
                    btnFont.setText(R.string.setting_font_noto);
                }

                // Marks the font as changed for settingExit, then calls setBaseFont and restyles
                // this screen's views so the new choice shows without reopening the screen.
                changedFont = true;
                MApp.getMAppContext().setBaseFont();
                MApp.getMAppContext()
                        .setNormalFontToView(textTitle, textNickname, textProfile, textAlarm, textSystemAlarm, textCommentAlarm, textLockscreen, textLockscreenOnOff, textLockscreenFlag, textTag,
                                btnSystemAlarmOnOff, btnCommentAlarmOnOff, btnLockscreenOnOff, btnLockscreenFlag, textFont, btnFont, btnTagOnOff);


            }
        });

    }


    /**
     * Ends the screen with a result. When refresh is set, RESULT_OK carries changedFont under
     * SETTING_FONT_RESULT; for example, toggling only the tag gives RESULT_OK with false, and
     * cycling the font gives true. Lock screen changes alone end in RESULT_CANCELED with no data.
     */
    public void settingExit() {
        if(refresh){
            Intent intent = new Intent();
            intent.putExtra(SETTING_FONT_RESULT, changedFont);
            setResult(RESULT_OK, intent);
            finish();
        }else{
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    //팝업 띄우기
    public void moveToNoticeActivity(String title, String message, String closeButton, boolean size, int requestCode) {
        // Passes the title, message, close button text and size flag as extras. If PopupNotice is
        // already in the task, CLEAR_TOP with SINGLE_TOP brings that instance back instead of
        // stacking another, and it fades in.
        Intent intent = new Intent(SettingActivity.this, PopupNotice.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupCloseButton", closeButton);
        intent.putExtra("PopupSize", size);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * General form of the popup launcher for any activity class, without extras; its result comes
     * back to onActivityResult under requestCode.
     */
    public void moveToActivityForResult(Class cClass, int requestCode) {
        Intent intent = new Intent(SettingActivity.this, cClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Holds the picked image while the storage permission request is pending, because
     * onRequestPermissionsResult receives no Uri of its own.
     */
    Uri mCropImageUri;

    /**
     * Opens the cropper with a fixed aspect ratio; its result arrives in onActivityResult under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setFixAspectRatio(true)
                .start(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 201 is the code passed to requestPermissions in onActivityResult; other request codes
        // are ignored.
        switch (requestCode) {
            case 201:
                // Cropping continues only if a picked image is waiting and the single requested
                // permission was granted; an empty result array counts as a denial.
                if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCropImageActivity(mCropImageUri);
                } else {
                    Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // First step of the profile image flow: a successful pick either goes straight to cropping
        // or waits for storage permission.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            boolean requirePermissions = false;
            // When the library reports that reading this Uri needs READ_EXTERNAL_STORAGE, the Uri
            // is parked in mCropImageUri and cropping resumes in onRequestPermissionsResult.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {

                // request permissions and handle the result in onRequestPermissionsResult()
                requirePermissions = true;
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            }

            if (!requirePermissions) {
                startCropImageActivity(imageUri);
            }
        }
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Parsed before resultCode is checked so that the error branch can read
            // result.getError(); a cancelled crop matches neither branch and nothing happens.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The cropped image's Uri starts the upload.
                uploadFile(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN of the back key is intercepted. Routing it through settingExit makes
        // the back key return the same result as btnBack, and returning true stops the default
        // back handling.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        settingExit();
                        return true;

                    default:
                        return super.onKeyDown(keyCode, event);
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Builds the multipart upload for the cropped image: the file goes under the part name tmp_img
     * as multipart/form-data, and user_id, random_key and session_key are sent as plain form
     * fields.
     */
    public void uploadFile(Uri imgUri) {

        // Shown only when no dialog is open; the upload callbacks dismiss it and reset it to null.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.profile_img_load));
            progressDialog.show();
        }

        Log.e("uploadFile", "Uri:" + imgUri);
        // Turns the content Uri into a file system path so that a File can serve as the request
        // body.
        String FilePath = RealPathUtil.getRealPath(SettingActivity.this, imgUri);
        Log.e("uploadFile", "FilePath:" + FilePath);
        File file = new File(FilePath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part fileUpload = MultipartBody.Part.createFormData("tmp_img", file.getName(), requestBody);

        // user_id falls back to -1 when it is not stored.
        String user_id_s = String.valueOf(MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1));
        RequestBody user_id = RequestBody.create(MultipartBody.FORM, user_id_s);

        // A new random key is made for each upload; it is sent as its own field and is also folded
        // into the session key below.
        String random_key_s = UtilManager.getInstance().createSecretKey();
        RequestBody random_key = RequestBody.create(MultipartBody.FORM, random_key_s);

        String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
        // The session key is MD5(access_key + random_key), the same scheme used by every other
        // request in this screen.
        String session_key_s = access_key + random_key_s;
        session_key_s = UtilManager.getInstance().makeMD5(session_key_s);
        RequestBody session_key = RequestBody.create(MultipartBody.FORM, session_key_s);

        setTmpProfile(user_id, random_key, session_key, fileUpload);
    }

    /**
     * Sends the temporary image upload. Both callbacks dismiss the dialog first; a body whose code
     * is ERR_SUCCESS moves on to imgUploadNext, while a server error code, an HTTP error or a
     * network failure ends in imgUploadErr.
     */
    public void setTmpProfile(RequestBody user_id, RequestBody random_key, RequestBody session_key, MultipartBody.Part tmp_img) {
        setTmpProfileImgCall = RetrofitManager.getInstance().setTmpUpload(user_id, random_key, session_key, tmp_img);
        setTmpProfileImgCall.enqueue(new Callback<RImageUpload>() {
            @Override
            public void onResponse(Call<RImageUpload> call, Response<RImageUpload> response) {
                progressDialog.dismiss();
                progressDialog = null;
                if (response.isSuccessful()) {
                    RImageUpload result = response.body();
                    if (result.getResult().code == Definition.ERR_SUCCESS) {
                        imgUploadNext(result);
                    } else {
                        imgUploadErr(1, result.getResult().msg);
                    }
                } else {
                    imgUploadErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RImageUpload> call, Throwable t) {
                progressDialog.dismiss();
                progressDialog = null;
                imgUploadErr(0, null);
            }
        });
    }

    /**
     * Second step after a successful upload: only complete_flag 1 passes the server's image URL on
     * to changeProfile with profile_type 1, and any other flag ends the flow here without a
     * message.
     */
    public void imgUploadNext(RImageUpload result) {
        if (result.getParam().getComplete_flag() == 1) {
            changeProfile(1, result.getParam().getImg_url());
        }
    }

    /**
     * Shows one generic failure toast. code is 0 for a network or HTTP failure and 1 when the
     * server returned an error code, with msg carrying its message.
     */
    public void imgUploadErr(int code, String msg) {
        Toast.makeText(this, getString(R.string.setting_profile_url_failed), Toast.LENGTH_SHORT).show();
    }


    //서버에서 생성한 프로필 사진파일 url을 받아서 db에 update
    public void changeProfile(int profile_type, String new_profile_url) {
        // Builds a signed ChangeProfile request for the image URL returned by the upload and sends
        // it.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String random_key = UtilManager.getInstance().createSecretKey();

        //session_key = MD5(access_key + random_key)
        String s_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;

        ChangeProfile params = new ChangeProfile();
        params.user_id = user_id;
        params.random_key = random_key;
        params.session_key = UtilManager.getInstance().makeMD5(s_key);
        params.new_profile_url = new_profile_url;
        changeProfile(params);
    }

    /**
     * Sends the profile change; ERR_SUCCESS leads to changeProfileInfoNext, and any server, HTTP
     * or network failure leads to changeProfileInfoErr.
     */
    public void changeProfile(ChangeProfile params) {
        changeProfileCall = RetrofitManager.getInstance().changeProfile(params);
        changeProfileCall.enqueue(new Callback<RChangeProfile>() {
            @Override
            public void onResponse(Call<RChangeProfile> call, Response<RChangeProfile> response) {
                if (response.isSuccessful()) {
                    RChangeProfile result = response.body();
                    if (result.getResult().code == Definition.ERR_SUCCESS) {
                        changeProfileInfoNext(result);
                    } else {
                        changeProfileInfoErr(1, result.getResult().msg);
                    }
                } else {
                    changeProfileInfoErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RChangeProfile> call, Throwable t) {
                changeProfileInfoErr(0, null);
            }
        });
    }

    /**
     * complete_flag 1 saves the returned value as the local profile_url preference; 2 means the
     * server left the profile unchanged; any other value is reported as a failure.
     */
    public void changeProfileInfoNext(RChangeProfile result) {
        if (result.getParam().getComplete_flag() == 1) {
            Toast.makeText(this,  getString(R.string.setting_profile_url_complete), Toast.LENGTH_SHORT).show();
            MApp.getMAppContext().getDataManager().setPrefString("profile_url", result.getParam().getChanged_value());
        } else if (result.getParam().getComplete_flag() == 2) {
            Toast.makeText(this, getString(R.string.setting_profile_not_changed), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.setting_profile_url_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same generic failure toast as imgUploadErr, for both network and server errors.
     */
    public void changeProfileInfoErr(int code, String msg) {
        Toast.makeText(this, getString(R.string.setting_profile_url_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Called once from onCreate; asks the server for both alarm states, using the same signed key
     * scheme.
     */
    public void getAlarm() {
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String random_key = UtilManager.getInstance().createSecretKey();

        //session_key = MD5(access_key + random_key)
        String s_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;

        GetAlarm params = new GetAlarm();
        params.user_id = user_id;
        params.random_key = random_key;
        params.session_key = UtilManager.getInstance().makeMD5(s_key);
        getAlarm(params);
    }

    /**
     * Routes the reply to getAlarmNext on ERR_SUCCESS, and to getAlarmErr on a server error code,
     * an HTTP error or a network failure.
     */
    public void getAlarm(GetAlarm params) {
        getAlarmCall = RetrofitManager.getInstance().getAlarm(params);
        getAlarmCall.enqueue(new Callback<RGetAlarm>() {
            @Override
            public void onResponse(Call<RGetAlarm> call, Response<RGetAlarm> response) {
                if (response.isSuccessful()) {
                    RGetAlarm result = response.body();
                    if (result.getResult().code == Definition.ERR_SUCCESS) {
                        getAlarmNext(result);
                    } else {
                        getAlarmErr(1, result.getResult().msg);
                    }
                } else {
                    getAlarmErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RGetAlarm> call, Throwable t) {
                getAlarmErr(0, null);
            }
        });
    }

    /**
     * Only the value 1 means on; any other value for either alarm is shown as off. Both states are
     * then mirrored to the alarm_system_enable and alarm_comment_enable preferences.
     */
    public void getAlarmNext(RGetAlarm result) {
        if (result.getParam().getSystem_alarm() == 1) {
            alarmSystemEnable = true;
            btnSystemAlarmOnOff.setText(getString(R.string.on));
        } else {
            alarmSystemEnable = false;
            btnSystemAlarmOnOff.setText(getString(R.string.off));
        }

        if (result.getParam().getComment_alarm() == 1) {
            alarmCommentEnable = true;
            btnCommentAlarmOnOff.setText(getString(R.string.on));
        } else {
            alarmCommentEnable = false;
            btnCommentAlarmOnOff.setText(getString(R.string.off));
        }
        MApp.getMAppContext().getDataManager().setPrefBoolean("alarm_system_enable", alarmSystemEnable);
        MApp.getMAppContext().getDataManager().setPrefBoolean("alarm_comment_enable", alarmCommentEnable);
    }

    /**
     * On any failure both alarms are shown and stored as off, so the next tap on either button
     * requests turning it on.
     */
    public void getAlarmErr(int code, String msg) {
        alarmSystemEnable = false;
        alarmCommentEnable = false;
        MApp.getMAppContext().getDataManager().setPrefBoolean("alarm_system_enable", alarmSystemEnable);
        MApp.getMAppContext().getDataManager().setPrefBoolean("alarm_comment_enable", alarmCommentEnable);
        btnSystemAlarmOnOff.setText(getString(R.string.off));
        btnCommentAlarmOnOff.setText(getString(R.string.off));
        Toast.makeText(this, R.string.setting_alarm_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a signed SetAlarm request; alarm_type 0 is the system alarm and 1 the comment alarm,
     * and alarm_enable 1 means on while 0 means off. For example, tapping the comment button while
     * it shows on sends type 1 with enable 0.
     */
    public void setAlarm(int alarm_type, int alarm_enable) {
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String random_key = UtilManager.getInstance().createSecretKey();

        //session_key = MD5(access_key + random_key)
        String s_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;
        SetAlarm params = new SetAlarm();
        params.user_id = user_id;
        params.random_key = random_key;
        params.session_key = UtilManager.getInstance().makeMD5(s_key);
        params.alarm_type = alarm_type;
        params.alarm_enable = alarm_enable;
        setAlarm(params);

    }

    /**
     * Unlike getAlarm, a failure here goes to setAlarmErr, which leaves the flags and labels as
     * they were.
     */
    public void setAlarm(SetAlarm setAlarm) {
        setAlarmCall = RetrofitManager.getInstance().setAlarm(setAlarm);
        setAlarmCall.enqueue(new Callback<RSetAlarm>() {
            @Override
            public void onResponse(Call<RSetAlarm> call, Response<RSetAlarm> response) {
                if (response.isSuccessful()) {
                    RSetAlarm result = response.body();
                    if (result.getResult().code == Definition.ERR_SUCCESS) {
                        setAlarmNext(result);
                    } else {
                        setAlarmErr(1, result.getResult().msg);
                    }
                } else {
                    setAlarmErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RSetAlarm> call, Throwable t) {
                setAlarmErr(0, null);
            }
        });
    }

    /**
     * Applies the server's confirmation. With complete_flag 1, only the alarm named by alarm_type
     * is updated, enable 1 meaning on and anything else off, and its preference is saved. An
     * alarm_type other than 0 or 1 changes nothing.
     */
    public void setAlarmNext(RSetAlarm result) {
        if (result.getParam().getComplete_flag() == 1) {
            if (result.getParam().getAlarm_type() == 0) { // 시스템 알림
                if (result.getParam().getAlarm_enable() != 1) { // 받지않음
                    alarmSystemEnable = false;
                    btnSystemAlarmOnOff.setText(getString(R.string.off));
                } else { // 받음
                    alarmSystemEnable = true;
                    btnSystemAlarmOnOff.setText(getString(R.string.on));
                }
                MApp.getMAppContext().getDataManager().setPrefBoolean("alarm_system_enable", alarmSystemEnable);
            } else if (result.getParam().getAlarm_type() == 1) { // 댓글 알림
                if (result.getParam().getAlarm_enable() != 1) { // 받지않음
                    alarmCommentEnable = false;
                    btnCommentAlarmOnOff.setText(getString(R.string.off));
                } else { // 받음
                    alarmCommentEnable = true;
                    btnCommentAlarmOnOff.setText(getString(R.string.on));
                }
                MApp.getMAppContext().getDataManager().setPrefBoolean("alarm_comment_enable", alarmCommentEnable);
            }
        } else {
            // Any complete_flag other than 1 resets both alarms to off, on screen and in the
            // preferences, not only the one that was requested.
            alarmSystemEnable = false;
            alarmCommentEnable = false;
            MApp.getMAppContext().getDataManager().setPrefBoolean("alarm_system_enable", alarmSystemEnable);
            MApp.getMAppContext().getDataManager().setPrefBoolean("alarm_comment_enable", alarmCommentEnable);
            btnSystemAlarmOnOff.setText(getString(R.string.off));
            btnCommentAlarmOnOff.setText(getString(R.string.off));
            Toast.makeText(this, R.string.setting_alarm_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only shows a toast. The buttons keep their last confirmed states, so tapping again requests
     * the same change.
     */
    public void setAlarmErr(int code, String msg) {
        Toast.makeText(this, R.string.setting_alarm_failed, Toast.LENGTH_SHORT).show();
    }


}
