/*
 * A profile step where the user picks a gender before registering. The choice is held in
 * selected_gender, which defaults to woman, and the two gender buttons switch it while swapping
 * their selected and deselected backgrounds. Next stores the choice in the "gender" preference and
 * opens RegisterActivity for a result. When registration returns OK, this screen also returns OK
 * and closes, so the caller sees one finished step; back returns RESULT_CANCELED.
 */
package com.h2m.together.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.manager.Definition;
import com.h2m.together.manager.RecycleUtils;

public class ProfileActivity extends BaseActivity {
    Button btnProfileMan;
    Button btnProfileWoman;

    TextView textProfileMan;
    TextView textProfileWoman;

    TextView textProfileLabel;
    TextView textProfileQuestion;

    RelativeLayout layoutGender;

    Button btnNext;

    int selected_gender = Definition.GENDER_WOMAN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        // Reset on every creation, so a recreated screen starts from the same default as the field
        // initializer.
        selected_gender = Definition.GENDER_WOMAN;

        initView();
        setBtnClickListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.end_exit);
    }

    private void initView() {

        btnNext = findViewById(R.id.btnNext);
        btnProfileMan = findViewById(R.id.btnProfileMan);
        btnProfileWoman = findViewById(R.id.btnProfileWoman);
        textProfileLabel = findViewById(R.id.textProfileLabel);
        textProfileQuestion = findViewById(R.id.textProfileQuestion);
        textProfileMan = findViewById(R.id.textProfileMan);
        textProfileWoman = findViewById(R.id.textProfileWoman);
        layoutGender = findViewById(R.id.layoutGender);

        MApp.getMAppContext().setNormalFontToView(
                btnNext, textProfileLabel, textProfileQuestion, textProfileMan, textProfileWoman);
    }

    private void setBtnClickListener() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before leaving, so screens opened next can read the gender from
                // preferences.
                MApp.getMAppContext().getDataManager().setPrefInteger("gender", selected_gender);
                moveToActivityForResult(RegisterActivity.class, Definition.REQ_REGISTER_ACTIVITY);
            }
        });

        btnProfileMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the gender that is already selected does nothing, so the backgrounds
                // stay as they are.
                if (selected_gender == Definition.GENDER_MAN)
                    return;

                selected_gender = Definition.GENDER_MAN;
                btnProfileMan.setBackgroundResource(R.drawable.profile_man_selected);
                btnProfileWoman.setBackgroundResource(R.drawable.profile_woman_deselected);
            }
        });

        btnProfileWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected_gender == Definition.GENDER_WOMAN)
                    return;

                selected_gender = Definition.GENDER_WOMAN;
                btnProfileMan.setBackgroundResource(R.drawable.profile_man_deselected);
                btnProfileWoman.setBackgroundResource(R.drawable.profile_woman_selected);
            }
        });
    }

    public void moveToActivityForResult(Class c, int requestCode) {
        Intent intent = new Intent(this, c);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, requestCode);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance; the start_enter animation here
        // pairs with end_exit, which is used in finish.
        overridePendingTransition(R.anim.start_enter, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful registration is passed on; after a cancelled one the user stays here
        // and can choose again.
        if (resultCode != RESULT_OK)
            return;

        switch(requestCode) {
            case Definition.REQ_REGISTER_ACTIVITY:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back always reports RESULT_CANCELED, so the caller can tell leaving here
                    // apart from finishing registration.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
