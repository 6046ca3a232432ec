/*
 * Lets the user edit an existing post: the title and tag come from DataManager.postData, and the
 * post's media blocks are fetched from the server into an EditorAdapter list. The user can add,
 * edit, reorder and delete text, link, image and GIF blocks. Each child screen (editors, popups,
 * gallery, cropper) reports back through onActivityResult by request code, and that handler
 * updates the shared adapter list, post_tag or deletedMediaIDs. Images are cropped, downscaled
 * when too wide, and uploaded to temporary storage; the returned URL becomes a new image block. A
 * confirmed save sends the title, tag, blocks in list order and deleted media ids to the server as
 * JSON. DataManager.postData must be set before this screen starts, because onCreate reads it at
 * once.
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
import com.h2m.together.manager.DataManager;
import com.h2m.together.manager.Definition;
import com.h2m.together.manager.RealPathUtil;
import com.h2m.together.manager.RecycleUtils;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Common.MediaData;
import com.h2m.together.model.Common.PostData;
import com.h2m.together.model.Request.EditPost;
import com.h2m.together.model.Request.GetMedia;
import com.h2m.together.model.Response.REditPost;
import com.h2m.together.model.Response.RGetMedia;
import com.h2m.together.model.Response.RImageUpload;
import com.h2m.together.network.RManager.RetrofitManager;
import com.h2m.together.view.popup.PopupNotice;
import com.h2m.together.view.popup.PopupSelection;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditPostActivity extends BaseActivity implements EditorDragListener {
    public static final String TAG = "EditPostActivity";

    /**
     * Hold the latest upload and save calls so setNetworkDistroy can cancel them; each new request
     * overwrites its field.
     */
    Call<RImageUpload> setTmpImgCall;
    Call<REditPost> editPostCall;
    Call<RGetMedia> getMediaCall;

    /**
     * The post being edited, taken from DataManager.postData; its post_id keys both the media
     * fetch and the save request.
     */
    PostData postData;
    /**
     * Current tag text: it starts as postData.tag, is replaced by each tag-editor result, and is
     * sent unchanged on save.
     */
    String post_tag;
    /**
     * Filled only when the save popup is confirmed, as a snapshot of the adapter's blocks in
     * on-screen order, then serialized by savePostData.
     */
    List<MediaData> mediaDataList = new ArrayList<>();
    /**
     * Server ids of blocks the user deleted in this session; blocks created here carry media_id -1
     * and are never added, so only blocks the server knows are reported.
     */
    List<Integer> deletedMediaIDs = new ArrayList<>();

    RelativeLayout layoutTag;
    RelativeLayout layoutSubMenu;
    TextView textLabel;
    TextView textGuide;
    TextView textTagLabel;
    TextView textTag;
    EditText editTitle;
    Button btnBack;
    Button btnSave;
    Button btnWriteImage;
    Button btnWriteGif;
    Button btnWriteText;
    Button btnWriteLink;

    RecyclerView editList;
    EditorAdapter editorAdapter;
    ItemTouchHelper mItemTouchHelper;
    /** This screen's listener on the static EditorAdapter.clickListener, cleared at destroy if still set. */
    EditorClickListener clickListener;
    LinearLayoutManager linearLayoutManager;
    /**
     * Image picked while read permission was still missing; kept so onRequestPermissionsResult can
     * start the crop once permission is granted.
     */
    Uri mCropImageUri;

    /**
     * Shared by both upload paths: created on first use and set back to null when the upload
     * callback dismisses it, so the next upload builds a fresh dialog.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write);

        initView();
        setBtnClickListener();

        postData = DataManager.postData;

        textLabel.setText(getString(R.string.write_modify));

        editTitle.setText(postData.title);
        post_tag = postData.tag;

        // An empty tag shows the placeholder string in gray instead of the tag in white; the
        // REQ_EDITOR_TAG result applies the same rule.
        if (post_tag.length() > 0) {
            textTag.setText(post_tag);
            textTag.setTextColor(UtilManager.getColor(this, R.color.color_white));
        } else {
            textTag.setText(R.string.write_tag);
            textTag.setTextColor(UtilManager.getColor(this, R.color.color_gray));
        }

        // The blocks arrive asynchronously, so the list stays empty until getMediaNext runs; a
        // failed fetch closes the screen in getMediaErr.
        getMediaData();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();

        // startAniTagView makes layoutTag visible when its animation starts, so after the first
        // run, returning from an editor, popup or picker does not replay the entry animations.
        if (layoutTag.getVisibility() != View.VISIBLE) {
            startAniTitleView();
            startAniTagView();
            startAniSubMenuView();
        }
    }

    /**
     * The view is made visible in onAnimationStart, so it appears as the fade begins and not
     * before.
     */
    public void startAniTitleView() {
        Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                editTitle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        editTitle.startAnimation(ani);
    }

    public void startAniTagView() {
        Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                layoutTag.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        layoutTag.startAnimation(ani);
    }

    /**
     * The media list is chained to the end of this animation, so the blocks fade in only after the
     * title, tag and sub-menu.
     */
    public void startAniSubMenuView() {
        Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                layoutSubMenu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startAniMediaView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        layoutSubMenu.startAnimation(ani);
    }

    /**
     * Shown when the block list becomes empty after a delete, an editor result or an upload;
     * tapping it opens a new text block.
     */
    public void startAniGuideView() {

        Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                textGuide.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        textGuide.startAnimation(ani);
    }

    /**
     * editList starts GONE in initView and becomes visible only through this animation.
     */
    public void startAniMediaView() {
        Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                editList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        editList.startAnimation(ani);
    }

    @Override
    public void onDestroy() {

        // Cancelling the in-flight calls first makes their onFailure see isCanceled and return, so
        // no callback touches this finished screen.
        super.onDestroy();

        setNetworkDistroy();
        // The static listener would otherwise keep this screen alive after it is gone.
        if(EditorAdapter.clickListener == clickListener)
            EditorAdapter.clickListener = null;

        // Recycles the view tree's resources and then asks for a collection; the screen must not
        // be used after this point.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    public void setNetworkDistroy() {
        if (setTmpImgCall != null) {
            setTmpImgCall.cancel();
        }
        if (editPostCall != null) {
            editPostCall.cancel();
        }
    }

    @Override
    public void onStartDrag(EditorViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Looks up every view, applies fonts, and wires the list, adapter, click listener and drag
     * helper; the adapter is set last, after the touch helper is attached.
     */
    private void initView() {
        layoutTag = findViewById(R.id.layoutTag);
        layoutSubMenu = findViewById(R.id.layoutSubMenu);

        textLabel = findViewById(R.id.textLabel);
        textGuide = findViewById(R.id.textGuide);
        textTagLabel = findViewById(R.id.textTagLabel);
        textTag = findViewById(R.id.textTag);
        editTitle = findViewById(R.id.editTitle);

        btnBack = findViewById(R.id.btnBack);
        btnSave = findViewById(R.id.btnSave);
        btnWriteImage = findViewById(R.id.btnWriteImage);
        btnWriteGif = findViewById(R.id.btnWriteGif);
        btnWriteText = findViewById(R.id.btnWriteText);
        btnWriteLink = findViewById(R.id.btnWriteLink);

        MApp.getMAppContext().setNormalFontToView(textTag, textLabel, textGuide, editTitle);
        MApp.getMAppContext().setBoldFontToView(textTagLabel);

        editList = findViewById(R.id.editList);
        // Hidden here and revealed by startAniMediaView once the sub-menu animation ends.
        editList.setVisibility(View.GONE);

        editList.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(EditPostActivity.this);
        editList.setLayoutManager(linearLayoutManager);

        // The activity is passed as both arguments, so the adapter reaches this screen both as its
        // context and as the EditorDragListener behind onStartDrag.
        editorAdapter = new EditorAdapter(EditPostActivity.this, this);

        // clickListener is a static field on EditorAdapter, so it holds whichever listener was
        // assigned last; onDestroy clears it if still ours.
        EditorAdapter.clickListener = clickListener = new EditorClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Text and link blocks reopen their editor with flag 1, their position and current
                // content; image blocks have no click action.
                UtilManager.ELog(TAG, "onItemClick:" + position);

                MediaData mediaData = editorAdapter.getItem(position);

                if (mediaData.type == Definition.POST_TYPE_TEXT) {
                    moveToTextActivity(1, position, mediaData.contents, mediaData.options);
                } else if (mediaData.type == Definition.POST_TYPE_LINK) {
                    moveToLinkActivity(1, position, mediaData.contents);
                }
            }

            @Override
            public void onItemDelete(int position, View view) {

                // The server id is recorded before the row is removed; once the list is empty the
                // guide text fades back in.
                UtilManager.ELog(TAG, "onItemDelete:" + position);

                MediaData mediaData = editorAdapter.getItem(position);

                // -1 marks a block created on this screen that the server has never stored, so
                // there is nothing to delete remotely.
                if (mediaData.media_id != -1) {
                    deletedMediaIDs.add(mediaData.media_id);
                }
                editorAdapter.delData(mediaData);
                editorAdapter.notifyItemRemoved(position);

                if (editorAdapter.getItemCount() > 0) {
                    textGuide.setVisibility(View.GONE);
                } else {
                    startAniGuideView();
                }
            }
        };

        // The callback is built around the same adapter the list shows, so drag moves act on the
        // same data the save reads.
        EditorTouchHelperCallback callback = new EditorTouchHelperCallback(this.editorAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);    //-- EditorTouchHelperCallback 을 파라미터로 던져줌
        mItemTouchHelper.attachToRecyclerView(editList);            //-- RecyclerView 에 ItemTouchHelper 를 붙임

        editList.setAdapter(editorAdapter);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation is needed only when blocks exist; the answer returns as
                // REQ_POPUP_GUIDE, and an empty list closes at once with RESULT_CANCELED.
                if (editorAdapter.getItemCount() > 0) {
                    String message = getString(R.string.write_back_guide);
                    moveToPopupActivity(getString(R.string.write_back), message, getString(R.string.ok), getString(R.string.no), Definition.REQ_POPUP_GUIDE);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saving needs a non-empty title and at least 5 characters across all text blocks;
                // link and image blocks do not count. For example, text blocks "ab" and "cd" total
                // 4 and show the warning, while "abc" and "de" total 5 and open the confirmation.
                if (editTitle.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.write_title, Toast.LENGTH_SHORT).show();
                } else {
                    int cntChar = 0;
                    MediaData mediaData;
                    for (int i = 0; i < editorAdapter.getItemCount(); i++) {
                        mediaData = editorAdapter.getItem(i);

                        if (mediaData.type == Definition.POST_TYPE_TEXT) {
                            cntChar += mediaData.contents.length();
                        }
                    }

                    if (cntChar < 5) {
                        Toast.makeText(getApplicationContext(), R.string.write_warn_contents2, Toast.LENGTH_SHORT).show();
                    } else {
                        String message = getString(R.string.write_save_guide);
                        moveToPopupActivity(getString(R.string.write_save_title), message, getString(R.string.ok), getString(R.string.no), Definition.REQ_POPUP_SAVE);
                    }
                }
            }
        });
        btnWriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts image blocks, GIFs included; with 10 or fewer the gallery opens, and with
                // 11 or more the limit toast is shown instead.
                int numImage = 0;

                MediaData mediaData;
                for (int i = 0; i < editorAdapter.getItemCount(); i++) {
                    mediaData = editorAdapter.getItem(i);

                    if (mediaData.type == Definition.POST_TYPE_IMAGE) {
                        numImage++;
                    }
                }

                if (numImage > 10) {
                    Toast.makeText(getApplicationContext(), R.string.write_warn_contents_num, Toast.LENGTH_SHORT).show();
                } else {
                    selectGallery();
                }
            }
        });

        textGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new block is placed after the last visible row; on an empty list this gives
                // RecyclerView.NO_POSITION (-1), which the text result handling treats as append.
                int position = linearLayoutManager.findLastVisibleItemPosition();
                moveToTextActivity(0, position, null, null);
            }
        });

        btnWriteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = linearLayoutManager.findLastVisibleItemPosition();
                moveToTextActivity(0, position, null, null);
            }
        });

        btnWriteGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GIFs are image blocks whose URL contains "gif" or "GIF". The image limit is
                // checked first, then a second GIF is refused, so a post holds at most one; for
                // example, one existing ".../a.gif" block gives numGif 1 and the GIF warning.
                int numImage = 0;
                int numGif = 0;

                MediaData mediaData;
                for (int i = 0; i < editorAdapter.getItemCount(); i++) {
                    mediaData = editorAdapter.getItem(i);

                    if (mediaData.type == Definition.POST_TYPE_IMAGE) {
                        numImage++;

                        if (mediaData.contents.contains("gif") || mediaData.contents.contains("GIF")) {
                            numGif++;
                        }
                    }
                }

                if (numImage > 10) {
                    Toast.makeText(getApplicationContext(), R.string.write_warn_contents_num, Toast.LENGTH_SHORT).show();
                } else if (numGif > 0) {
                    Toast.makeText(getApplicationContext(), R.string.write_warn_contents_num_gif, Toast.LENGTH_SHORT).show();
                } else {
                    selectGifGallery();
                }
            }
        });

        btnWriteLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with text, the link goes after the last visible row, or is appended when the
                // list is empty.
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

    /**
     * The current tag is passed only when one exists, so when the placeholder is showing the tag
     * editor starts empty instead of receiving the placeholder text.
     */
    public void moveToTagActivity() {
        Intent popupIntent = new Intent(EditPostActivity.this, EditorTagActivity.class);
        popupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (post_tag != null && post_tag.length() > 0) {
            popupIntent.putExtra("PopupTagValue", textTag.getText().toString());
        }

        startActivityForResult(popupIntent, Definition.REQ_EDITOR_TAG);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Flag 0 creates a block to be inserted after position; flag 1 edits the block at position and
     * also sends its text and options. onActivityResult reads EditFlag and EditPosition from the
     * result intent, so the editor must return them.
     */
    public void moveToTextActivity(int flag, int position, String msg, String options) {
        Intent popupIntent = new Intent(EditPostActivity.this, EditorTextActivity.class);
        popupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        popupIntent.putExtra("EditFlag", flag);
        popupIntent.putExtra("EditPosition", position);

        if (flag != 0) {
            popupIntent.putExtra("EditValue", msg);
            popupIntent.putExtra("EditOptions", options);
        }

        startActivityForResult(popupIntent, Definition.REQ_EDITOR_TEXT);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Same contract as moveToTextActivity, for link blocks, which carry only their contents and no
     * options.
     */
    public void moveToLinkActivity(int flag, int position, String msg) {
        Intent popupIntent = new Intent(EditPostActivity.this, EditorLinkActivity.class);
        popupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        popupIntent.putExtra("EditFlag", flag);
        popupIntent.putExtra("EditPosition", position);

        if (flag != 0) {
            popupIntent.putExtra("EditValue", msg);
        }

        startActivityForResult(popupIntent, Definition.REQ_EDITOR_LINK);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * The answer comes back as the boolean extra PopupSelectResult under reqCode; REQ_POPUP_GUIDE
     * and REQ_POPUP_SAVE are read in onActivityResult.
     */
    public void moveToPopupActivity(String title, String msg, String first, String second, int reqCode) {
        Intent popupIntent = new Intent(EditPostActivity.this, PopupSelection.class);
        popupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        popupIntent.putExtra("PopupTitle", title);
        popupIntent.putExtra("PopupMessage", msg);
        popupIntent.putExtra("PopupFirstButton", first);
        popupIntent.putExtra("PopupSecondButton", second);

        startActivityForResult(popupIntent, reqCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Shows a one-button notice; the callers in this screen pass request code 0.
     */
    public void moveToNoticeActivity(String title, String msg, String close, int reqCode) {
        Intent popupIntent = new Intent(EditPostActivity.this, PopupNotice.class);
        popupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        popupIntent.putExtra("PopupTitle", title);
        popupIntent.putExtra("PopupMessage", msg);
        popupIntent.putExtra("PopupCloseButton", close);

        startActivityForResult(popupIntent, reqCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * The chosen image returns under REQ_IMAGE_PICKER and then goes through the permission check
     * and the cropper before it is uploaded.
     */
    private void selectGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(Intent.createChooser(intent, "Image Select"), Definition.REQ_IMAGE_PICKER);
    }

    /**
     * A GIF returns under REQ_EDITOR_GIF and is uploaded directly; the cropper is set to JPEG
     * output, so sending a GIF through it would not keep the GIF format.
     */
    private void selectGifGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/gif");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/gif"});

        startActivityForResult(intent, Definition.REQ_EDITOR_GIF);
    }

    /**
     * The cropped file is written as JPEG at POST_QUALITY and returns under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setOutputCompressQuality(Definition.POST_QUALITY)
                .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                .start(this);
    }

    /**
     * Scales the image to a width of POST_RESIZE while keeping its aspect ratio, re-encodes it as
     * JPEG, and uploads it. With a limit of 1000, a 3000x2000 image gives ratio 3 and becomes
     * 1000x666 after the int cast. The only caller invokes this when the width is over the limit;
     * if it is not, nothing is written or uploaded.
     */
    public void resizeImageFile(String path) {
        Bitmap realImage = BitmapFactory.decodeFile(path);

        float width = realImage.getWidth();
        float height = realImage.getHeight();
        float ratio = 1.0f;

        float resizeWidth = Definition.POST_RESIZE;

        if (width > resizeWidth) {
            ratio = width / resizeWidth;

            width = resizeWidth;
            height = height / ratio;

            Bitmap bitres = Bitmap.createScaledBitmap(realImage, (int) width, (int) height, false);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            bitres.compress(Bitmap.CompressFormat.JPEG, Definition.POST_QUALITY, stream);

            // The file name is fixed, so each resize overwrites the previous temporary file in the
            // app's scoped storage.
            String tmpPath = UtilManager.getInstance().getTmpScopedStorage(EditPostActivity.this) + File.separator + "tmp.jpg";
            File file = new File(tmpPath);

            try {
                file.createNewFile();

                FileOutputStream fos = new FileOutputStream(file);
                fos.write(stream.toByteArray());
                fos.close();

                // The dialog is shown only after the file has been written, so a write failure
                // never leaves it on screen.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.profile_img_load));
                }
                progressDialog.show();

                // The form part is named tmp_img and the text fields match uploadFile, so the
                // server sees the same request whether or not the image was resized.
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                MultipartBody.Part fileUpload =
                        MultipartBody.Part.createFormData("tmp_img", file.getName(), requestFile);

                String _userID = String.valueOf(MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L));
                RequestBody userID = RequestBody.create(MultipartBody.FORM, _userID);

                // A fresh random key is sent as "rand", and the session key is the MD5 of the
                // stored access key followed by that same random key; both must come from the same
                // _key.
                String _key = UtilManager.getInstance().createSecretKey();
                RequestBody rand = RequestBody.create(MultipartBody.FORM, _key);

                String session_key_p = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + _key;
                String session_key_m = UtilManager.getInstance().makeMD5(session_key_p);

                RequestBody session_key = RequestBody.create(MultipartBody.FORM, session_key_m);

                setTmpUpload(userID, rand, session_key, fileUpload);

            } catch (IOException e) {
                // A failed write skips the upload entirely and shows only the upload-failure
                // toast.
                e.printStackTrace();
                Toast.makeText(EditPostActivity.this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The library's own picker result gets the same permission check as REQ_IMAGE_PICKER
        // before cropping; request code 201 ties the permission result to
        // onRequestPermissionsResult.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri);
            }

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();

                // inJustDecodeBounds reads only the width and height without allocating pixels;
                // the width alone decides between resizeImageFile for wide images and a direct
                // upload of the cropped file.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(RealPathUtil.getRealPath(this, resultUri), options);

                int imageHeight = options.outHeight;
                int imageWidth = options.outWidth;

                UtilManager.ELog(TAG, "imageHeight:" + imageHeight + ",imageWidth:" + imageWidth);

                if (options.outWidth > Definition.POST_RESIZE) {
                    resizeImageFile(RealPathUtil.getRealPath(this, resultUri));
                } else {
                    uploadFile(resultUri);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(EditPostActivity.this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
            }
        }

        // Only successful results reach the switch; cancelled editors, popups and pickers change
        // nothing.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case Definition.REQ_IMAGE_PICKER:

                // The gallery picker result goes through the same permission check and crop path
                // as the library picker above.
                Uri imageUri = data.getData();

                if (imageUri == null) {
                    Toast.makeText(EditPostActivity.this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
                } else {
                    // For API >= 23 we need to check specifically that we have permissions to read external storage.
                    if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                        // request permissions and handle the result in onRequestPermissionsResult()
                        mCropImageUri = imageUri;
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                    } else {
                        // no permissions required or already granted, can start crop image activity
                        startCropImageActivity(imageUri);
                    }
                }
                break;
            case Definition.REQ_EDITOR_GIF:
                // GIFs skip the crop and resize and go straight to uploadFile.
                imageUri = data.getData();
                if (imageUri == null) {
                    Toast.makeText(EditPostActivity.this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
                } else {
                    uploadFile(imageUri);
                }
                break;
            case Definition.REQ_EDITOR_TAG:
                // The tag editor's result replaces post_tag, and an empty result restores the gray
                // placeholder.
                post_tag = data.getStringExtra("PopupTagValue");

                if (post_tag.length() > 0) {
                    textTag.setText(post_tag);
                    textTag.setTextColor(UtilManager.getColor(this, R.color.color_white));
                } else {
                    textTag.setText(R.string.write_tag);
                    textTag.setTextColor(UtilManager.getColor(this, R.color.color_gray));
                }
                break;
            case Definition.REQ_EDITOR_TEXT:
                // Flag 0 inserts a new block after the position sent to the editor, and flag 1
                // edits the block at that position; a missing position defaults to -1.
                int flag = data.getIntExtra("EditFlag", 0);
                int position = data.getIntExtra("EditPosition", -1);

                String value = data.getStringExtra("EditValue");
                String options = data.getStringExtra("EditOptions");

                MediaData mediaData;

                if (flag == 0) {
                    mediaData = new MediaData();
                    mediaData.media_id = -1;
                    mediaData.type = Definition.POST_TYPE_TEXT;
                    mediaData.contents = value;
                    mediaData.options = options;

                    // A position past the end, such as 5 when the list has 3 blocks, falls back to
                    // appending.
                    if (position > editorAdapter.getItemCount()) {
                        position = -1;
                    }

                    // On an empty list -1 appends the block at index 0; with 3 blocks and position
                    // 1 the new block goes to index 2, and the list scrolls to it.
                    if (position == -1) {
                        editorAdapter.addData(mediaData);
                        editorAdapter.notifyDataSetChanged();
                        editList.scrollToPosition(editorAdapter.getItemCount() - 1);
                    } else {
                        editorAdapter.addDataAtPosition(mediaData, position + 1);
                        editorAdapter.notifyDataSetChanged();
                        editList.scrollToPosition(position + 1);
                    }
                } else {
                    // An edit changes the existing block in place, so its media_id is kept and the
                    // server can match the block it already stores.
                    mediaData = editorAdapter.getItem(position);
                    mediaData.contents = value;
                    mediaData.options = options;
                    editorAdapter.replaceData(mediaData, position);
                    editorAdapter.notifyItemChanged(position);
                }

                if (editorAdapter.getItemCount() > 0) {
                    textGuide.setVisibility(View.GONE);
                } else {
                    startAniGuideView();
                }
                break;
            case Definition.REQ_EDITOR_LINK:
                // The same insert and edit rules as text, for link blocks, without options.
                flag = data.getIntExtra("EditFlag", 0);
                position = data.getIntExtra("EditPosition", -1);

                value = data.getStringExtra("EditValue");

                if (flag == 0) {
                    mediaData = new MediaData();
                    mediaData.media_id = -1;
                    mediaData.type = Definition.POST_TYPE_LINK;
                    mediaData.contents = value;

                    if (position > editorAdapter.getItemCount()) {
                        position = -1;
                    }

                    if (position == -1) {
                        editorAdapter.addData(mediaData);
                        editorAdapter.notifyDataSetChanged();
                        editList.scrollToPosition(editorAdapter.getItemCount() - 1);
                    } else {
                        editorAdapter.addDataAtPosition(mediaData, position + 1);
                        editorAdapter.notifyDataSetChanged();
                        editList.scrollToPosition(position + 1);
                    }
                } else {
                    mediaData = editorAdapter.getItem(position);
                    mediaData.contents = value;
                    editorAdapter.replaceData(mediaData, position);
                    editorAdapter.notifyItemChanged(position);
                }

                if (editorAdapter.getItemCount() > 0) {
                    textGuide.setVisibility(View.GONE);
                } else {
                    startAniGuideView();
                }
                break;
            case Definition.REQ_POPUP_GUIDE:
                // Confirming discards every unsaved change and closes with RESULT_CANCELED;
                // declining keeps the screen open.
                boolean selected = data.getBooleanExtra("PopupSelectResult", false);

                if (selected) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            case Definition.REQ_POPUP_SAVE:
                selected = data.getBooleanExtra("PopupSelectResult", false);

                if (selected) {
                    // The snapshot follows the current on-screen order, and each block's order is
                    // set to its index, so drag moves decide what the server stores; a block
                    // dragged from third place to the top is sent with order 0.
                    mediaDataList.clear();
                    MediaData md;
                    for (int i = 0; i < editorAdapter.getItemCount(); i++) {
                        md = editorAdapter.getItem(i);
                        md.order = i;
                        mediaDataList.add(md);
                    }
                    savePostData();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back button: with blocks present it opens the discard popup and consumes
        // nothing, and with an empty list it closes with RESULT_CANCELED.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (editorAdapter.getItemCount() > 0) {
                String message = getString(R.string.write_back_guide);
                moveToPopupActivity(getString(R.string.write_back), message, getString(R.string.ok), getString(R.string.no), Definition.REQ_POPUP_GUIDE);
                return false;
            } else {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The crop starts only when a picked URI was saved and the first result is a grant; a
        // denial shows a warning and the pick is dropped.
        if (requestCode == 201) {
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                Toast.makeText(this, R.string.write_warn_photo, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uploads a file unchanged; it is used for cropped images within the width limit and for GIFs.
     * The content URI is resolved to a file path through RealPathUtil before the multipart body is
     * built.
     */
    private void uploadFile(Uri fileUri) {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.profile_img_load));
        }
        progressDialog.show();

        Log.e("uploadFile", "Uri:" + fileUri);

        String fileStr = RealPathUtil.getRealPath(this, fileUri);
        Log.e("uploadFile", "FilePath:" + fileStr);

        File file = new File(fileStr);

        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part fileUpload =
                MultipartBody.Part.createFormData("tmp_img", file.getName(), requestFile);

        // The form fields are the same as in resizeImageFile: the user id, a fresh random key, and
        // the MD5 of the access key joined with that random key.
        String _userID = String.valueOf(MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L));
        RequestBody userID = RequestBody.create(MultipartBody.FORM, _userID);

        String _key = UtilManager.getInstance().createSecretKey();
        RequestBody rand = RequestBody.create(MultipartBody.FORM, _key);

        String session_key_p = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + _key;
        String session_key_m = UtilManager.getInstance().makeMD5(session_key_p);

        RequestBody session_key = RequestBody.create(MultipartBody.FORM, session_key_m);

        setTmpUpload(userID, rand, session_key, fileUpload);
    }

    /**
     * The dialog is dismissed before the result is processed, in both callbacks. A success code
     * goes to imgUploadNext; a server error code, an HTTP error or a network failure goes to
     * imgUploadErr.
     */
    public void setTmpUpload(RequestBody id, RequestBody rand, RequestBody key, MultipartBody.Part fileUpload) {
        setTmpImgCall = RetrofitManager.getInstance().setTmpUpload(id, rand, key, fileUpload);
        setTmpImgCall.enqueue(new Callback<RImageUpload>() {
            @Override
            public void onResponse(Call<RImageUpload> call, Response<RImageUpload> response) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (response.isSuccessful()) {

                    RImageUpload result = response.body();

                    if (result.getResult().code == Definition.ERR_SUCCESS) {
                        imgUploadNext(result);
                    } else {
                        imgUploadErr(1, result.getResult().msg);
                    }

                } else {
                    // handle request errors yourself
                    imgUploadErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RImageUpload> call, Throwable t) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // A call cancelled by onDestroy has no screen left to report to.
                if (call.isCanceled()) return;

                // handle execution failures like no internet connectivity
                imgUploadErr(0, null);
            }
        });
    }

    /**
     * A complete_flag of 1 turns the returned URL into a new image block with media_id -1,
     * inserted after the last visible row, or appended when nothing is visible; any other flag
     * shows the failure toast.
     */
    public void imgUploadNext(RImageUpload res) {

        String url = "";

        if (res.getParam().getComplete_flag() == 1) {

            url = res.getParam().getImg_url();

            MediaData mediaData = new MediaData();
            mediaData.media_id = -1;
            mediaData.type = Definition.POST_TYPE_IMAGE;
            mediaData.contents = url;
            mediaData.options = "";

            int position = linearLayoutManager.findLastVisibleItemPosition();

            if (position == RecyclerView.NO_POSITION) {
                editorAdapter.addData(mediaData);
                editorAdapter.notifyDataSetChanged();
                editList.scrollToPosition(editorAdapter.getItemCount() - 1);
            } else {
                editorAdapter.addDataAtPosition(mediaData, position + 1);
                editorAdapter.notifyDataSetChanged();
                editList.scrollToPosition(position + 1);
            }
        } else {
            Toast.makeText(EditPostActivity.this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
        }

        // The guide is hidden once any block exists, so after the first upload into an empty post
        // the guide disappears.
        if (editorAdapter.getItemCount() > 0) {
            textGuide.setVisibility(View.GONE);
        } else {
            startAniGuideView();
        }
    }

    /**
     * Every upload failure, whether a server error, an HTTP error or a network failure, shows the
     * same toast; the flag and message only tell the cases apart for callers.
     */
    public void imgUploadErr(int flag, String msg) {
        Toast.makeText(EditPostActivity.this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the save request from fresh credentials, the post id, the current tag and title, the
     * snapshot in mediaDataList and the deleted ids. Both lists are sent as JSON strings; deleted
     * ids 12 and 40 become "[12,40]".
     */
    private void savePostData() {
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);
        String random_key = UtilManager.getInstance().createSecretKey();
        String session_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;

        EditPost editPost = new EditPost();
        editPost.user_id = user_id;
        editPost.random_key = random_key;
        editPost.session_key = UtilManager.getInstance().makeMD5(session_key);

        editPost.post_id = postData.post_id;
        editPost.post_tag = post_tag;
        editPost.title = editTitle.getText().toString();

        Gson gson = new Gson();
        editPost.media_data = gson.toJson(mediaDataList);
        editPost.deleted_media_data = gson.toJson(deletedMediaIDs);

        editPost(editPost);
    }

    /**
     * A server success code goes to editPostNext, a server error code to editPostErr with flag 1
     * and the server's message, and an HTTP error or a network failure to editPostErr with flag 0.
     */
    public void editPost(EditPost editPost) {
        editPostCall = RetrofitManager.getInstance().editPost(editPost);
        editPostCall.enqueue(new Callback<REditPost>() {
            @Override
            public void onResponse(Call<REditPost> call, Response<REditPost> response) {

                if (response.isSuccessful()) {

                    REditPost result = response.body();

                    if (result.getResult().code == Definition.ERR_SUCCESS) {
                        editPostNext(result);
                    } else {
                        editPostErr(1, result.getResult().msg);
                    }

                } else {
                    // handle request errors yourself
                    editPostErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<REditPost> call, Throwable t) {
                // A call cancelled by onDestroy has no screen left to report to.
                if (call.isCanceled()) return;

                // handle execution failures like no internet connectivity
                editPostErr(0, null);
            }
        });
    }

    public void editPostNext(REditPost res) {

        // Only a complete_flag of 1 closes the screen with RESULT_OK; otherwise a notice is shown
        // and the edits stay on screen, so the user can save again.
        if (res.getParam().getComplete_flag() == 1) {
            String message = getString(R.string.modify_complete);
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

            setResult(RESULT_OK);
            finish();
        } else {
            String title = getString(R.string.err_save_title);
            String message = getString(R.string.err_save_contents);
            moveToNoticeActivity(title, message, getString(R.string.close), 0);
        }
    }

    public void editPostErr(int flag, String msg) {

        // Flag 1 shows the server's own message in a toast; flag 0 opens the network-error notice,
        // and the screen stays open.
        if (flag == 1) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            String title = getString(R.string.err_network_title);
            String message = getString(R.string.err_network_access);
            moveToNoticeActivity(title, message, getString(R.string.close), 0);
        }
    }

    /**
     * Uses the same credential scheme as the save and upload requests, and is the only request
     * that also sends the app version.
     */
    private void getMediaData() {
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);
        String random_key = UtilManager.getInstance().createSecretKey();
        String session_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;

        GetMedia getMedia = new GetMedia();
        getMedia.user_id = user_id;
        getMedia.random_key = random_key;
        getMedia.session_key = UtilManager.getInstance().makeMD5(session_key);

        getMedia.post_id = postData.post_id;
        getMedia.app_version = UtilManager.getInstance().getAppVersionString(this);

        getMedia(getMedia);
    }

    /**
     * A server error code goes to getMediaErr with flag 1 and the server's message; an HTTP error
     * or a network failure goes to it with flag 0.
     */
    public void getMedia(GetMedia param) {
        getMediaCall = RetrofitManager.getInstance().getMedia(param);
        getMediaCall.enqueue(new Callback<RGetMedia>() {
            @Override
            public void onResponse(Call<RGetMedia> call, Response<RGetMedia> response) {

                if (response.isSuccessful()) {

                    RGetMedia result = response.body();

                    if (result.getResult().code == Definition.ERR_SUCCESS) {
                        getMediaNext(result);
                    } else {
                        getMediaErr(1, result.getResult().msg);
                    }

                } else {
                    // handle request errors yourself
                    getMediaErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RGetMedia> call, Throwable t) {

                // handle execution failures like no internet connectivity
                getMediaErr(0, null);
            }
        });
    }

    public void getMediaNext(RGetMedia res) {
        // Hands the server's block list to the adapter and redraws every row; the deleted-id
        // tracking and later saves then work on these blocks.
        editorAdapter.addList(res.getParam().getMedia_list());
        editorAdapter.notifyDataSetChanged();
    }

    public void getMediaErr(int flag, String msg) {
        // Without its blocks a save would drop them from the post, so the screen closes and says
        // why: flag 1 with the server's message, flag 0 (HTTP error or network failure) with the
        // network notice text.
        Toast.makeText(getApplicationContext(), flag == 1 ? msg : getString(R.string.err_network_access), Toast.LENGTH_SHORT).show();
        finish();
    }
}
