/*
 * Runs the app's slide-in side menu as a popup activity over its caller and reports the user's
 * choice back through setResult. It shows the user's profile and, once paired, the partner's
 * profile and a D-day counter. Pairing data lives in the stored preferences couple_id,
 * couple_name, couple_profile_url and couple_dday: onCreate draws it from there when cached, and a
 * getCoupleInfo request refreshes both the preferences and the views. Couple break and sign-out
 * pass through confirmation popups whose answers arrive in onActivityResult before any request is
 * sent. Every request is signed the same way, from the stored access key plus a fresh random key.
 */
package com.h2m.together.view.popup;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.h2m.together.manager.RecycleUtils;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Request.CoupleInfo;
import com.h2m.together.model.Request.SetCoupleDDay;
import com.h2m.together.model.Response.RCoupleDDay;
import com.h2m.together.model.Response.RCoupleInfo;
import com.h2m.together.network.RManager.RetrofitManager;
import com.h2m.together.view.activity.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Menu exits other than sign-out fade the overlay out first, then set the result and finish. That
 * way the caller only sees a result once the animation has played.
 */
public class PopupSideMenu extends BaseActivity {

    /**
     * Intent extra holding one of the SIDE_MENU_ codes below, sent with RESULT_OK. A RESULT_OK
     * with no Intent at all comes only from a completed sign-out in signoutNext. Taps on the
     * overlay and the back key return RESULT_CANCELED.
     */
    public static final String SIDE_MENU_RESULT = "SideMenuResult";
    /**
     * Returned after a tap on the settings entry.
     */
    public static final int SIDE_MENU_SETTING = 0x00;
    /**
     * Returned after a tap on the password entry.
     */
    public static final int SIDE_MENU_PASSWORD = 0x01;
    /**
     * Returned by both search paths, the search button and the keyboard Done action, always
     * together with SIDE_MENU_SEARCH_KEYWORD.
     */
    public static final int SIDE_MENU_SEARCH = 0x02;

    /**
     * Extra carrying the non-empty search text typed into editKeyword, set only alongside
     * SIDE_MENU_SEARCH.
     */
    public static final String SIDE_MENU_SEARCH_KEYWORD = "SideMenuSearchKeyword";

    /**
     * layoutCouple is the unpaired block and sits beside btnRegisterCouple. layoutMyProfile,
     * layoutHeart and layoutPartnerProfile make up the paired block. coupleInfoNext and
     * breakCoupleNext always switch between these two groups together.
     */
    RelativeLayout layoutMyProfile;
    RelativeLayout layoutHeart;
    RelativeLayout layoutPartnerProfile;
    RelativeLayout layoutCouple;

    /**
     * textNickname shows the bare nickname in the paired view. textMyNickname shows the two-line
     * "nickname : … / couple code : …" text in the unpaired view.
     */
    TextView textNickname;
    TextView textMyNickname;
    TextView textPartnerNickname;
    TextView textDDay;
    TextView textSetDday;
    TextView textPassword;
    EditText editKeyword;
    Button btnKeywordSearch;
    TextView textSetting;
    TextView textPrivateAgreement;
    TextView textServiceAgreement;
    TextView textQnA;
    TextView textSignout;
    TextView textCoupleBreak;

    Button btnRegisterCouple;
    Button btnRegisterInvite;

    ImageView imgProfile;
    ImageView imgPartnerProfile;

    /**
     * The dimmed area beside the menu, found as layoutSpare. Every fade-out leaves it INVISIBLE
     * and onResume fades it in only while it is INVISIBLE, so its visibility tells whether the
     * menu is currently showing.
     */
    View blank;

    /**
     * Each field keeps the latest request so it can be cancelled. Every new enqueue overwrites the
     * field, so only the most recent call of each kind can be reached.
     */
    Call<RCoupleInfo> getCoupleInfo;
    Call<RCoupleInfo> breakCouple;
    Call<RCoupleInfo> signout;
    Call<RCoupleDDay> coupleDDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setBtnClickListener and before the branches below, because both
        // read the view fields it fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_side_menu);
        initView();
        setBtnClickListener();

