/*
 * Edits one block of text together with its size, color, alignment and weight. The caller passes
 * EDIT_FLAG and EDIT_POSITION. For any flag other than 0 it also passes the text and an
 * underscore-joined option string, which onCreate parses into the four option fields. setOptions
 * then paints the field and the indicator icons from those fields. The buttons change the fields
 * and the view together. Confirm sends back the flag, position, text and a rebuilt option string
 * in the same format, so the result can be fed into this screen again.
 */
package com.h2m.together.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.manager.RecycleUtils;
import com.h2m.together.manager.UtilManager;

public class EditorTextActivity extends BaseActivity {
    public static final String TAG = "EditorTextActivity";

    /**
     * Intent extra keys shared by the incoming request and the returned result; onCreate reads the
     * same four keys that confirm writes.
     */
    public static final String EDIT_FLAG = "EditFlag";
    public static final String EDIT_POSITION = "EditPosition";
    public static final String EDIT_VALUE = "EditValue";
    public static final String EDIT_OPTIONS = "EditOptions";

    RelativeLayout editorTextLayout;
    Button btnBack;
    Button btnConfirm;
    Button btnSize;
    Button btnColor;
    Button btnSort;
    Button btnFont;
    TextView textTitle;
    TextView textSize;
    ImageView imgSort;
    ImageView imgType;
    ImageView imgColor;
    EditText editText;

    RelativeLayout layoutSelectColor;
    Button btnSelectBlack;
    Button btnSelectBlue;
    Button btnSelectRed;
    Button btnSelectYellow;
    Button btnSelectGray;

    int flag = 0;       // 0: insert, otherwise edit existing text
    /**
     * Passed through unchanged from the intent to the result; -1 when the caller gave none.
     */
    int position = -1;

