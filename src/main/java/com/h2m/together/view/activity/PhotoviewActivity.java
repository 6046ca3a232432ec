/*
 * Shows one image, whose URL arrives in the PHOTOVIEW_IMAGE_URL extra, in a PhotoView loaded
 * through Glide with a cross-fade. URLs containing ".gif" are loaded as animated GIFs with every
 * disk cache strategy applied, and other URLs use Glide's defaults. The on-screen back button and
 * the hardware back key both close the screen with RESULT_OK, and finish swaps in a fade-out exit
 * animation.
 */
package com.h2m.together.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.h2m.together.R;
import com.h2m.together.manager.RecycleUtils;

public class PhotoviewActivity extends BaseActivity {
    public static final String TAG = "PhotoviewActivity";

    /**
     * Intent extra key under which callers such as PostActivity put the image URL; onCreate reads
     * it back.
     */
    public static final String PHOTOVIEW_IMAGE_URL = "PhotoviewImage";

    PhotoView photoView;
    Button btnBack;

    String image_url;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.activity_photoview);
        initView();
        setBtnClickListener();

        Intent intent = getIntent();
        image_url = intent.getStringExtra(PHOTOVIEW_IMAGE_URL);

        // A plain substring test, so a URL like "x/a.gif?s=1" also takes the GIF path, while a GIF
        // whose URL lacks ".gif" loads as a still image.
        if (image_url.contains(".gif")) {
            Glide.with(this).asGif().load(image_url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .into(photoView);
        } else {
            Glide.with(this).load(image_url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(photoView);
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the closing screen fades out, with no enter animation for the
        // screen beneath.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView() {

        btnBack = findViewById(R.id.btnBack);
        photoView = findViewById(R.id.photoView);
    }

    private void setBtnClickListener() {

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on the key-down event, and returning true keeps the default back
        // handling from also running.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    setResult(RESULT_OK);
                    finish();
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);

    }
}
