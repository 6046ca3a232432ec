/*
 * Lets the user build a post from a title, an optional tag and an ordered list of text, link and
 * image blocks, then sends it to the server. Child screens for text, links, tags and confirmation
 * popups are opened for a result, and onActivityResult turns each returned extra into an insert, a
 * replace or a state change on editorAdapter, which holds the blocks shown in editList. An image
 * goes through the gallery pick, a read-permission check, cropping and an optional downscale, then
 * a multipart temp upload; the URL that comes back becomes an image block. Saving copies the
 * adapter items with their order into mediaDataList, turns them into JSON with Gson and posts them
 * with a session key built from the stored access key and a fresh random key. Pending Retrofit
 * calls are kept in fields so onDestroy can cancel them.
 */
package com.h2m.together.view.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.container.list.EditorAdapter;
import com.h2m.together.container.list.EditorViewHolder;
import com.h2m.together.container.listener.EditorClickListener;
import com.h2m.together.container.listener.EditorDragListener;
import com.h2m.together.container.listener.EditorTouchHelperCallback;
import com.h2m.together.manager.Definition;
import com.h2m.together.manager.RealPathUtil;
import com.h2m.together.manager.RecycleUtils;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Common.MediaData;
import com.h2m.together.model.Request.AddPost;
import com.h2m.together.model.Response.RAddPost;
import com.h2m.together.model.Response.RImageUpload;
import com.h2m.together.network.RManager.RetrofitManager;
import com.h2m.together.view.popup.PopupNotice;
import com.h2m.together.view.popup.PopupSelection;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements EditorDragListener; onStartDrag passes a row holder to the ItemTouchHelper built in
 * initView.
 */
public class WriteActivity extends BaseActivity implements EditorDragListener {
    public static final String TAG = "WriteActivity";

    Button btnBack, btnSave, btnWriteImage, btnWriteGif, btnWriteText, btnWriteLink;
    TextView textTag, textLabel, textGuide, textTagLabel;
    EditText editTitle;
    RelativeLayout layoutTag, layoutSubMenu;
    RecyclerView editList;
    LinearLayoutManager linearLayoutManager;
    ItemTouchHelper mItemTouchHelper;
    /** This screen's listener on the static EditorAdapter.clickListener, cleared at destroy if still set. */
    EditorClickListener clickListener;
    EditorAdapter editorAdapter;

    // http
    ProgressDialog progressDialog;
    /**
     * Tag returned by EditorTagActivity. It stays null until that screen returns and is sent
     * unchanged by savePostData, so a post saved without opening the tag editor carries a null
     * tag.
     */
    String post_tag;

    /**
     * Holds only the most recent temp image upload, because each upload replaces it; onDestroy can
     * cancel only that one.
     */
    Call<RImageUpload> setTmpImgCall;
    Call<RAddPost> addPostCall;

    //variable
    List<MediaData> mediaDataList = new ArrayList<>();

    //region BaseActivity Override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setBtnClickListener, because the click handlers use views,
        // editorAdapter and linearLayoutManager that initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write);

        initView();
        setBtnClickListener();

