/*
 * Lets the user enter a web link, preview its title, description and first image, and return it to
 * the caller. The caller passes an edit flag, a position and an optional value. When the flag is
 * not 0, the value is loaded and checked at once. The check button adds a missing scheme, starts
 * TextCrawler, and the preview callback fills the image and text views. Confirm returns the flag,
 * the position and the link as RESULT_OK, but only after a check has run and the link has at least
 * 10 characters.
 */
package com.h2m.together.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.manager.RecycleUtils;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;

public class EditorLinkActivity extends BaseActivity {
    public static final String TAG = "EditorLinkActivity";

    /**
     * Extra keys used both for the incoming intent and for the returned result.
     */
    public static final String EDIT_FLAG = "EditFlag";
    public static final String EDIT_VALUE = "EditValue";
    public static final String EDIT_POSITION = "EditPosition";


    Button btnBack, btnConfirm, btnCheck;
    TextView textTitle, textGuide;

    TextView linkURLTitle, linkURL;
    ImageView imgLink;

    EditText editLink;

    TextCrawler textCrawler;
    LinkPreviewCallback linkPreviewCallback;

    RelativeLayout editorLinkLayout;

    /**
     * The flag and position are sent back unchanged, so the caller can tell which entry the link
     * belongs to.
     */
    int flag = 0;
    int position = -1;

    /**
     * Becomes true once the check button has run. Confirm refuses the link until then.
     */
    boolean checkLink = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_write_link);
        initView();
        setBtnClickListener();

        textCrawler = new TextCrawler();
        linkPreviewCallback = new LinkPreviewCallback() {
            @Override
            public void onPre() {

            }

            @Override
            public void onPos(SourceContent sourceContent, boolean isNull) {
                try {
                    if (sourceContent.getImages().size() > 0) {
                        String imgUrl = sourceContent.getImages().get(0);
                        if ( !(imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) ) {
                            String httpUrl = "http:" + imgUrl;
                            if (!httpUrl.startsWith("http://")) {
                                httpUrl = "http://" + imgUrl;
                            }
                            imgUrl = httpUrl;
                        }
                        Glide.with(getApplicationContext())
                                .load(imgUrl)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(imgLink);
                    } else {
                        imgLink.setImageResource(R.drawable.write_link);
                    }

                } catch(Exception e) {
                    // Any exception while reading or loading the image falls back to the default
                    // link drawable.
                    imgLink.setImageResource(R.drawable.write_link);
                }

                // Title and description are set outside the try, so they show even when the image
                // fails.
                linkURLTitle.setText(sourceContent.getTitle());
                linkURL.setText(sourceContent.getDescription());
            }
        };

        Intent intent = getIntent();
        // A missing flag defaults to -1, which is not 0 and so also takes the prefill path below.
        flag = intent.getIntExtra(EDIT_FLAG, -1);
        position = intent.getIntExtra(EDIT_POSITION, -1);

        if (flag != 0) {
            String value = intent.getStringExtra(EDIT_VALUE);

            editLink.setText(value);
            // Runs the check handler directly, which adds a scheme if needed and starts the
            // preview for the passed value.
            btnCheck.callOnClick();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();

        // While the layout is still GONE, it slides in with start_up and becomes visible when the
        // animation starts, so later resumes do not replay it.
        if (editorLinkLayout.getVisibility() == View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.start_up);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    editorLinkLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            editorLinkLayout.startAnimation(animation);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops any preview still loading before the views are recycled.
        textCrawler.cancel();

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView() {
        btnBack = (Button)findViewById(R.id.btnBack);
        btnConfirm = (Button)findViewById(R.id.btnConfirm);
        btnCheck = (Button)findViewById(R.id.btnCheck);

        textTitle = (TextView) findViewById(R.id.textTitle);
        textGuide = (TextView) findViewById(R.id.textGuide);

        linkURLTitle = (TextView) findViewById(R.id.linkURLTitle);
        linkURL = (TextView) findViewById(R.id.linkURL);
        imgLink = (ImageView) findViewById(R.id.imgLink);

        editLink = (EditText)findViewById(R.id.editLink);

        editorLinkLayout = (RelativeLayout)findViewById(R.id.editorLinkLayout);

        MApp.getMAppContext().setNormalFontToView(textTitle, textGuide, editLink, btnCheck);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts only when a check has run and the text has 10 or more characters.
                // Otherwise it shows the link guide.
                if ((editLink.getText().toString().length() >= 10) && checkLink) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editLink.getWindowToken(), 0);

                    Intent intent = new Intent();
                    intent.putExtra(EDIT_FLAG, flag);
                    intent.putExtra(EDIT_POSITION, position);
                    intent.putExtra(EDIT_VALUE, editLink.getText().toString());
                    setResult(RESULT_OK, intent);

                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.write_link_guide, Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLink = true;

                String url = editLink.getText().toString();
                if ( (url.startsWith("http://") || url.startsWith("https://")) ) {
                    textCrawler.makePreview(linkPreviewCallback, url);
                } else {
                    String httpUrl = "http:" + url;
                    if (!httpUrl.startsWith("http://")) {
                        httpUrl = "http://" + url;
                    }
                    url = httpUrl;
                    editLink.setText(url);
                    textCrawler.makePreview(linkPreviewCallback, url);
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editLink.getWindowToken(), 0);
            }
        });

        editLink.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // The keyboard's done key shows the guide for empty input and otherwise acts like
                // the check button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    String linkTmp = editLink.getText().toString();
                    if (linkTmp == null || linkTmp.length() == 0) {
                        Toast.makeText(EditorLinkActivity.this, getString(R.string.write_link_guide), Toast.LENGTH_SHORT).show();
                        handled = true;
                    } else {
                        btnCheck.callOnClick();
                        handled = true;
                    }
                }

                // Only the done action is consumed. Other actions return false and keep their
                // default handling.
                return handled;
            }
        });
    }
}
