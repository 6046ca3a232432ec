/*
 * Plays a chain of four animations: icon, app name, divider line, then subtitle. Each one starts
 * the next from onAnimationEnd. At the end it routes to login, password or main depending on the
 * login_state and password_enable preferences. The subtitle text is chosen before the chain
 * starts, from the stored nickname and couple_name.
 */
package com.h2m.together.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.h2m.together.MApp;
import com.h2m.together.R;

public class SplashActivity extends BaseActivity {

    ImageView imgAppIcon;
    TextView textAppName;
    TextView textSubTitle;
    View lineLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        imgAppIcon = findViewById(R.id.imgAppIcon);
        textAppName = findViewById(R.id.textAppName);
        textSubTitle = findViewById(R.id.textSubTitle);
        lineLogo = findViewById(R.id.lineLogo);
        // login_state is set to true by RegisterActivity after a completed registration.
        boolean loginState = MApp.getMAppContext().getDataManager().getPrefBoolean("login_state", false);
        if(!loginState) {
            textSubTitle.setText(R.string.spash_sub_title_no_login);
        } else {
            String nickName = MApp.getMAppContext().getDataManager().getPrefString("nickname", "");
            String coupleName = MApp.getMAppContext().getDataManager().getPrefString("couple_name", "");
            // The personal subtitle needs a stored couple_name. With nickname "A" and couple name
            // "B", the text is "A" + spash_sub_title_with + "B" + spash_sub_title.
            if(coupleName.length() > 0) {
                String mainTextTitle = nickName + getString(R.string.spash_sub_title_with) + coupleName + getString(R.string.spash_sub_title);
                textSubTitle.setText(mainTextTitle);
            } else {
                textSubTitle.setText(R.string.spash_sub_title_no_login);
            }
        }

        // Only the app name and subtitle get the normal font; the icon and line are not text.
        MApp.getMAppContext().setNormalFontToView(textAppName, textSubTitle);
        startAniIconView();
    }

    @Override
    public void finish() {
        super.finish();
        // Closes the splash screen with a fade-out instead of the default transition.
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * First step: each view is made visible as its animation starts, so it appears through the
     * fade rather than before it.
     */
    public void startAniIconView() {
        Animation mAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow_more);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imgAppIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startAniAppNameView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        imgAppIcon.startAnimation(mAnimation);
    }

    /**
     * Second step, started only after the icon animation ends.
     */
    public void startAniAppNameView() {
        Animation mAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow_more);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                textAppName.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startAniTitleView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        textAppName.startAnimation(mAnimation);
    }

    /**
     * Third step: the divider line grows with x_size_up instead of fading in.
     */
    public void startAniTitleView() {
        Animation mAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.x_size_up);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                lineLogo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startAniSubTitleView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        lineLogo.startAnimation(mAnimation);
    }

    /**
     * Last step: its end decides which screen opens next.
     */
    public void startAniSubTitleView() {
        Animation mAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow_more);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                textSubTitle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // login_state is read again here rather than reused from onCreate.
                boolean loginState = MApp.getMAppContext().getDataManager().getPrefBoolean("login_state", false);
                if(!loginState) {
                    moveToLoginActivity();
                } else {
                    // A logged-in user with password_enable set must pass PasswordLActivity before
                    // reaching the main screen.
                    boolean passwordLock = MApp.getMAppContext().getDataManager().getPrefBoolean("password_enable", false);
                    if(passwordLock) {
                        moveToPasswordActivity();
                    } else {
                        moveToMainActivity();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        textSubTitle.startAnimation(mAnimation);
    }
    /**
     * Each of the three moves calls finish, so pressing back on the next screen does not return to
     * the splash.
     */
    public void moveToLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_slow_more, 0);
        finish();
    }

    public void moveToPasswordActivity() {
        Intent intent = new Intent(this, PasswordLActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_slow_more, 0);
        finish();
    }

    public void moveToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_slow_more, 0);
        finish();
    }
}