    // color codes: 1000 black, 2000 blue, 3000 red, 4000 yellow, 5000 gray
    // sort values are gravities: 3 left, 1 center, 5 right
    int optionSize;
    int optionColor;
    int optionSort;
    int optionFont;
    /**
     * Text and option string as received for editing, used only in onCreate; the result is built
     * from the live EditText and option fields instead.
     */
    String text;
    String options;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_text);

        // init layout
        initView();
        // set click listener
        setBtnClickListener();

        Intent intent = getIntent();
        // A missing EDIT_FLAG reads as -1, which is not 0 and therefore takes the edit branch that
        // expects EDIT_VALUE and EDIT_OPTIONS.
        flag = intent.getIntExtra(EDIT_FLAG, -1);
        position = intent.getIntExtra(EDIT_POSITION, -1);
        if(flag != 0) {
            text = intent.getStringExtra(EDIT_VALUE);
            editText.setText(text);
            options = intent.getStringExtra(EDIT_OPTIONS);
            // The option string has the form size_color_sort_font; for example "18_2000_1_1" gives
            // size 18 sp, blue, centered and bold. Each part is parsed as an int, so at least four
            // numeric parts are needed.
            String[] optionArr = options.split("_");
            optionSize = Integer.valueOf(optionArr[0]);
            optionColor = Integer.valueOf(optionArr[1]);
            optionSort = Integer.valueOf(optionArr[2]);
            optionFont = Integer.valueOf(optionArr[3]);
        } else {
            // Defaults for new text: 14 sp, black, left-aligned, normal weight.
            optionSize = 14;
            optionColor = 1000;
            optionSort = Gravity.LEFT;
            optionFont = 0;
        }

        // Runs after the fields are set in either branch, so the EditText and the size, color,
        // sort and type indicators all match the starting options.
        setOptions();
    }

    @Override
    public void finish() {
        super.finish();
        // activity transition
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());  // 재귀 형태로 모든레이아웃 초기화
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        editorTextLayout = (RelativeLayout) findViewById(R.id.editorTextLayout);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnSize = (Button) findViewById(R.id.btnSize);
        btnColor = (Button) findViewById(R.id.btnColor);
        btnSort = (Button) findViewById(R.id.btnSort);
        btnFont = (Button) findViewById(R.id.btnFont);
        textTitle = (TextView) findViewById(R.id.textTitle);
        textSize = (TextView) findViewById(R.id.textSize);
        imgSort = (ImageView) findViewById(R.id.imgSort);
        imgType = (ImageView) findViewById(R.id.imgType);
        imgColor = (ImageView) findViewById(R.id.imgColor);
        editText = (EditText) findViewById(R.id.editText);
        // Focus starts on the text field when the screen opens.
        editText.requestFocus();

        layoutSelectColor = (RelativeLayout) findViewById(R.id.layoutSelectColor);
        btnSelectBlack = (Button) findViewById(R.id.btnSelectBlack);
        btnSelectBlue = (Button) findViewById(R.id.btnSelectBlue);
        btnSelectRed = (Button) findViewById(R.id.btnSelectRed);
        btnSelectYellow = (Button) findViewById(R.id.btnSelectYellow);
        btnSelectGray = (Button) findViewById(R.id.btnSelectGray);

        MApp.getMAppContext().setNormalFontToView(textTitle, textSize);
    }

    // click button functions
    private void setBtnClickListener() {
        // back button listener
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // confirm button listener
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is refused with a toast and the screen stays open; whitespace alone
                // still counts as text.
                if(editText.getText().toString().length() < 1) {
                    Toast.makeText(getApplicationContext(), R.string.write_warn_contents_text, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The keyboard is hidden before the result is set and the screen finishes.
                InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                Intent intent = new Intent();
                intent.putExtra(EDIT_FLAG, flag);
                intent.putExtra(EDIT_POSITION, position);
                intent.putExtra(EDIT_VALUE, editText.getText().toString());
                // Rebuilt in the same size_color_sort_font order that onCreate parses, e.g.
                // 14_1000_3_0 for the defaults.
                intent.putExtra(EDIT_OPTIONS, optionSize + "_" + optionColor + "_" + optionSort + "_" + optionFont);

                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles 12 -> 14 -> 18 -> 22 -> 25 -> 12. A size outside these five, such as one
                // parsed from the option string, stays unchanged but is still applied below.
                if(optionSize == 12)
                    optionSize = 14;
                else if(optionSize == 14)
                    optionSize = 18;
                else if(optionSize == 18)
                    optionSize = 22;
                else if(optionSize == 22)
                    optionSize = 25;
                else if(optionSize == 25)
                    optionSize = 12;

                // Both the field and the size label are resized, so the label previews the chosen
                // size as well as showing its number.
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, optionSize);
                textSize.setTextSize(TypedValue.COMPLEX_UNIT_SP, optionSize);
                textSize.setText(String.valueOf(optionSize));
            }
        });

        btnColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the palette; choosing any color below also hides it.
                if(layoutSelectColor.getVisibility() == View.GONE) {
                    layoutSelectColor.setVisibility(View.VISIBLE);
                } else {
                    layoutSelectColor.setVisibility(View.GONE);
                }
            }
        });
        btnSelectBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutSelectColor.setVisibility(View.GONE);

                // The code stored here is what setOptions and the returned option string use. The
                // icon and text color are set alongside it so the view matches without calling
                // setOptions.
                optionColor = 1000;
                imgColor.setImageResource(R.drawable.write_text_color_black);
                editText.setTextColor(UtilManager.getColor(getApplicationContext(), R.color.color_black));
            }
        });
        btnSelectBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutSelectColor.setVisibility(View.GONE);

                optionColor = 2000;
                imgColor.setImageResource(R.drawable.write_text_color_blue);
                editText.setTextColor(UtilManager.getColor(getApplicationContext(), R.color.color_blue));
            }
        });
        btnSelectRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutSelectColor.setVisibility(View.GONE);

                optionColor = 3000;
                imgColor.setImageResource(R.drawable.write_text_color_red);
                editText.setTextColor(UtilManager.getColor(getApplicationContext(), R.color.color_pink));
            }
        });
        btnSelectYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutSelectColor.setVisibility(View.GONE);

                optionColor = 4000;
                imgColor.setImageResource(R.drawable.write_text_color_yellow);
                editText.setTextColor(UtilManager.getColor(getApplicationContext(), R.color.color_yellow));
            }
        });
        btnSelectGray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutSelectColor.setVisibility(View.GONE);

                optionColor = 5000;
                imgColor.setImageResource(R.drawable.write_text_color_gray);
                editText.setTextColor(UtilManager.getColor(getApplicationContext(), R.color.color_dark_gray));
            }
        });

        btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles left -> center -> right -> left. Any other stored gravity matches no
                // branch and is kept with the icon unchanged, though setGravity still applies it.
                if(optionSort == Gravity.LEFT) {
                    optionSort = Gravity.CENTER_HORIZONTAL;
                    imgSort.setImageResource(R.drawable.write_text_sort_center);
                } else if(optionSort == Gravity.CENTER_HORIZONTAL) {
                    optionSort = Gravity.RIGHT;
                    imgSort.setImageResource(R.drawable.write_text_sort_right);
                } else if(optionSort == Gravity.RIGHT) {
                    optionSort = Gravity.LEFT;
                    imgSort.setImageResource(R.drawable.write_text_sort_left);
                }
                editText.setGravity(optionSort);
            }
        });

        btnFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between 0 (normal) and 1 (bold). This button leaves any other value as
                // it is, while setOptions displays such a value as bold.
                if(optionFont == 0) {
                    optionFont = 1;
                    imgType.setImageResource(R.drawable.write_text_type_bold);
                    MApp.getMAppContext().setBoldFontToView(editText);
                } else if(optionFont == 1) {
                    optionFont = 0;
                    imgType.setImageResource(R.drawable.write_text_type_normal);
                    MApp.getMAppContext().setNormalFontToView(editText);
                }
            }
        });
    }

    /**
     * Paints the whole view from the four option fields at once and is used when the screen opens;
     * the buttons update only the part they change.
     */
    public void setOptions() {
        textSize.setTextSize(TypedValue.COMPLEX_UNIT_SP, optionSize);
        textSize.setText(String.valueOf(optionSize));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, optionSize);

        // A color code outside 1000-5000 is shown as black, but optionColor keeps the unknown
        // code, so confirm returns it unchanged.
        if(optionColor == 1000) {
            editText.setTextColor(UtilManager.getColor(getApplicationContext(), R.color.color_black));
            imgColor.setImageResource(R.drawable.write_text_color_black);
        } else if(optionColor == 2000) {
            editText.setTextColor(UtilManager.getColor(getApplicationContext(), R.color.color_blue));
            imgColor.setImageResource(R.drawable.write_text_color_blue);
        } else if(optionColor == 3000) {
            editText.setTextColor(UtilManager.getColor(getApplicationContext(), R.color.color_pink));
            imgColor.setImageResource(R.drawable.write_text_color_red);
        } else if(optionColor == 4000) {
            editText.setTextColor(UtilManager.getColor(getApplicationContext(), R.color.color_yellow));
            imgColor.setImageResource(R.drawable.write_text_color_yellow);
        } else if(optionColor == 5000) {
            editText.setTextColor(UtilManager.getColor(getApplicationContext(), R.color.color_dark_gray));
            imgColor.setImageResource(R.drawable.write_text_color_gray);
        } else {
            editText.setTextColor(UtilManager.getColor(getApplicationContext(), R.color.color_black));
            imgColor.setImageResource(R.drawable.write_text_color_black);
        }
        // Gravity is applied as stored; only the icon falls back to left for values other than
        // center and right.
        editText.setGravity(optionSort);
        if(optionSort == Gravity.CENTER_HORIZONTAL) {
            imgSort.setImageResource(R.drawable.write_text_sort_center);
        } else if(optionSort == Gravity.RIGHT) {
            imgSort.setImageResource(R.drawable.write_text_sort_right);
        } else {
            imgSort.setImageResource(R.drawable.write_text_sort_left);
        }
        // Any font value other than 0 is treated as bold.
        if(optionFont == 0) {
            MApp.getMAppContext().setNormalFontToView(editText);
            imgType.setImageResource(R.drawable.write_text_type_normal);
        } else {
            MApp.getMAppContext().setBoldFontToView(editText);
            imgType.setImageResource(R.drawable.write_text_type_bold);
        }
    }
}