        Date now = new Date();
        // The date pattern comes from the write_date string resource and is applied in the
        // device's default locale, so each translation can set its own format.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.write_date), Locale.getDefault());
        textLabel.setText(simpleDateFormat.format(now));
    }

    /**
     * Every exit path goes through finish: backing out, confirming the leave popup, or a completed
     * save. Each one therefore gets the fade-out exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The intro chain runs only while layoutTag is still hidden. Once the chain has reached
        // the tag layout, coming back from a child editor or popup resumes without replaying it.
        if(layoutTag.getVisibility() != View.VISIBLE) {
            startAniTitleView();
        }
    }

    /**
     * First of four chained fades: title, tag layout, sub menu, then guide text. Each view becomes
     * visible when its fade starts, and the next step starts when that fade ends. Each step loads
     * its own Animation, so the listeners never share one object.
     */
    public void startAniTitleView() {
        Animation aniFade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        aniFade.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation ani) {  // 페이드 인이 시작할때 이벤트

                // view 설정
                editTitle.setVisibility(View.VISIBLE);

            }

            public void onAnimationRepeat(Animation ani) {
            }
            public void onAnimationEnd(Animation ani) {  // 페이드 인이 끝났을때 이벤트

                // 다음 동작 실행
                startAniTagView();
            }
        });

        editTitle.startAnimation(aniFade);
    }

    /**
     * Second step, started only from the end of the title fade.
     */
    public void startAniTagView() {
        Animation aniFade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        aniFade.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation ani) {  // 페이드 인이 시작할때 이벤트

                // view 설정
                layoutTag.setVisibility(View.VISIBLE);

            }

            public void onAnimationRepeat(Animation ani) {
            }
            public void onAnimationEnd(Animation ani) {  // 페이드 인이 끝났을때 이벤트

                // 다음 동작 실행
                startAniSubMenuView();
            }
        });

        layoutTag.startAnimation(aniFade);
    }

    /**
     * Third step; the guide fade follows when this one ends.
     */
    public void startAniSubMenuView() {
        Animation aniFade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        aniFade.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation ani) {  // 페이드 인이 시작할때 이벤트
                // view 설정
                layoutSubMenu.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation ani) {
            }
            public void onAnimationEnd(Animation ani) {  // 페이드 인이 끝났을때 이벤트

                // 다음 동작 실행
                startAniGuideView();
            }
        });

        layoutSubMenu.startAnimation(aniFade);
    }

    /**
     * Last step of the chain. It is also called on its own whenever the block list becomes empty,
     * to fade the guide hint back in; its end listener starts nothing further.
     */
    public void startAniGuideView() {
        Animation aniFade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        aniFade.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation ani) {  // 페이드 인이 시작할때 이벤트

                // view 설정
                textGuide.setVisibility(View.VISIBLE);

            }

            public void onAnimationRepeat(Animation ani) {
            }
            public void onAnimationEnd(Animation ani) {
            }
        });

        textGuide.startAnimation(aniFade);
    }

    /**
     * Network calls are cancelled before the views are recycled. Their onFailure callbacks then
     * see isCanceled and return without touching the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        //Distroy Network
        setNetworkDistroy();
        // The static listener would otherwise keep this screen alive after it is gone.
        if(EditorAdapter.clickListener == clickListener)
            EditorAdapter.clickListener = null;

        //Recycle image from win root
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        // Only asks the runtime for a collection after the view tree's bitmaps have been recycled;
        // the JVM may ignore the request.
        System.gc();
    }
    //endregion

    //region use ItemTouchHelper
    public void setNetworkDistroy() {
        // Either call may still be null if no upload or save was ever started. Cancelling a call
        // that has already finished has no effect in OkHttp.
        if(setTmpImgCall != null) {
            setTmpImgCall.cancel();
        }

        if(addPostCall != null) {
            addPostCall.cancel();
        }
    }

    /**
     * Starts a drag for the given row through mItemTouchHelper. How a moved row reorders the data
     * is decided by EditorTouchHelperCallback, which wraps editorAdapter.
     */
    @Override
    public void onStartDrag(EditorViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }
    //endregion

    //region set UI element
    private void initView() {
        //Layout
        layoutTag = findViewById(R.id.layoutTag);
        layoutSubMenu = findViewById(R.id.layoutSubMenu);


        //Text
        textLabel = findViewById(R.id.textLabel);
        textGuide = findViewById(R.id.textGuide);
        textTagLabel = findViewById(R.id.textTagLabel);
        textTag = findViewById(R.id.textTag);
        editTitle = findViewById(R.id.editTitle);

        //Button
        btnBack = findViewById(R.id.btnBack);
        btnSave = findViewById(R.id.btnSave);
        btnWriteImage = findViewById(R.id.btnWriteImage);
        btnWriteGif = findViewById(R.id.btnWriteGif);
        btnWriteText = findViewById(R.id.btnWriteText);
        btnWriteLink = findViewById(R.id.btnWriteLink);

        // Font setting
        MApp.getMAppContext().setNormalFontToView(textTag, textLabel, textGuide, editTitle);
        MApp.getMAppContext().setBoldFontToView(textTagLabel);

        //Recycler View
        editList = findViewById(R.id.editList);
        // Tells RecyclerView that adapter changes never change its own size, so inserting or
        // removing a row does not force a full relayout of the parent.
        editList.setHasFixedSize(true);

        // Kept as a field because several handlers ask it for the last visible row when they
        // choose where a new block goes.
        linearLayoutManager = new LinearLayoutManager(this);
        editList.setLayoutManager(linearLayoutManager);

        editorAdapter = new EditorAdapter(this, this);
        // The listener is assigned through the class name, so it lives on the EditorAdapter class
        // itself and not on this adapter instance; onDestroy clears it if still ours.
        EditorAdapter.clickListener = clickListener = new EditorClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Only text and link blocks can be edited. They reopen their editor with edit flag
                // 1 and this row's position, so the result replaces the row in place; tapping an
                // image block does nothing.
                UtilManager.ELog(TAG, "onItemClick:" + position);

                //editMediaData 데이터 획득
                MediaData editMediaData = editorAdapter.getItem(position);

                // type 0: 텍스트, 2: 링크 (편집 플래그 1: 수정)
                if(editMediaData.type == Definition.POST_TYPE_TEXT) {
                    moveToTextActivity(1, position, editMediaData.contents, editMediaData.options);
                }
                else if(editMediaData.type == Definition.POST_TYPE_LINK) {
                    moveToLinkActivity(1, position, editMediaData.contents);
                }
            }

            @Override
            public void onItemDelete(int position, View v) {
                // Removes the tapped block, then updates the guide: it stays hidden while rows
                // remain and fades back in once the list is empty.
                UtilManager.ELog(TAG, "onItemDelete:" + position);

                //editMediaData 데이터 획득
                MediaData deleteMediaData = editorAdapter.getItem(position);

                editorAdapter.delData(deleteMediaData);
                // Only the removed row is animated out instead of refreshing the whole list. This
                // must follow delData so the adapter count is already lower when it is checked
                // below.
                editorAdapter.notifyItemRemoved(position);

                int adapterCount = editorAdapter.getItemCount();
                if(adapterCount > 0) {
                    textGuide.setVisibility(View.GONE);
                }
                else {
                    startAniGuideView();
                }
            }
        };

        // The touch helper wraps editorAdapter and is attached to editList, so drags started
        // through onStartDrag reorder the same data the list shows.
        EditorTouchHelperCallback editorTouchHelperCallback = new EditorTouchHelperCallback(editorAdapter);
        mItemTouchHelper = new ItemTouchHelper(editorTouchHelperCallback);
        mItemTouchHelper.attachToRecyclerView(editList);
        editList.setAdapter(editorAdapter);
    }
    //endregion

    //region Button onClick setting
    private void setBtnClickListener() {
        // Same rule as the hardware back key in onKeyDown. An empty list closes at once with
        // RESULT_CANCELED; otherwise a confirmation popup opens, and its answer is handled under
        // REQ_POPUP_GUIDE.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterCount = editorAdapter.getItemCount();

                if (adapterCount > 0) {
                    String guide = getString(R.string.write_back_guide);
                    moveToPopupActivity(getString(R.string.write_back), guide, getString(R.string.ok), getString(R.string.no), Definition.REQ_POPUP_GUIDE);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });

        // Checks run in order: first a non-empty title, then enough text. Only after both pass
        // does the save confirmation open, and a yes there under REQ_POPUP_SAVE starts the
        // request.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //타이틀 체크
                int titleCount = editTitle.getText().length();
                if(titleCount == 0) {
                    Toast.makeText(getApplicationContext(), R.string.write_title, Toast.LENGTH_SHORT).show();
                    return;
                }

                //내용 카운트 체크
                int totalCount = 0;
                // Only text blocks count toward the minimum; links and images add nothing. Text
                // blocks "ab" and "cde" give 2 + 3 = 5 and pass, while a single block "abcd" gives
                // 4 and shows the warning.
                for(int i = 0; i < editorAdapter.getItemCount(); i++) {
                    MediaData mediaData = editorAdapter.getItem(i);
                    if(mediaData.type == Definition.POST_TYPE_TEXT) {
                        totalCount += mediaData.contents.length();
                    }
                }

                if(totalCount < 5) {
                    Toast.makeText(getApplicationContext(), R.string.write_warn_contents2, Toast.LENGTH_SHORT).show();
                    return;
                }

                String guide = getString(R.string.write_save_guide);
                moveToPopupActivity(getString(R.string.write_save_title), guide, getString(R.string.ok), getString(R.string.no), Definition.REQ_POPUP_SAVE);

            }
        });

        btnWriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterCount = editorAdapter.getItemCount();

                // Counts image blocks, GIFs included. The check below is count > 10, so the picker
                // still opens with 10 images already present, and the warning appears only from
                // 11.
                int imageCount = 0;
                for(int i = 0; i < adapterCount; i++) {
                    MediaData mediaData = editorAdapter.getItem(i);
                    if(mediaData.type == Definition.POST_TYPE_IMAGE) {
                        imageCount++;
                    }
                }

                if(imageCount > 10 ) {
                    Toast.makeText(getApplicationContext(), R.string.write_warn_contents_num, Toast.LENGTH_SHORT).show();
                    return;
                }

                selectGallery();
            }
        });

        // Tapping the guide hint does the same as the text button. It asks for a new text block
        // after the last visible row, which is RecyclerView.NO_POSITION (-1) while the list is
        // empty.
        textGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = linearLayoutManager.findLastVisibleItemPosition();
                moveToTextActivity(0, position, null , null);
            }
        });

        btnWriteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position goes to EditorTextActivity as EditPosition and comes back in the
                // result, where it decides between appending and inserting.
                int position = linearLayoutManager.findLastVisibleItemPosition();
                moveToTextActivity(0, position, null, null);
            }
        });

        btnWriteGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterCount = editorAdapter.getItemCount();

                // Besides the shared image limit, the GIF picker is refused as soon as any image
                // block counts as a GIF. A block counts when its URL contains "gif" or "GIF"
                // anywhere in the string.
                int imageGifCount = 0;
                int imageCount = 0;
                for(int i = 0; i < adapterCount; i++) {
                    MediaData mediaData = editorAdapter.getItem(i);
                    if(mediaData.type == Definition.POST_TYPE_IMAGE) {
                        imageCount++;

                        if(mediaData.contents.contains("gif") || mediaData.contents.contains("GIF")) {
                            imageGifCount++;
                        }
                    }
                }

                if(imageCount > 10 ) {
                    Toast.makeText(getApplicationContext(), R.string.write_warn_contents_num, Toast.LENGTH_SHORT).show();
                    return;
                }

                if(imageGifCount > 0) {
                    Toast.makeText(getApplicationContext(), R.string.write_warn_contents_num_gif, Toast.LENGTH_SHORT).show();
                    return;
                }

                selectGifGallery();
            }
        });

        btnWriteLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = linearLayoutManager.findLastVisibleItemPosition();
                moveToLinkActivity(0, position, null);
            }
        });

        textTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToTagActivity();
            }
        });
    }
    //endregion

    //region set button/text click to use event
    public void moveToTagActivity() {
        // Opening the tag editor; the tag comes back under REQ_EDITOR_TAG.
        Intent intent = new Intent(this, EditorTagActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an instance of the target that is already on
        // top instead of stacking a second copy; every launcher here uses the same pair.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The current tag is passed only after one has been set. Until then textTag shows the
        // write_tag placeholder, which must not be sent back as a tag.
        if (post_tag != null && post_tag.length() > 0) {
            intent.putExtra("PopupTagValue", textTag.getText().toString());
        }

        startActivityForResult(intent, Definition.REQ_EDITOR_TAG);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * editFlag 0 asks for a new block and 1 for editing the row at position. Only in edit mode are
     * the current text and its options sent. The child returns EditFlag and EditPosition so
     * onActivityResult can tell the two cases apart.
     */
    public void moveToTextActivity(int editFlag, int position, String editValue, String options) {
        Intent intent = new Intent(this, EditorTextActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EditFlag", editFlag);
        intent.putExtra("EditPosition", position);

        if (editFlag != 0) {
            intent.putExtra("EditValue", editValue);
            intent.putExtra("EditOptions", options);
        }

        startActivityForResult(intent, Definition.REQ_EDITOR_TEXT);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Same contract as moveToTextActivity, but link blocks carry no options.
     */
    public void moveToLinkActivity(int editFlag, int position, String editValue) {
        Intent intent = new Intent(this, EditorLinkActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EditFlag", editFlag);
        intent.putExtra("EditPosition", position);

        if (editFlag != 0) {
            intent.putExtra("EditValue", editValue);
        }

        startActivityForResult(intent, Definition.REQ_EDITOR_LINK);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * The answer comes back as the boolean extra PopupSelectResult under requestCode;
     * onActivityResult reads it for REQ_POPUP_GUIDE and REQ_POPUP_SAVE.
     */
    public void moveToPopupActivity(String title, String message, String firstButton, String secondButton, int requestCode) {
        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", firstButton);
        intent.putExtra("PopupSecondButton", secondButton);

        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * One-button notice that addPostNext and addPostErr open for save and network errors.
     */
    public void moveToNoticeActivity(String title, String message, String closeButton, int requestCode) {
        Intent intent = new Intent(this, PopupNotice.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupCloseButton", closeButton);

        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Opens any activity class for a result, with the same flags and fade-in as the other
     * launchers.
     */
    public void moveToActivityForResult(Class cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }
    //endregion

    //region Process after termination of child activity
    private void selectGallery(){
        // The chooser's result comes back under REQ_IMAGE_PICKER. There the picked URI goes
        // through the read-permission check and then into the cropper.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(Intent.createChooser(intent, "Image Select"), Definition.REQ_IMAGE_PICKER);
    }

    private void selectGifGallery(){
        // A GIF is uploaded straight from the picker without cropping, because the cropper here
        // writes JPEG output. EXTRA_MIME_TYPES limits pickers that honour it to GIF files.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/gif");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/gif"});
        startActivityForResult(intent, Definition.REQ_EDITOR_GIF);
    }

    /**
     * The crop output is compressed to JPEG at Definition.POST_QUALITY, and the result comes back
     * to onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setOutputCompressQuality(Definition.POST_QUALITY)
                .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                .start(this);
    }

    /**
     * Scales a cropped image down to Definition.POST_RESIZE wide, keeping the aspect ratio, saves
     * it as JPEG and uploads that file. An image no wider than the limit makes this method do
     * nothing, which is why onActivityResult sends such images to uploadFile.
     */
    public void resizeImageFile(String filePath) {

        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        float imageWidth = bitmap.getWidth();
        float imageHeight = bitmap.getHeight();
        float resizeWidth = Definition.POST_RESIZE;
         if(imageWidth > resizeWidth){
            // The height is divided by the same ratio. If POST_RESIZE is 1000, a 3000x2000 image
            // gives ratio 3.0 and height 666.67, which the int cast makes 666, so the result is
            // 1000x666.
            float ratio = imageWidth / resizeWidth;
            float resizeHeight = imageHeight / ratio;
            // Passing false turns off bilinear filtering, so pixels are picked by nearest
            // neighbour.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) resizeWidth, (int) resizeHeight, false);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, Definition.POST_QUALITY, baos);

            // Every resize writes the same tmp.jpg in the scoped temp folder. createNewFile
            // creates the file only when it is missing, and the stream below replaces any old
            // contents.
            File f = new File(UtilManager.getInstance().getTmpScopedStorage(this) + File.separator + "tmp.jpg");
            try {
                f.createNewFile();
                // try-with-resources closes the stream before the multipart body below reads the
                // file.
                try (FileOutputStream fos = new FileOutputStream(f)) {
                    fos.write(baos.toByteArray());
                }

                //이미지 업로드
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.profile_img_load));
                }

                // Shown just before the request; the callbacks in setTmpUpload dismiss it.
                progressDialog.show();

                RequestBody profileImage = RequestBody.create(MediaType.parse("multipart/form-data"), f);
                MultipartBody.Part body = MultipartBody.Part.createFormData("tmp_img", f.getName(), profileImage);

                String userIdValue = String.valueOf(MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L));
                RequestBody user_id = RequestBody.create(MultipartBody.FORM, userIdValue);
                String random_key = UtilManager.getInstance().createSecretKey();
                RequestBody rkey = RequestBody.create(MultipartBody.FORM, random_key);

                String preAccessKey = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
                String session_key_p = preAccessKey + random_key;
                String session_key_m = UtilManager.getInstance().makeMD5(session_key_p);
                RequestBody skey = RequestBody.create(MultipartBody.FORM, session_key_m);

                setTmpUpload(user_id, rkey, skey, body);
            } catch (IOException e) {
                // A failed create or write skips the upload and shows the failure toast. The
                // progress dialog has not been shown yet at that point, so nothing is left on
                // screen.
                e.printStackTrace();
                Toast.makeText(this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The first block handles the cropper's own request codes. The switch below handles this
     * screen's Definition codes, and only when the child returned RESULT_OK, so a cancelled editor
     * or popup changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle result of pick image chooser
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            // This branch serves CropImage's own picker. The gallery button here uses
            // REQ_IMAGE_PICKER instead, and both paths end in the same permission check.
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                // 201 is the code matched in onRequestPermissionsResult, which resumes cropping
                // from mCropImageUri once permission is granted.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            } else {
                startCropImageActivity(imageUri);
            }
        }
        // handle result of CropImageActivity
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                BitmapFactory.Options ob = new BitmapFactory.Options();
                // With inJustDecodeBounds only the width and height are read into ob, and no
                // pixels are allocated. decodeFile returns null in this mode, which is why its
                // result is ignored.
                ob.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(RealPathUtil.getRealPath(this, resultUri), ob);

                int imageWidth = ob.outWidth;
                int imageHeight = ob.outHeight;
                UtilManager.ELog(TAG, "imageHeight:" + imageHeight + ",imageWidth:" + imageWidth);
                // Only an image wider than POST_RESIZE is decoded again and scaled down; any other
                // is uploaded unchanged from the cropper's file. The height is logged but plays no
                // part in the choice.
                if(ob.outWidth > Definition.POST_RESIZE){
                    resizeImageFile(RealPathUtil.getRealPath(this, resultUri));
                } else {
                    uploadFile(resultUri);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
            }
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //GIF 이미지 업로드 요청
                case Definition.REQ_EDITOR_GIF: {
                    // As with the image picker, a result with no URI is reported and not uploaded.
                    Uri uri = data.getData();

                    // A result with no URI is reported with a toast, and the return skips the rest
                    // of this method.
                    if(uri == null) {
                        Toast.makeText(this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    uploadFile(uri);

                    break;
                }

                //이미지 선택 결과 (크롭 후 업로드)
                case Definition.REQ_IMAGE_PICKER: {
                    Uri uri = data.getData();

                    if(uri == null) {
                        Toast.makeText(this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // For API >= 23 we need to check specifically that we have permissions to read external storage.
                    if (CropImage.isReadExternalStoragePermissionsRequired(this, uri)) {
                        // request permissions and handle the result in onRequestPermissionsResult()
                        mCropImageUri = uri;
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                    } else {
                        startCropImageActivity(uri);
                    }
                    break;
                }

                //태그 편집 팝업
                case Definition.REQ_EDITOR_TAG: {
                    // A non-empty tag is shown in white. An empty one resets the label to the gray
                    // write_tag placeholder, and post_tag keeps the empty string, which
                    // moveToTagActivity treats as no tag.
                    post_tag = data.getStringExtra("PopupTagValue");
                    if (post_tag.length() > 0) {
                        textTag.setText(post_tag);
                        textTag.setTextColor(UtilManager.getColor(this, R.color.color_white));
                    } else {
                        textTag.setText(R.string.write_tag);
                        textTag.setTextColor(UtilManager.getColor(this, R.color.color_gray));
                    }
                    break;
                }

                //텍스트 편집 요청
                case Definition.REQ_EDITOR_TEXT: {
                    int editFlag = data.getIntExtra("EditFlag", 0);
                    // -1 is the default when the extra is missing, and it is also the NO_POSITION
                    // value sent for an empty list; both mean append.
                    int position = data.getIntExtra("EditPosition", -1);
                    String editValue = data.getStringExtra("EditValue");
                    String editOptions = data.getStringExtra("EditOptions");

                    if (editFlag == 0) {
                        MediaData addMediaData = new MediaData();
                        addMediaData.type = Definition.POST_TYPE_TEXT;
                        addMediaData.contents = editValue;
                        addMediaData.options = editOptions;

                        int adapterCount = editorAdapter.getItemCount();
                        // A position beyond the list, such as 7 when only 5 blocks exist, falls
                        // back to appending.
                        if(position > adapterCount) position = -1;

                        if(position == -1) {
                            editorAdapter.addData(addMediaData);
                            editorAdapter.notifyDataSetChanged();
                            editList.scrollToPosition(editorAdapter.getItemCount() - 1);
                        }
                        else {
                            // The new block goes right after the row that was last visible when
                            // the editor opened. With last visible row 3, it is inserted at index
                            // 4 and the list scrolls there.
                            editorAdapter.addDataAtPosition(addMediaData, position+1);
                            editorAdapter.notifyDataSetChanged();

                            editList.scrollToPosition(position+1);
                        }
                    } else {
                        // Edit mode changes the item found at the returned position and hands it
                        // to replaceData. Only that row is refreshed, and its type stays text.
                        MediaData replaceMediaData = editorAdapter.getItem(position);
                        replaceMediaData.contents = editValue;
                        replaceMediaData.options = editOptions;

                        editorAdapter.replaceData(replaceMediaData, position);
                        editorAdapter.notifyItemChanged(position);
                    }

                    // The guide hint is hidden while any block exists and fades back in only when
                    // the list is empty.
                    int adapterCount = editorAdapter.getItemCount();
                    if(adapterCount > 0) {
                        textGuide.setVisibility(View.GONE);
                    }
                    else {
                        startAniGuideView();
                    }

                    break;
                }

                //링크 편집 요청
                case Definition.REQ_EDITOR_LINK: {
                    int editFlag = data.getIntExtra("EditFlag", 0);
                    int position = data.getIntExtra("EditPosition", -1);
                    String editValue = data.getStringExtra("EditValue");

                    if (editFlag == 0) {
                        MediaData addMediaData = new MediaData();
                        addMediaData.type = Definition.POST_TYPE_LINK;
                        addMediaData.contents = editValue;

                        int adapterCount = editorAdapter.getItemCount();
                        // Same insertion rules as text blocks: a missing or too-large position
                        // appends, otherwise the block goes after the returned row.
                        if(position > adapterCount) position = -1;

                        if(position == -1) {
                            editorAdapter.addData(addMediaData);
                            editorAdapter.notifyDataSetChanged();
                            editList.scrollToPosition(editorAdapter.getItemCount() - 1);
                        }
                        else {
                            editorAdapter.addDataAtPosition(addMediaData, position+1);
                            editorAdapter.notifyDataSetChanged();

                            editList.scrollToPosition(position+1);
                        }
                    } else {
                        // Editing a link changes only its contents; options are left as they were.
                        MediaData replaceMediaData = editorAdapter.getItem(position);
                        replaceMediaData.contents = editValue;

                        editorAdapter.replaceData(replaceMediaData, position);
                        editorAdapter.notifyItemChanged(position);
                    }

                    int adapterCount = editorAdapter.getItemCount();
                    if(adapterCount > 0) {
                        textGuide.setVisibility(View.GONE);
                    }
                    else {
                        startAniGuideView();
                    }

                    break;
                }

                //팝업 선택 창 결과
                case Definition.REQ_POPUP_GUIDE: {
                    // Yes in the leave popup drops the draft and closes with RESULT_CANCELED; no
                    // keeps the editor open.
                    Boolean selResult = data.getBooleanExtra("PopupSelectResult", false);
                    if (selResult) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    break;
                }
                case Definition.REQ_POPUP_SAVE: {
                    Boolean selResult = data.getBooleanExtra("PopupSelectResult", false);
                    if (selResult) {
                        // Cleared before each save attempt so a retry after a failed request does
                        // not send blocks twice.
                        mediaDataList.clear();

                        for(int i = 0; i < editorAdapter.getItemCount(); i++) {
                            MediaData mediaData = editorAdapter.getItem(i);
                            // order gets each block's current adapter index, so rows rearranged by
                            // dragging are sent in the order shown.
                            mediaData.order = i;

                            mediaDataList.add(mediaData);
                        }

                        // The list must be filled before savePostData, which turns mediaDataList
                        // into JSON.
                        savePostData();
                    }

                    break;
                }
            }
        }
    }
    //endregion

    //region Key click down (back button) event
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back-key press is intercepted; every other key, and the key release, goes to
        // super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    int adapterCount = editorAdapter.getItemCount();

                    if(adapterCount > 0) {
                        String guide = getString(R.string.write_back_guide);
                        moveToPopupActivity(getString(R.string.write_back), guide, getString(R.string.ok), getString(R.string.no), Definition.REQ_POPUP_GUIDE);

                        // The key is not passed to super here, so the default back handling does
                        // not run and the confirmation popup decides whether the screen closes.
                        return false;
                    }
                    else {
                        setResult(RESULT_CANCELED);
                        finish();

                        return true;
                    }
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }
    //endregion

    //region onRequestPermissionResult
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The saved URI is cropped only when the first result is granted. A denial, or an empty
        // result from an interrupted prompt, shows the photo permission warning.
        if (requestCode == 201) {
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                Toast.makeText(this, R.string.write_warn_photo, Toast.LENGTH_SHORT).show();
            }
        }
    }
    //endregion

    // region http upload
    Uri mCropImageUri;
    /**
     * Uploads a picked or cropped image file unchanged. The request carries the file as part
     * tmp_img plus user_id, rkey and skey form fields; skey is the MD5 of the stored access key
     * followed by the fresh random key sent as rkey.
     */
    private void uploadFile(Uri original) {
        // Created lazily and set back to null when an upload ends, so each upload gets a fresh
        // dialog.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.profile_img_load));
        }

        progressDialog.show();

        Log.e("uploadFile", "Uri:" + original);
        // RealPathUtil turns the content URI into a file path so it can be wrapped in a File for
        // the multipart body.
        String filePath = RealPathUtil.getRealPath(this, original);
        Log.e("uploadFile", "FilePath:" + filePath);

        File file = new File(filePath);
        RequestBody profileImage = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("tmp_img", file.getName(), profileImage);

        // user_id falls back to -1 when no id is stored.
        String userIdValue = String.valueOf(MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L));
        RequestBody user_id = RequestBody.create(MultipartBody.FORM, userIdValue);
        String random_key = UtilManager.getInstance().createSecretKey();
        RequestBody rkey = RequestBody.create(MultipartBody.FORM, random_key);

        String preAccessKey = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
        String session_key_p = preAccessKey + random_key;
        String session_key_m = UtilManager.getInstance().makeMD5(session_key_p);
        RequestBody skey = RequestBody.create(MultipartBody.FORM, session_key_m);

        setTmpUpload(user_id, rkey, skey, body);
    }

    /**
     * The call is stored in setTmpImgCall before it is queued, so onDestroy can cancel it while it
     * runs.
     */
    public void setTmpUpload(RequestBody user_id, RequestBody rkey, RequestBody skey, MultipartBody.Part body) {

        setTmpImgCall = RetrofitManager.getInstance().setTmpUpload(user_id, rkey, skey, body);
        setTmpImgCall.enqueue(new Callback<RImageUpload>() {
            @Override
            public void onResponse(Call<RImageUpload> call, Response<RImageUpload> response) {

                // The dialog is dismissed on every outcome before the result is examined, and set
                // to null so the next upload creates a new one.
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (response.isSuccessful()) {
                    // Http Response Success
                    RImageUpload result = response.body();
                    // A successful HTTP status is not enough: the body's result code must equal
                    // Definition.ERR_SUCCESS, and any other code passes the server message on to
                    // imgUploadErr.
                    if (result.getResult().code == Definition.ERR_SUCCESS) {
                        imgUploadNext(result);
                    } else {
                        // Response Wrong Message
                        imgUploadErr(1, result.getResult().msg);
                    }
                } else {
                    // Http Response Error
                    imgUploadErr(0, null);
                }

            }

            @Override
            public void onFailure(Call<RImageUpload> call, Throwable t) {
                // Http Fail Error
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // A call cancelled by onDestroy has no screen left to report to.
                if (call.isCanceled()) return;

                imgUploadErr(0, null);
            }
        });
    }

    /**
     * complete_flag 1 means the server returned the stored image's URL. That URL becomes an image
     * block with empty options, inserted after the last visible row, or appended when no row is
     * visible.
     */
    public void imgUploadNext(RImageUpload result) {

        // 1. complete flag check
        if (result.getParam().getComplete_flag() == 1) {

            // 2. img_url parsing
            String imgUrl = result.getParam().getImg_url();

            MediaData addMediaData = new MediaData();
            addMediaData.type = Definition.POST_TYPE_IMAGE;
            addMediaData.contents = imgUrl;
            addMediaData.options = "";

            int targetPosition = linearLayoutManager.findLastVisibleItemPosition();
            // NO_POSITION here means no row is on screen, normally an empty list, so the block
            // goes at the end.
            if(targetPosition == RecyclerView.NO_POSITION) {
                editorAdapter.addData(addMediaData);
                editorAdapter.notifyDataSetChanged();
                editList.scrollToPosition(editorAdapter.getItemCount() - 1);
            }
            else {
                editorAdapter.addDataAtPosition(addMediaData, targetPosition+1);
                editorAdapter.notifyDataSetChanged();

                editList.scrollToPosition(targetPosition+1);
            }


        } else {
            Toast.makeText(this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
        }

        // Refreshes the guide even when the upload was rejected, so the hint matches the current
        // block count.
        int adapterCount = editorAdapter.getItemCount();
        if(adapterCount > 0) {
            textGuide.setVisibility(View.GONE);
        }
        else {
            startAniGuideView();
        }
    }

    /**
     * Every error type shows the same generic photo upload failure toast.
     */
    public void imgUploadErr(int errType, String errMsg) {
        Toast.makeText(this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
    }
    //endregion

    //region http addPost
    private void savePostData() {
        // Builds the AddPost request from the snapshot made under REQ_POPUP_SAVE, so mediaDataList
        // must be filled before this runs.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);
        String random_key = UtilManager.getInstance().createSecretKey();
        String preAccessKey = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
        String session_key_p = preAccessKey + random_key;
        // The session key is the MD5 of the stored access key followed by this random key. Both
        // the key and random_key are sent, and a new random key is made for each request.
        String session_key_m = UtilManager.getInstance().makeMD5(session_key_p);

        // Request Setting
        AddPost addPost = new AddPost();
        addPost.user_id = user_id;
        addPost.random_key = random_key;
        addPost.session_key = session_key_m;
        addPost.post_tag = post_tag;
        addPost.title = editTitle.getText().toString();
        // media_data is the whole ordered block list turned into a single JSON string, not a
        // nested object.
        addPost.media_data = new Gson().toJson(mediaDataList);

        addPost(addPost);
    }

    public void addPost(AddPost addPost) {

        // Stored before it is queued so onDestroy can cancel a save that is still running.
        addPostCall = RetrofitManager.getInstance().addPost(addPost);
        addPostCall.enqueue(new Callback<RAddPost>() {
            @Override
            public void onResponse(Call<RAddPost> call, Response<RAddPost> response) {
                if (response.isSuccessful()) {

                    // Http Response Success
                    RAddPost raddPost = response.body();

                    // As with uploads, the body's result code must equal Definition.ERR_SUCCESS;
                    // any other code passes the server message to addPostErr.
                    if (raddPost.getResult().code == Definition.ERR_SUCCESS) {
                        // Response Right Message
                        addPostNext(raddPost);

                    } else {
                        // Response Wrong Message
                        addPostErr(1, raddPost.getResult().msg);
                    }
                } else {
                    // Http Response Error
                    addPostErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RAddPost> call, Throwable t) {
                // A call cancelled by onDestroy has no screen left to report to.
                if (call.isCanceled()) return;
                // Http Fail Error
                addPostErr(0, null);
            }
        });
    }

    /**
     * complete_flag 1 shows the completion toast and finishes with RESULT_OK. Any other value
     * keeps the draft open and shows the save error notice, so the user can try saving again.
     */
    public void addPostNext(RAddPost raddPost) {

        // 1. complete flag check
        if (raddPost.getParam().getComplete_flag() == 1) {

            String write_complete = getString(R.string.write_complete);
            Toast.makeText(getApplicationContext(), write_complete, Toast.LENGTH_SHORT).show();

            setResult(RESULT_OK);
            finish();

        } else {
            String title = getString(R.string.err_save_title);
            String message = getString(R.string.err_save_contents);
            moveToNoticeActivity(title, message, getString(R.string.close), 0);
        }

    }

    /**
     * errType 1 means the server answered with an error code, and its message is shown as a toast.
     * errType 0 covers HTTP errors and transport failures and opens the network error notice.
     */
    public void addPostErr(int errType, String errMsg) {
        if (errType == 1) {
            Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
        } else {
            String title = getString(R.string.err_network_title);
            String message = getString(R.string.err_network_access);
            moveToNoticeActivity(title, message, getString(R.string.close), 0);
        }
    }
    //endregion
}