        // A device language other than "ko" hides the service agreement entry. The private
        // agreement entry stays in every language.
        if(!getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko"))
            textServiceAgreement.setVisibility(View.GONE);

        // A stored couple_id of 0 means no cached pairing, so the server is asked and
        // coupleInfoNext draws whichever layout it answers with. A cached id draws immediately
        // from preferences instead, and onResume refreshes it from the server after the fade-in.
        if (MApp.getMAppContext().getDataManager().getPrefInteger("couple_id", 0) == 0) {
            getCoupleInfo();
        } else {
            layoutCouple.setVisibility(View.GONE);
            btnRegisterCouple.setVisibility(View.GONE);

            String nickname = MApp.getMAppContext().getDataManager().getPrefString("nickname", "");
            textNickname.setText(nickname);

            String profileUrl = MApp.getMAppContext().getDataManager().getPrefString("profile_url", "");
            Glide.with(this).load(profileUrl).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imgProfile);

            String coupleName = MApp.getMAppContext().getDataManager().getPrefString("couple_name", "");
            String coupleProfile = MApp.getMAppContext().getDataManager().getPrefString("couple_profile_url", "");

            // The cached pair is drawn only when both partner name and profile URL are stored. If
            // either is empty, the server is asked instead, just as in the unpaired case.
            if (coupleProfile.length() != 0 && coupleName.length() != 0) {
                textPartnerNickname.setText(coupleName);
                Glide.with(this).load(coupleProfile).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imgPartnerProfile);

                String coupleDDay = MApp.getMAppContext().getDataManager().getPrefString("couple_dday", "");
                // An empty stored D-day hides the counter. A stored D-day is parsed and turned
                // into the counter text.
                if (coupleDDay.length() == 0) {
                    textDDay.setVisibility(View.GONE);
                } else {
                    textDDay.setVisibility(View.VISIBLE);

                    // The stored string uses the same pattern as coupleInfoNext. When it cannot be
                    // parsed, the current time is used, so the counter is computed against today
                    // rather than the stored date.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date coupleDate;
                    try {
                        coupleDate = simpleDateFormat.parse(coupleDDay);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        coupleDate = new Date();
                    }

                    Date curDate = new Date();

                    // getDiffDate compares the couple date with now, and getDDay formats that
                    // difference into the counter text.
                    long remindDate = UtilManager.getDiffDate(coupleDate, curDate);
                    textDDay.setText(UtilManager.getDDay(this, remindDate));
                }
            } else {
                getCoupleInfo();
            }
        }
    }

    @Override
    public void finish() {
        // The keyboard hide and transition below run after super.finish, while the window token of
        // editKeyword is still valid.
        super.finish();

        // 키보드 숨기기
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editKeyword.getWindowToken(), 0);

        // The override must directly follow finish to take effect. It plays no enter animation for
        // the caller and side_exit for this menu.
        overridePendingTransition(0, R.anim.side_exit);
    }

    @Override
    public void onDestroy() {
        // breakCouple and signout requests are not cancelled here, so their callbacks can still
        // arrive after the menu is destroyed.
        super.onDestroy();

        // The couple info and D-day answers repaint the menu, so they are cancelled with it.
        if (getCoupleInfo != null) { getCoupleInfo.cancel(); }
        if (coupleDDay != null) { coupleDDay.cancel(); }

        // 자원 해제
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from a child popup finds the overlay still VISIBLE, so neither the fade nor
        // the refresh repeats. Only the first showing does both, because the overlay starts
        // INVISIBLE or was left so by a fade-out.
        if (blank.getVisibility() == View.INVISIBLE) {
            Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Made visible at the start so the fade is drawn, which also stops later
                    // onResume calls from starting it again.
                    blank.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only a paired user is refreshed here. An unpaired user was already sent to
                    // getCoupleInfo by onCreate, so this check keeps the request from going out
                    // twice.
                    if (MApp.getMAppContext().getDataManager().getPrefInteger("couple_id", 0) > 0)
                        getCoupleInfo();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            blank.startAnimation(fadeInAnim);
        }
    }

    /**
     * Binds every widget field once and applies the app's normal font to the text-bearing ones.
     */
    private void initView() {
        layoutMyProfile = (RelativeLayout) findViewById(R.id.layoutMyProfile);
        layoutHeart = (RelativeLayout) findViewById(R.id.layoutHeart);
        layoutPartnerProfile = (RelativeLayout) findViewById(R.id.layoutPartnerProfile);
        layoutCouple = (RelativeLayout) findViewById(R.id.layoutCouple);
        blank = findViewById(R.id.layoutSpare);

        textMyNickname = (TextView) findViewById(R.id.textMyNickname);
        textNickname = (TextView) findViewById(R.id.textNickname);
        textPartnerNickname = (TextView) findViewById(R.id.textPartnerNickname);
        textDDay = (TextView) findViewById(R.id.textDDay);
        textSetDday = (TextView) findViewById(R.id.textSetDday);
        textPassword = (TextView) findViewById(R.id.textPassword);

        textSetting = (TextView) findViewById(R.id.textSetting);
        textPrivateAgreement = (TextView) findViewById(R.id.textPrivateAgreement);
        textServiceAgreement = (TextView) findViewById(R.id.textServiceAgreement);
        textQnA = (TextView) findViewById(R.id.textQnA);

        textCoupleBreak = (TextView) findViewById(R.id.textCoupleBreak);
        textSignout = (TextView) findViewById(R.id.textSignout);

        btnRegisterCouple = (Button) findViewById(R.id.btnRegisterCouple);
        btnRegisterInvite = (Button) findViewById(R.id.btnRegisterInvite);

        editKeyword = (EditText) findViewById(R.id.editKeyword);
        btnKeywordSearch = (Button) findViewById(R.id.btnKeywordSearch);

        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        imgPartnerProfile = (ImageView) findViewById(R.id.imgPartnerProfile);

        // Gives the listed text views, buttons and the search field the app-wide normal font,
        // delegated to MApp.
        MApp.getMAppContext().setNormalFontToView(
                textNickname,
                textPartnerNickname,
                textMyNickname,
                textDDay, btnRegisterCouple,
                btnRegisterInvite,
                textSetDday,
                textPassword,
                editKeyword,
                textSetting,
                textPrivateAgreement,
                textServiceAgreement,
                textQnA,
                textSignout,
                textCoupleBreak
        );
    }

    /**
     * Wires every tap target. The exit entries share one pattern: fade the overlay out, then on
     * animation end hide it, set the result and finish.
     */
    private void setBtnClickListener() {

        // A tap on the dimmed area closes the menu with no choice, the same way the back key does
        // in onKeyDown.
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        blank.setVisibility(View.INVISIBLE);

                        // RESULT_CANCELED, so the caller gets no SIDE_MENU_RESULT choice.
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                blank.startAnimation(fadeOutAnim);
            }
        });

        // Opens the invite popup under REQ_COUPLE_INVITE_ACTIVITY. A RESULT_OK from it makes
        // onActivityResult fetch the couple info again, so a new pairing shows up at once.
        btnRegisterCouple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToActivityForResult(PopupCoupleInvite.class, Definition.REQ_COUPLE_INVITE_ACTIVITY);
            }
        });

        btnRegisterInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the invite hint as a toast, then offers the getMessage text to any app
                // that accepts plain text through a share chooser.
                String message = getString(R.string.sidemenu_invite_message);

                Toast.makeText(PopupSideMenu.this, message, Toast.LENGTH_LONG).show();

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getMessage());

                startActivity(Intent.createChooser(sendIntent, getString(R.string.recommend_app)));
            }
        });

        textPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Returns SIDE_MENU_PASSWORD with RESULT_OK once the fade ends.
                Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        blank.setVisibility(View.INVISIBLE);

                        Intent intent = new Intent();
                        intent.putExtra(SIDE_MENU_RESULT, SIDE_MENU_PASSWORD);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                blank.startAnimation(fadeOutAnim);
            }
        });

        textSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Returns SIDE_MENU_SETTING with RESULT_OK once the fade ends.
                Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        blank.setVisibility(View.INVISIBLE);

                        Intent intent = new Intent();
                        intent.putExtra(SIDE_MENU_RESULT, SIDE_MENU_SETTING);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                blank.startAnimation(fadeOutAnim);
            }
        });

        btnKeywordSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty field does nothing and the menu stays open. A single space has length
                // 1, so whitespace-only text still passes and is sent as the keyword.
                if (editKeyword.getText().toString().length() < 1)
                    return;

                Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        blank.setVisibility(View.INVISIBLE);

                        Intent intent = new Intent();
                        intent.putExtra(SIDE_MENU_RESULT, SIDE_MENU_SEARCH);
                        // The text is read when the fade ends, not at the tap, so an edit made
                        // during the fade is what the caller receives.
                        intent.putExtra(SIDE_MENU_SEARCH_KEYWORD, editKeyword.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                blank.startAnimation(fadeOutAnim);
            }
        });
        editKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the Done action searches. The same empty-text rule applies, but the action
                // still returns true, so an empty Done is consumed without closing the menu.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (editKeyword.getText().toString().length() < 1)
                        return true;

                    Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                    fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            blank.setVisibility(View.INVISIBLE);

                            Intent intent = new Intent();
                            intent.putExtra(SIDE_MENU_RESULT, SIDE_MENU_SEARCH);
                            intent.putExtra(SIDE_MENU_SEARCH_KEYWORD, editKeyword.getText().toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    blank.startAnimation(fadeOutAnim);
                    return true;
                }
                // Every other editor action is left unhandled so the default behaviour applies.
                return false;
            }
        });
        textSetDday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the stored D-day. When none is stored, or it fails to parse
                // with the device-locale pattern, it opens on today.
                String ddayString = MApp.getMAppContext().getDataManager().getPrefString("couple_dday", "");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date currentDate;
                if(ddayString.length() == 0) {
                    currentDate = new Date();
                } else {
                    try {
                        currentDate = simpleDateFormat.parse(ddayString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        currentDate = new Date();
                    }
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);

                // Calendar.MONTH is zero-based, as the dialog expects, so the month passes through
                // unchanged. Picking March gives 2 here and 2 in onDateSet.
                DatePickerDialog datePickerDialog = new DatePickerDialog(PopupSideMenu.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        // Calendar.set with the picker's zero-based month rebuilds the chosen day.
                        // The hour and minute left from now are dropped by the format below.
                        calendar.set(year, month, dayOfMonth);
                        Date date = calendar.getTime();

                        // The pattern holds a literal 00:00:00, so the sent value always ends at
                        // midnight even though the calendar keeps the current time of day. Picking
                        // a day at 15:42 still yields that day followed by " 00:00:00". Locale.US
                        // keeps the digits ASCII for the server whatever the device's locale.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US);
                        String dateToString = simpleDateFormat.format(date);

                        // Sends the new date. Only a server reply with complete_flag 1 updates the
                        // counter, through coupleDdayNext fetching the couple info again.
                        setCoupleDDay(dateToString);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        textServiceAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.register_agreement_service);
                String message = getString(R.string.agreement_service);
                String close = getString(R.string.close);
                // Opens the agreement text in the large-text notice popup. Request code 0 means no
                // result is acted on.
                moveToNoticeActivity(title, message, close, true, 0);
            }
        });

        textPrivateAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.register_agreement_private);
                String message = getString(R.string.agreement_private);
                String close = getString(R.string.close);
                // Same large-text notice popup as the service agreement, filled with the private
                // agreement text.
                moveToNoticeActivity(title, message, close, true, 0);
            }
        });

        textQnA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 문의하기
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@together-app.example"});

                String sdkVersion = Build.VERSION.RELEASE;
                String model = Build.MODEL;

                String qnaGuide = getString(R.string.setting_qna_guide) +"\n";
                // The header lists the stored nickname, the app version, Build.MODEL and
                // Build.VERSION.RELEASE. The guide text from resources then follows it.
                String buildString = "========================\n" +
                        "[Base Info]\n" +
                        "NICKNAME : " + MApp.getMAppContext().getDataManager().getPrefString("nickname", "") +"\n" +
                        "APP VERSION : " + UtilManager.getInstance().getAppVersionString(PopupSideMenu.this) + "\n" +
                        "DEVICE_MODEL : " + model +"\n" +
                        "SDK VERSION : " + sdkVersion +"\n" +
                        "========================\n\n";
                // Prepends the info block, so the mail body reads header, blank line, guide,
                // newline.
                qnaGuide = buildString + qnaGuide;
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[Together] Q&A");
                emailIntent.putExtra(Intent.EXTRA_TEXT, qnaGuide);

                startActivity(Intent.createChooser(emailIntent, "Q&A"));
            }
        });

        textCoupleBreak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = getString(R.string.setting_couple_break_guide);
                // Asks for confirmation under REQ_POPUP_COUPLE_BREAK. Only a yes in that popup
                // reaches breakCouple through onActivityResult.
                moveToPopupActivity(getString(R.string.setting_couple_break), message, getString(R.string.ok), getString(R.string.no), Definition.REQ_POPUP_COUPLE_BREAK);
            }
        });

        textSignout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = getString(R.string.setting_signout_guide);
                // First of two sign-out confirmations. A yes here only opens the second one, under
                // REQ_RE_SIGNOUT_ACTIVITY.
                moveToPopupActivity(getString(R.string.setting_signout), message, getString(R.string.ok), getString(R.string.no), Definition.REQ_SIGNOUT_ACTIVITY);
            }
        });
    }

    /**
     * Builds the invite text shared by btnRegisterInvite: nickname, recommend_text, nickname
     * again, recommend_text2, the stored recommend code, recommend_text3, then recommend_url.
     * Missing preferences add empty strings, so the resource texts still appear in order.
     */
    public String getMessage() {
        String nickname = MApp.getMAppContext().getDataManager().getPrefString("nickname", "");
        String recommendCode = MApp.getMAppContext().getDataManager().getPrefString("recommend_code", "");

        String message = nickname
                 + getString(R.string.recommend_text)
                 + nickname
                 + getString(R.string.recommend_text2)
                 + recommendCode
                 + getString(R.string.recommend_text3)
                 + getString(R.string.recommend_url);

        return message;
    }

    /**
     * Opens the two-button PopupSelection for a result. The popup fades in while this menu has no
     * exit animation and stays underneath.
     */
    public void moveToPopupActivity(String title, String message, String firstBtnString, String secondBtnString, int requestCode) {
        Intent nextIntent = new Intent(this, PopupSelection.class);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        nextIntent.putExtra("PopupTitle", title);
        nextIntent.putExtra("PopupMessage", message);
        nextIntent.putExtra("PopupFirstButton", firstBtnString);
        nextIntent.putExtra("PopupSecondButton", secondBtnString);
        startActivityForResult(nextIntent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Same launch pattern for PopupNotice, passing the close label and the text-size flag as
     * PopupCloseButton and PopupSize.
     */
    public void moveToNoticeActivity(String title, String message, String closeString, boolean textSizeLarge, int requestCode) {
        Intent nextIntent = new Intent(this, PopupNotice.class);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        nextIntent.putExtra("PopupTitle", title);
        nextIntent.putExtra("PopupMessage", message);
        nextIntent.putExtra("PopupCloseButton", closeString);
        nextIntent.putExtra("PopupSize", textSizeLarge);
        startActivityForResult(nextIntent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Generic launcher used for the couple invite popup, with the same flags and fade-in.
     */
    public void moveToActivityForResult(Class cls, int requestCode) {
        Intent nextIntent = new Intent(this, cls);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(nextIntent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK is dropped here, and so is a "no" on either confirmation
        // (PopupSelectResult false). The notice popups opened with request code 0 match no case.
        if (resultCode != RESULT_OK || (data != null && !data.getBooleanExtra("PopupSelectResult", true))) return;

        // A missing PopupSelectResult extra counts as yes, and so does a null Intent. An invite
        // popup that returns RESULT_OK with no data therefore still triggers the refetch.
        switch (requestCode) {
            case Definition.REQ_COUPLE_INVITE_ACTIVITY:
                getCoupleInfo();
                break;
            case Definition.REQ_POPUP_COUPLE_BREAK:
                breakCouple();
                break;
            // Sign-out asks twice with the same texts. The first yes reopens the popup under
            // REQ_RE_SIGNOUT_ACTIVITY, and only the second yes calls signoutTogether. A no at
            // either step ends the flow.
            case Definition.REQ_SIGNOUT_ACTIVITY:

                String resultMessage = getString(R.string.setting_signout_guide);
                moveToPopupActivity(getString(R.string.setting_signout), resultMessage, getString(R.string.ok), getString(R.string.no), Definition.REQ_RE_SIGNOUT_ACTIVITY);
                break;
            case Definition.REQ_RE_SIGNOUT_ACTIVITY:
                signoutTogether();
                break;
        }
    }

    /**
     * The back key is consumed and closes the menu through the same fade and RESULT_CANCELED as a
     * tap on the overlay. Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:

                    Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                    fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            blank.setVisibility(View.INVISIBLE);

                            setResult(RESULT_CANCELED);
                            finish();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    blank.startAnimation(fadeOutAnim);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Signs the request: a fresh random key is appended to the stored access key and the result is
     * hashed by makeMD5 into the session key. The server receives user_id, random_key and
     * session_key. A missing user_id is sent as -1.
     */
    public void getCoupleInfo() {
        long userId = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String randomKey = UtilManager.getInstance().createSecretKey();
        String source = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + randomKey;
        String session = UtilManager.getInstance().makeMD5(source);

        CoupleInfo coupleInfo = new CoupleInfo();
        coupleInfo.user_id = userId;
        coupleInfo.random_key = randomKey;
        coupleInfo.session_key = session;
        getCoupleInfo(coupleInfo);
    }

    public void getCoupleInfo(CoupleInfo coupleInfo) {

        // Overwrites the field so onDestroy cancels this newest request.
        getCoupleInfo = RetrofitManager.getInstance().getCoupleInfo(coupleInfo);
        getCoupleInfo.enqueue(new Callback<RCoupleInfo>() {
            @Override
            public void onResponse(Call<RCoupleInfo> call, Response<RCoupleInfo> response) {

                // Three outcomes. An HTTP success with ERR_SUCCESS goes to coupleInfoNext. An HTTP
                // success with another code shows the server's own message as type 1. An HTTP
                // error shows the generic network message as type 0.
                if (response.isSuccessful()) {
                    RCoupleInfo coupleInfo = response.body();

                    if (coupleInfo.getResult().code == Definition.ERR_SUCCESS) {
                        coupleInfoNext(coupleInfo);
                    } else {
                        coupleInfoErr(1, coupleInfo.getResult().msg);
                    }
                } else {
                    coupleInfoErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RCoupleInfo> call, Throwable t) {
                // A call cancelled in onDestroy ends here too, with no menu left to tell.
                if (!call.isCanceled())
                    coupleInfoErr(0, null);
            }
        });
    }

    /**
     * Chooses the layout from complete_flag. A 1 stores and draws the pair. A 2 shows the
     * "already" toast, clears the stored couple data and shows the unpaired view. Any other value
     * shows the unpaired view and leaves the stored couple preferences as they are.
     */
    public void coupleInfoNext(RCoupleInfo coupleInfo) {
        if (coupleInfo.getParam().getComplete_flag() == 1) {

            layoutCouple.setVisibility(View.GONE);
            btnRegisterCouple.setVisibility(View.GONE);

            textCoupleBreak.setVisibility(View.VISIBLE);

            layoutMyProfile.setVisibility(View.VISIBLE);
            layoutPartnerProfile.setVisibility(View.VISIBLE);
            layoutHeart.setVisibility(View.VISIBLE);

            // onCreate fills the user's own side only from a cached pairing, so it is filled here too.
            textNickname.setText(MApp.getMAppContext().getDataManager().getPrefString("nickname", ""));
            Glide.with(this).load(MApp.getMAppContext().getDataManager().getPrefString("profile_url", "")).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imgProfile);

            // The pair is written to preferences before the views are drawn, so the next onCreate
            // can show it from cache without waiting for the server.
            MApp.getMAppContext().getDataManager().setPrefInteger("couple_id", coupleInfo.getParam().getCouple_id());
            MApp.getMAppContext().getDataManager().setPrefString("couple_name", coupleInfo.getParam().getCouple_name());
            MApp.getMAppContext().getDataManager().setPrefString("couple_profile_url", coupleInfo.getParam().getCouple_profile_url());
            MApp.getMAppContext().getDataManager().setPrefString("couple_dday", coupleInfo.getParam().getCouple_dday());

            textPartnerNickname.setText(coupleInfo.getParam().getCouple_name());

            String coupleProfileUrl = coupleInfo.getParam().getCouple_profile_url();
            Glide.with(this).load(coupleProfileUrl).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imgPartnerProfile);

            String d_day = coupleInfo.getParam().getCouple_dday();
            // An empty D-day hides the counter. Otherwise it is parsed like the cached value in
            // onCreate, falling back to the current time when it fails to parse.
            if(d_day.length() == 0) {
                textDDay.setVisibility(View.GONE);
            } else {
                textDDay.setVisibility(View.VISIBLE);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date coupleDate;
                try {
                    coupleDate = simpleDateFormat.parse(d_day);
                } catch (ParseException e) {
                    e.printStackTrace();
                    coupleDate = new Date();
                }

                Date curDate = new Date();

                long remindDate = UtilManager.getDiffDate(coupleDate, curDate);
                textDDay.setText(UtilManager.getDDay(this, remindDate));
            }
        } else if (coupleInfo.getParam().getComplete_flag() == 2) {
            Toast.makeText(this, getString(R.string.sidemenu_couple_already), Toast.LENGTH_LONG).show();

            // Resets couple_id to 0, so the next onCreate treats the user as unpaired and asks the
            // server again.
            MApp.getMAppContext().getDataManager().setPrefInteger("couple_id", 0);
            MApp.getMAppContext().getDataManager().setPrefString("couple_name", "");
            MApp.getMAppContext().getDataManager().setPrefString("couple_profile_url", "");
            MApp.getMAppContext().getDataManager().setPrefString("couple_dday", "");

            layoutCouple.setVisibility(View.VISIBLE);
            btnRegisterCouple.setVisibility(View.VISIBLE);
            textCoupleBreak.setVisibility(View.GONE);

            layoutMyProfile.setVisibility(View.GONE);
            layoutPartnerProfile.setVisibility(View.GONE);
            layoutHeart.setVisibility(View.GONE);
            textDDay.setVisibility(View.GONE);

            // Builds the two-line unpaired text: nickname label and stored nickname, a newline,
            // then couple code label and stored recommend_code.
            String nicknameCode = getString(R.string.register_nickname)
                    + " : "
                    + MApp.getMAppContext().getDataManager().getPrefString("nickname", "");
            nicknameCode += "\n" + getString(R.string.sidemenu_couple_code)
                    + " : "
                    + MApp.getMAppContext().getDataManager().getPrefString("recommend_code", "");

            textMyNickname.setText(nicknameCode);
        } else {
            // Same unpaired layout and text as flag 2, but without the toast and without clearing
            // the stored couple data.
            layoutCouple.setVisibility(View.VISIBLE);
            btnRegisterCouple.setVisibility(View.VISIBLE);
            textCoupleBreak.setVisibility(View.GONE);

            layoutMyProfile.setVisibility(View.GONE);
            layoutPartnerProfile.setVisibility(View.GONE);
            layoutHeart.setVisibility(View.GONE);
            textDDay.setVisibility(View.GONE);

            String nicknameCode = getString(R.string.register_nickname)
                    + " : "
                    + MApp.getMAppContext().getDataManager().getPrefString("nickname", "");
            nicknameCode += "\n" + getString(R.string.sidemenu_couple_code)
                    + " : "
                    + MApp.getMAppContext().getDataManager().getPrefString("recommend_code", "");

            textMyNickname.setText(nicknameCode);
        }
    }

    /**
     * Type 1 shows the server's message. Any other type shows the generic network error string and
     * ignores msg.
     */
    public void coupleInfoErr(int type, String msg) {
        Toast.makeText(this, type == 1 ? msg : getString(R.string.err_network_access), Toast.LENGTH_LONG).show();
    }

    /**
     * Signed the same way as getCoupleInfo, with the formatted date added as couple_dday.
     */
    public void setCoupleDDay(String dday) {
        long userId = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String randomKey = UtilManager.getInstance().createSecretKey();
        String source = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + randomKey;
        String session = UtilManager.getInstance().makeMD5(source);

        SetCoupleDDay coupleDDay = new SetCoupleDDay();
        coupleDDay.user_id = userId;
        coupleDDay.random_key = randomKey;
        coupleDDay.session_key = session;
        coupleDDay.couple_dday = dday;
        setCoupleDDay(coupleDDay);
    }
    public void setCoupleDDay(SetCoupleDDay coupleDDay) {

        // Kept in the field so onDestroy can cancel it. The local variable inside onResponse
        // shadows the field's name.
        this.coupleDDay = RetrofitManager.getInstance().setCoupleDDay(coupleDDay);
        this.coupleDDay.enqueue(new Callback<RCoupleDDay>() {
            @Override
            public void onResponse(Call<RCoupleDDay> call, Response<RCoupleDDay> response) {

                // Same three outcomes as getCoupleInfo. Here the error path always ends in the one
                // D-day failure toast.
                if (response.isSuccessful()) {
                    RCoupleDDay coupleDDay = response.body();

                    if (coupleDDay.getResult().code == Definition.ERR_SUCCESS) {
                        coupleDdayNext(coupleDDay);
                    } else {
                        coupleDdayErr(1, coupleDDay.getResult().msg);
                    }
                } else {
                    coupleDdayErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RCoupleDDay> call, Throwable t) {
                // A call cancelled by onDestroy reaches onFailure too, and is skipped so no toast
                // appears.
                if (!call.isCanceled())
                    coupleDdayErr(0, null);
            }
        });
    }

    /**
     * A successful change does not redraw the counter from the sent value. It fetches the couple
     * info again, so the stored couple_dday and the counter come from the server. Any other flag
     * shows the failure toast.
     */
    public void coupleDdayNext(RCoupleDDay coupleDDay) {

        if (coupleDDay.getParam().getComplete_flag() == 1) {
            getCoupleInfo();
        } else {
            Toast.makeText(this, getString(R.string.sidemenu_dday_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the same D-day failure toast for both types, without the server message.
     */
    public void coupleDdayErr(int type, String msg) {
        Toast.makeText(this, getString(R.string.sidemenu_dday_failed), Toast.LENGTH_LONG).show();
    }

    /**
     * Signed the same way as getCoupleInfo. Only the endpoint called differs.
     */
    public void breakCouple() {
        long userId = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String randomKey = UtilManager.getInstance().createSecretKey();
        String source = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + randomKey;
        String session = UtilManager.getInstance().makeMD5(source);

        CoupleInfo coupleInfo = new CoupleInfo();
        coupleInfo.user_id = userId;
        coupleInfo.random_key = randomKey;
        coupleInfo.session_key = session;
        breakCouple(coupleInfo);
    }

    public void breakCouple(CoupleInfo coupleInfo) {
        // Not cancelled in onDestroy, so this callback may still run after the menu has closed.
        breakCouple = RetrofitManager.getInstance().breakCouple(coupleInfo);
        breakCouple.enqueue(new Callback<RCoupleInfo>() {
            @Override
            public void onResponse(Call<RCoupleInfo> call, Response<RCoupleInfo> response) {

                // Same three outcomes as getCoupleInfo, ending in breakCoupleNext or
                // breakCoupleErr.
                if (response.isSuccessful()) {
                    RCoupleInfo breakInfo = response.body();

                    if (breakInfo.getResult().code == Definition.ERR_SUCCESS) {
                        breakCoupleNext(breakInfo);
                    } else {
                        breakCoupleErr(1, breakInfo.getResult().msg);
                    }
                } else {
                    breakCoupleErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RCoupleInfo> call, Throwable t) {
                breakCoupleErr(0, null);
            }
        });
    }

    /**
     * Runs on any ERR_SUCCESS reply without checking complete_flag. It clears the stored couple
     * data and switches to the same unpaired layout and text that coupleInfoNext uses.
     */
    public void breakCoupleNext(RCoupleInfo breakInfo) {
        Toast.makeText(this, getString(R.string.setting_couple_break_complete), Toast.LENGTH_LONG).show();

        // With couple_id back to 0, later openings of the menu take the unpaired path in onCreate.
        MApp.getMAppContext().getDataManager().setPrefInteger("couple_id", 0);
        MApp.getMAppContext().getDataManager().setPrefString("couple_name", "");
        MApp.getMAppContext().getDataManager().setPrefString("couple_profile_url", "");
        MApp.getMAppContext().getDataManager().setPrefString("couple_dday", "");

        layoutCouple.setVisibility(View.VISIBLE);
        btnRegisterCouple.setVisibility(View.VISIBLE);
        textCoupleBreak.setVisibility(View.GONE);

        layoutMyProfile.setVisibility(View.GONE);
        layoutPartnerProfile.setVisibility(View.GONE);
        layoutHeart.setVisibility(View.GONE);
        textDDay.setVisibility(View.GONE);

        String nicknameCode = getString(R.string.register_nickname)
                +" : "
                + MApp.getMAppContext().getDataManager().getPrefString("nickname", "");
        nicknameCode += "\n"+ getString(R.string.sidemenu_couple_code)
                + " : "
                + MApp.getMAppContext().getDataManager().getPrefString("recommend_code", "");

        textMyNickname.setText(nicknameCode);
    }

    /**
     * Type 1 shows the server's message, any other type the generic network error.
     */
    public void breakCoupleErr(int type, String msg) {
        Toast.makeText(this, type == 1 ? msg : getString(R.string.err_network_access), Toast.LENGTH_LONG).show();
    }

    /**
     * Signed the same way as getCoupleInfo before the sign-out request is sent.
     */
    public void signoutTogether() {
        long userId = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String randomKey = UtilManager.getInstance().createSecretKey();
        String source = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + randomKey;
        String session = UtilManager.getInstance().makeMD5(source);

        CoupleInfo coupleInfo = new CoupleInfo();
        coupleInfo.user_id = userId;
        coupleInfo.random_key = randomKey;
        coupleInfo.session_key = session;
        signout(coupleInfo);
    }

    public void signout(CoupleInfo coupleInfo) {
        // Not cancelled in onDestroy, so a reply can still arrive after the menu has closed.
        signout = RetrofitManager.getInstance().signout(coupleInfo);
        signout.enqueue(new Callback<RCoupleInfo>() {
            @Override
            public void onResponse(Call<RCoupleInfo> call, Response<RCoupleInfo> response) {

                // Same three outcomes as getCoupleInfo, ending in signoutNext or signoutErr.
                if (response.isSuccessful()) {
                    RCoupleInfo signoutInfo = response.body();

                    if (signoutInfo.getResult().code == Definition.ERR_SUCCESS) {
                        signoutNext(signoutInfo);
                    } else {
                        signoutErr(1, signoutInfo.getResult().msg);
                    }
                } else {
                    signoutErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RCoupleInfo> call, Throwable t) {
                signoutErr(0, null);
            }
        });
    }

    /**
     * Only complete_flag 1 signs out. Any other flag leaves the preferences alone and shows
     * nothing.
     */
    public void signoutNext(RCoupleInfo coupleInfo) {
        if (coupleInfo.getParam().getComplete_flag() == 1) {
            Toast.makeText(this, getString(R.string.setting_signout_complete), Toast.LENGTH_LONG).show();

            // Clears the couple data first, then the account data below, so no pairing outlives
            // the account.
            MApp.getMAppContext().getDataManager().setPrefInteger("couple_id", 0);
            MApp.getMAppContext().getDataManager().setPrefString("couple_name", "");
            MApp.getMAppContext().getDataManager().setPrefString("couple_profile_url", "");
            MApp.getMAppContext().getDataManager().setPrefString("couple_dday", "");

            // Resets user id and access key, so later requests are signed with an empty key and id
            // 0 until a new login stores real values. Gender falls back to GENDER_MAN.
            MApp.getMAppContext().getDataManager().setPrefLong("user_id", 0);
            MApp.getMAppContext().getDataManager().setPrefString("access_key", "");
            MApp.getMAppContext().getDataManager().setPrefString("nickname", "");
            MApp.getMAppContext().getDataManager().setPrefString("profile_url", "");
            MApp.getMAppContext().getDataManager().setPrefInteger("gender", Definition.GENDER_MAN);
            MApp.getMAppContext().getDataManager().setPrefString("recommend_code", "");

            // Marks the user as logged out in preferences.
            MApp.getMAppContext().getDataManager().setPrefBoolean("login_state", false);

            // Finishes directly without the fade. The caller gets RESULT_OK with no Intent, which
            // no other path sends.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Type 1 shows the server's message, any other type the generic network error.
     */
    public void signoutErr(int type, String msg) {
        Toast.makeText(this, type == 1 ? msg : getString(R.string.err_network_access), Toast.LENGTH_LONG).show();
    }
}
