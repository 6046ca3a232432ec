/*
 * Builds a photo post. Tapping the guide text opens an image chooser, and the chosen image goes
 * through the crop screen, whose aspect ratio matches the editor list. The cropped file is
 * uploaded as a temporary image, after being scaled down first if it is wider than
 * Definition.POST_RESIZE, and the returned URL is inserted into the editor list. Save asks for
 * confirmation in a popup, then sends the list items as JSON, in list order, with the user id, a
 * random key and a key derived from them. The back button and the back key both ask for
 * confirmation while the list has items, and onDestroy cancels both network calls.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.container.list.EditorPhotoAdapter;
import com.h2m.together.container.listener.EditorClickListener;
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
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WritePhotoActivity extends BaseActivity {
    /**
     * Tag for the UtilManager.ELog calls from the item listener and the crop-size log in
     * onActivityResult.
     */
    public static final String TAG = "WriteActivity";

    RelativeLayout layoutBackground;
    TextView textLabel;
    TextView textGuide;
    Button btnBack;
    Button btnSave;

    RecyclerView editList;

    EditorPhotoAdapter editorAdapter;
    ProgressDialog progressDialog;

    LinearLayoutManager linearLayoutManager;


    /**
     * Kept so setNetworkDistroy can cancel it; each upload replaces the reference, so only the
     * latest upload can be cancelled.
     */
    Call<RImageUpload> setTmpImgCall;
    /**
     * Kept so setNetworkDistroy can cancel a post save that is still in flight.
     */
    Call<RAddPost> addPostCall;

    /**
     * Snapshot of the adapter items sent by savePostData; rebuilt from the adapter each time the
     * save popup is confirmed.
     */
    List<MediaData> mediaDataList = new ArrayList<>();

    /**
     * Makes onWindowFocusChanged record the list size only on the first focus change.
     */
    boolean isFirstLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_photo);
        initView();
        setBtnClickListener();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fades the guide text in; it is made visible in onAnimationStart so the fade is drawn instead
     * of running on a hidden view.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending upload and save calls before the view tree is handed to RecycleUtils.
        setNetworkDistroy();

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    /**
     * The null checks cover calls that were never started; cancelling a finished Retrofit call has
     * no effect.
     */
    public void setNetworkDistroy() {
        if (setTmpImgCall != null) {
            setTmpImgCall.cancel();
        }
        if (addPostCall != null) {
            addPostCall.cancel();
        }
    }

    private void initView() {
        layoutBackground = (RelativeLayout) findViewById(R.id.layoutBackground);
        textLabel = (TextView) findViewById(R.id.textLabel);
        textGuide = (TextView) findViewById(R.id.textGuide);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnSave = (Button) findViewById(R.id.btnSave);

        MApp.getMAppContext().setNormalFontToView(textLabel, textGuide);

        editList = (RecyclerView) findViewById(R.id.editList);
        // Tells RecyclerView that adapter changes never change the list's own size, so it skips
        // the re-measuring that would otherwise follow.
        editList.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(WritePhotoActivity.this);
        editList.setLayoutManager(linearLayoutManager);
        editorAdapter = new EditorPhotoAdapter(this);
        // Item clicks are only logged; a delete removes that item from the adapter and then
        // updates the guide text.
        editorAdapter.clickListener = new EditorClickListener() {
            @Override
            public void onItemClick(final int position, View v) {
                UtilManager.ELog(TAG, "onItemClick:" + position);
            }

            @Override
            public void onItemDelete(final int position, View v) {
                UtilManager.ELog(TAG, "onItemDelete:" + position);
                // The item is read before removal because delData takes the object, not the
                // position.
                final MediaData data = editorAdapter.getItem(position);

                editorAdapter.delData(data);
                editorAdapter.notifyItemRemoved(position);

                // While items remain the guide stays hidden; when the last item is deleted the
                // guide fades back in so a photo can be picked again.
                if (editorAdapter.getItemCount() > 0) {
                    textGuide.setVisibility(View.GONE);
                } else {
                    startAniGuideView();
                }

            }
        };
        editList.setAdapter(editorAdapter);

    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With items present, the confirmation popup opens with REQ_POPUP_GUIDE and
                // onActivityResult finishes the screen if it is confirmed; an empty list closes at
                // once with RESULT_CANCELED.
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
            public void onClick(View view) {
                // Save needs at least one item of type POST_TYPE_IMAGE; a list without one only
                // shows a warning toast and the popup never opens.
                boolean isValid = false;
                for (int i = 0; i < editorAdapter.getItemCount(); i++) {
                    MediaData data = editorAdapter.getItem(i);
                    if (data.type == Definition.POST_TYPE_IMAGE) {
                        isValid = true;
                    }
                }
                if (!isValid) {
                    Toast.makeText(getApplicationContext(), R.string.write_warn_contents3, Toast.LENGTH_SHORT).show();
                    return;
                }

                String message = getString(R.string.write_save_guide);
                moveToPopupActivity(getString(R.string.write_save_title), message, getString(R.string.ok), getString(R.string.no), Definition.REQ_POPUP_SAVE);
            }

        });

        textGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Counts images already in the list; if there is one or more, a warning is shown
                // and the chooser is not opened, so this path adds at most one photo.
                int imgCnt = 0;
                for (int i = 0; i < editorAdapter.getItemCount(); i++) {
                    MediaData data = editorAdapter.getItem(i);
                    if (data.type == Definition.POST_TYPE_IMAGE) {
                        imgCnt++;
                    }
                }

                if (imgCnt > 0) {
                    Toast.makeText(getApplicationContext(), R.string.write_warn_photo_num, Toast.LENGTH_SHORT).show();
                    return;
                }

                selectGallery();
            }
        });

    }


    private void selectGallery() {
        // The chooser result comes back to onActivityResult under REQ_IMAGE_PICKER.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Image Select"), Definition.REQ_IMAGE_PICKER);
    }

    /**
     * Opens PopupSelection with title, message and two button labels; its choice comes back as the
     * boolean extra "PopupSelectResult" for the given request code.
     */
    public void moveToPopupActivity(String popupTitle, String popupMessage, String popupFirstButton, String popupSecondButton, int requestCode) {
        Intent popupIntent = new Intent(WritePhotoActivity.this, PopupSelection.class);
        popupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        popupIntent.putExtra("PopupTitle", popupTitle);
        popupIntent.putExtra("PopupMessage", popupMessage);
        popupIntent.putExtra("PopupFirstButton", popupFirstButton);
        popupIntent.putExtra("PopupSecondButton", popupSecondButton);
        startActivityForResult(popupIntent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Opens PopupNotice, a popup with a single close button; callers here pass request code 0.
     */
    public void moveToNoticeActivity(String popupTitle, String popupMessage, String popupButton, int requestCode) {
        Intent popupIntent = new Intent(WritePhotoActivity.this, PopupNotice.class);
        popupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        popupIntent.putExtra("PopupTitle", popupTitle);
        popupIntent.putExtra("PopupMessage", popupMessage);
        popupIntent.putExtra("PopupCloseButton", popupButton);
        startActivityForResult(popupIntent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The list has real dimensions only after layout, so they are read on the first focus
        // change. For a list measured at 1080 by 1500, the crop frame ratio becomes 1080:1500.
        if (isFirstLoading) {
            PAINTBOARD_WIDTH = editList.getWidth();
            PAINTBOARD_HEIGHT = editList.getHeight();
            isFirstLoading = false;
        }
    }

    /**
     * Static, so the size recorded by one instance stays shared with later instances of this
     * activity.
     */
    private static int PAINTBOARD_WIDTH;
    private static int PAINTBOARD_HEIGHT;

    private void startCropImageActivity(Uri imageUri) {
        // Crops with the list's aspect ratio and writes JPEG at POST_QUALITY; the result returns
        // with CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri).setAspectRatio(PAINTBOARD_WIDTH, PAINTBOARD_HEIGHT)
                .setOutputCompressQuality(Definition.POST_QUALITY)
                .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                .start(this);
    }

    /**
     * Decodes the whole file and scales it only when it is wider than POST_RESIZE, keeping the
     * aspect ratio. It then writes the result to tmp.jpg in temporary storage and uploads it, with
     * the same form fields as uploadFile.
     */
    public void resizeImageFile(String path) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        float bmpWidth = bitmap.getWidth();
        float bmpHeight = bitmap.getHeight();
        if (bmpWidth > Definition.POST_RESIZE) {
            // The height is divided by the shrink factor and truncated. With a limit of 1000, a
            // 2000 by 3001 image gives a factor of 2.0 and a height of 1500.
            int resizeHeight = (int) (bmpHeight / (bmpWidth / Definition.POST_RESIZE));
            bitmap = Bitmap.createScaledBitmap(bitmap, Definition.POST_RESIZE, resizeHeight, false);
            bitmap.compress(Bitmap.CompressFormat.JPEG, Definition.POST_QUALITY, baos);
            // The name is fixed, so each resize overwrites the previous temporary file.
            File f = new File(UtilManager.getInstance().getTmpScopedStorage(WritePhotoActivity.this) + File.separator + "tmp.jpg");
            try {
                f.createNewFile();
                FileOutputStream fos = new FileOutputStream(f);
                fos.write(baos.toByteArray());
                fos.close();
                // The dialog is created lazily; the upload callbacks set it to null after
                // dismissing it, so a fresh one is made for the next upload.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(WritePhotoActivity.this);
                    progressDialog.setMessage(getString(R.string.profile_img_load));
                }
                progressDialog.show();

                RequestBody mFile = RequestBody.create(MediaType.parse("multipart/form-data"), f);
                MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("tmp_img", f.getName(), mFile);
                // The user id falls back to -1 when no id is stored. The form also carries a fresh
                // random key and the makeMD5 result of the stored access key followed by that
                // random key, the same triple that uploadFile and savePostData build.
                String userIdstring = String.valueOf(MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1));
                final RequestBody userId = RequestBody.create(MultipartBody.FORM, userIdstring);
                String randomKey = UtilManager.getInstance().createSecretKey();
                final RequestBody _randomKey = RequestBody.create(MultipartBody.FORM, randomKey);
                String accessKey = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
                String sessionKey = accessKey + randomKey;
                String _sessionKey = UtilManager.getInstance().makeMD5(sessionKey);
                final RequestBody sessionKey2 = RequestBody.create(MultipartBody.FORM, _sessionKey);

                setTmpUpload(userId, _randomKey, sessionKey2, fileToUpload);

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(WritePhotoActivity.this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the bounds are decoded, to read the cropped width without loading pixels. A width
        // over POST_RESIZE goes to resizeImageFile; anything else uploads the cropped file
        // unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(RealPathUtil.getRealPath(this, resultUri), options);
                int imageHeight = options.outHeight;
                int imageWidth = options.outWidth;
                UtilManager.ELog(TAG, "imageHeight:" + imageHeight + ",imageWidth:" + imageWidth);
                if (options.outWidth > Definition.POST_RESIZE) {
                    String tPath = RealPathUtil.getRealPath(this, resultUri);
                    resizeImageFile(tPath);
                } else {
                    uploadFile(resultUri);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error shows the upload-failure toast; a cancelled crop does nothing.
                Toast.makeText(WritePhotoActivity.this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();

            }
        }

        // Result of the cropper's image picker
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            // Reached when the crop library's own chooser was used rather than selectGallery.
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                // Request code 201 is shared with the REQ_IMAGE_PICKER branch and matched in
                // onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri);
            }
        }


        // This activity's own request codes are handled only on RESULT_OK, so a cancelled popup or
        // chooser leaves the screen unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Definition.REQ_POPUP_GUIDE:
                    // A true value means the user confirmed leaving, and the screen closes with
                    // RESULT_CANCELED.
                    boolean popupBackResult = data.getBooleanExtra("PopupSelectResult", false);
                    if (popupBackResult) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                    break;
                case Definition.REQ_POPUP_SAVE:
                    boolean popupSaveResult = data.getBooleanExtra("PopupSelectResult", false);
                    if (popupSaveResult) {
                        // Cleared first so repeated saves do not duplicate items. Order is set to
                        // the list index, so three items get 0, 1 and 2.
                        mediaDataList.clear();

                        for (int i = 0; i < editorAdapter.getItemCount(); i++) {
                            MediaData sData = editorAdapter.getItem(i);
                            sData.order = i;
                            mediaDataList.add(sData);
                        }

                        savePostData();
                    }
                    break;
                case Definition.REQ_IMAGE_PICKER:
                    // Without a data URI there is nothing to crop; the toast is shown and
                    // onActivityResult returns.
                    final Uri uri = data.getData();
                    if (uri == null) {
                        Toast.makeText(WritePhotoActivity.this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // For API >= 23 we need to check specifically that we have permissions to read external storage.
                    if (CropImage.isReadExternalStoragePermissionsRequired(this, uri)) {
                        // request permissions and handle the result in onRequestPermissionsResult()
                        mCropImageUri = uri;
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                    } else {
                        // no permissions required or already granted, can start crop image activity
                        startCropImageActivity(uri);
                    }
                    break;
            }

        }

    }

    /**
     * Returns RESULT_OK to the caller after a post was saved.
     */
    public void exitWrite() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Applies the same rules as btnBack to the back key; other keys go to the default
        // handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (editorAdapter.getItemCount() > 0) {
                String message = getString(R.string.write_back_guide);
                moveToPopupActivity(getString(R.string.write_back), message, getString(R.string.ok), getString(R.string.no), Definition.REQ_POPUP_GUIDE);
            } else {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Crops the stored URI only if a URI is stored and the first permission was granted; an
        // empty grant array or a denial shows a warning.
        if (requestCode == 201) {
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                Toast.makeText(this, R.string.write_warn_photo, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * URI waiting for the storage permission; set before the request in onActivityResult and read
     * in onRequestPermissionsResult.
     */
    Uri mCropImageUri;


    /**
     * Uploads the cropped file as it is, used when it is no wider than POST_RESIZE; the file path
     * is resolved from the URI through RealPathUtil.
     */
    private void uploadFile(Uri fileUri) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(WritePhotoActivity.this);
            progressDialog.setMessage(getString(R.string.profile_img_load));
        }
        progressDialog.show();
        Log.e("uploadFile", "Uri:" + fileUri);

        String filePath = RealPathUtil.getRealPath(this, fileUri);
        Log.e("uploadFile", "FilePath:" + filePath);
        File file = new File(filePath);
        RequestBody mFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("tmp_img", file.getName(), mFile);
        String userIdstring = String.valueOf(MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1));
        RequestBody userId = RequestBody.create(MultipartBody.FORM, userIdstring);
        String randomKey = UtilManager.getInstance().createSecretKey();
        RequestBody _randomKey = RequestBody.create(MultipartBody.FORM, randomKey);
        String accessKey = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
        String sessionKey = accessKey + randomKey;
        String _sessionKey = UtilManager.getInstance().makeMD5(sessionKey);
        RequestBody sessionKey2 = RequestBody.create(MultipartBody.FORM, _sessionKey);

        setTmpUpload(userId, _randomKey, sessionKey2, fileToUpload);

    }


    /*
    Upload the selected image as a temporary image
     */
    public void setTmpUpload(RequestBody userId, RequestBody randomKey, RequestBody sessionKey, MultipartBody.Part fileToUpload) {

        // Both callbacks dismiss the progress dialog and set it to null. Success needs an HTTP
        // success and a result code of ERR_SUCCESS; a server error passes type 1 with its message,
        // while HTTP or network failures pass type 0.
        setTmpImgCall = RetrofitManager.getInstance().setTmpUpload(userId, randomKey, sessionKey, fileToUpload);
        setTmpImgCall.enqueue(new Callback<RImageUpload>() {
            @Override
            public void onResponse(Call<RImageUpload> call, Response<RImageUpload> response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (response.isSuccessful()) {
                    RImageUpload rImageUpload = response.body();
                    if (rImageUpload.getResult().code == Definition.ERR_SUCCESS)
                        imgUploadNext(rImageUpload);
                    else
                        imgUploadErr(1, rImageUpload.getResult().msg);
                } else {
                    imgUploadErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RImageUpload> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                imgUploadErr(0, null);
            }
        });

    }


    public void imgUploadNext(RImageUpload rImageUpload) {

        // The URL is added only when complete_flag is 1; any other value shows the failure toast.
        if (rImageUpload.getParam().getComplete_flag() == 1) {

            String imageUrl = rImageUpload.getParam().getImg_url();
            MediaData uData = new MediaData();
            uData.type = Definition.POST_TYPE_IMAGE;
            uData.contents = imageUrl;
            uData.options = "";

            // The new image goes right after the last visible item, or at the end if nothing is
            // visible. With items 0 to 2 visible it lands at 3, and the list scrolls there.
            int visPos = linearLayoutManager.findLastVisibleItemPosition();
            if (visPos == RecyclerView.NO_POSITION) {
                editorAdapter.addData(uData);
                editorAdapter.notifyDataSetChanged();
                editList.scrollToPosition(editorAdapter.getItemCount() - 1);
            } else {
                editorAdapter.addDataAtPosition(uData, visPos + 1);
                editorAdapter.notifyDataSetChanged();
                editList.scrollToPosition(visPos + 1);
            }
        } else {
            Toast.makeText(WritePhotoActivity.this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
        }

        // The guide text is hidden once the list has items, and fades back in if it is still
        // empty.
        if (editorAdapter.getItemCount() > 0) {
            textGuide.setVisibility(View.GONE);
        } else {
            startAniGuideView();
        }
    }

    /**
     * Shows the same failure toast whatever the error type or message.
     */
    public void imgUploadErr(int errType, String errMessage) {
        Toast.makeText(WritePhotoActivity.this, R.string.write_fail_upload_photo, Toast.LENGTH_SHORT).show();
    }


    //Post Save
    private void savePostData() {

        // Builds the same user id, random key and derived key as the upload. The title is the
        // stored nickname followed by a fixed string, and media_data is mediaDataList as a JSON
        // array in list order.
        long userId = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String ranKey = UtilManager.getInstance().createSecretKey();
        String accKey = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
        String toMD5 = accKey + ranKey;
        String sessKey = UtilManager.getInstance().makeMD5(toMD5);
        AddPost aPost = new AddPost();
        aPost.user_id = userId;
        aPost.random_key = ranKey;
        aPost.session_key = sessKey;

        String uName = MApp.getMAppContext().getDataManager().getPrefString("nickname", "");

        aPost.title = uName + getString(R.string.write_photo_title);
        aPost.media_data = new Gson().toJson(mediaDataList);

        addPost(aPost);

    }

    public void addPost(AddPost contentPost) {

        // Follows the same success rules as setTmpUpload, but no progress dialog is shown.
        addPostCall = RetrofitManager.getInstance().addPhoto(contentPost);
        addPostCall.enqueue(new Callback<RAddPost>() {
            @Override
            public void onResponse(Call<RAddPost> call, Response<RAddPost> response) {
                if (response.isSuccessful()) {
                    RAddPost rAddPost = response.body();
                    if (rAddPost.getResult().code == Definition.ERR_SUCCESS)
                        addPostNext(rAddPost);
                    else
                        addPostErr(1, rAddPost.getResult().msg);
                } else {
                    addPostErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RAddPost> call, Throwable t) {
                addPostErr(0, null);
            }
        });

    }

    public void addPostNext(final RAddPost rAddPost) {

        // A complete_flag of 1 shows a toast and closes the screen with RESULT_OK; any other value
        // opens the save-error notice and the screen stays open.
        if (rAddPost.getParam().getComplete_flag() == 1) {
            Toast.makeText(getApplicationContext(), R.string.save_complete_message, Toast.LENGTH_SHORT).show();
            exitWrite();

        } else {
            moveToNoticeActivity(getString(R.string.err_save_title), getString(R.string.err_save_contents), getString(R.string.close), 0);
        }

    }


    /**
     * Type 1 shows the server message as a toast; any other type opens the network-error notice
     * popup.
     */
    public void addPostErr(int errType, String errMessage) {
        if (errType == 1) {
            Toast.makeText(getApplicationContext(), errMessage, Toast.LENGTH_SHORT).show();
        } else {
            moveToNoticeActivity(getString(R.string.err_network_title), getString(R.string.err_network_access), getString(R.string.close), 0);
        }
    }


}
