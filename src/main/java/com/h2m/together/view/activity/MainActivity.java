/*
 * Runs the app's home screen, which shows a paged list of posts for either the signed-in user or
 * their partner and routes to every other screen. Tab taps, pull-to-refresh, scrolling to the
 * bottom and several screen results all end in getPostList, which builds a signed request and
 * hands the response to postListNext to fill the adapter. Each resume checks the login state, then
 * the stored update version, then once per calendar day sends app info, whose reply can show an
 * update or notice popup and then fetch couple info. Results of the started screens come back
 * through onActivityResult, keyed by Definition request codes, and many of them reload the list.
 * Request classes, adapter state, the selected tab and the shared DataManager.postData tie these
 * paths together.
 */
package com.h2m.together.view.activity;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.container.list.CommunityListAdapter;
import com.h2m.together.container.listener.MainListClickListener;
import com.h2m.together.manager.DataManager;
import com.h2m.together.manager.Definition;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Common.PostData;
import com.h2m.together.model.Request.AppInfo;
import com.h2m.together.model.Request.CoupleInfo;
import com.h2m.together.model.Request.DelPost;
import com.h2m.together.model.Request.FCMRegister;
import com.h2m.together.model.Request.PostList;
import com.h2m.together.model.Response.RAppInfo;
import com.h2m.together.model.Response.RCoupleInfo;
import com.h2m.together.model.Response.RDelPost;
import com.h2m.together.model.Response.RFCMRegister;
import com.h2m.together.model.Response.RPostList;
import com.h2m.together.network.RManager.RetrofitManager;
import com.h2m.together.service.TogetherService;
import com.h2m.together.view.popup.PopupNotice;
import com.h2m.together.view.popup.PopupSelection;
import com.h2m.together.view.popup.PopupSideMenu;
import com.h2m.together.view.popup.PopupTagSideMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity keeps all list, tab and request state in plain fields. Every Retrofit callback
 * below touches views directly, which relies on Retrofit delivering callbacks on the Android main
 * thread.
 */
public class MainActivity extends BaseActivity {
    public static final String TAG = "MainActivity";

    /**
     * Tab ids stored in current_menu. startAniMenuView and getPostList branch on them to pick the
     * highlighted tab and the user whose posts are requested.
     */
    public static final int MY_PAGE = 0;
    public static final int YOU_PAGE = 1;
    public static final int LOCKSCREEN_PAGE = 2;

    /**
     * Set while the update popup is open, so repeated resumes do not stack more popups. The
     * REQ_POPUP_UPDATE branch of onActivityResult clears it, and that branch runs only on
     * RESULT_OK.
     */
    boolean updatePopup = false;
    String update_url;


    Button btnMenu, btnTag, btnAdd;
    TextView textTitle, textTag, textMy, textYou, textLockscreen, textGuide;
    View indiMy, indiYou, indiLockscreen;
    RelativeLayout layoutMy, layoutYou, layoutLockscreen;
    SwipeRefreshLayout layoutSwipeRefresh;
    PermissionListener permissionlistener;

    RecyclerView listPost;
    CommunityListAdapter listAdapter;
    LinearLayoutManager linearLayoutManager;

    /**
     * Load modes sent to the server as PostList.load_flag. LOAD_FIRST_MORE pages from the first
     * item's score and adds the result at the top. LOAD_MORE pages from the last item's score and
     * appends.
     */
    final int LOAD_REFRESH = 0;
    final int LOAD_FIRST_MORE = 1;
    final int LOAD_MORE = 2;
    /**
     * Mode of the request sent most recently. getPostList(int) writes it and postListNext reads it
     * when the response arrives.
     */
    int load_flag = LOAD_REFRESH;

    int current_menu = MY_PAGE;
    /**
     * Set by onScrolled when the last row is on screen and the list holds more than 9 items.
     * onScrollStateChanged reads it to start the next page.
     */
    boolean lastItemVisibleFlag = false;
    /** True while a list request is running, so a stop of scrolling asks for no page twice. */
    boolean postListLoading = false;
    /**
     * Adapter row of the post opened from the list. moveToPostAlarm sets -1 for a post opened from
     * a push, which makes a refresh result reload the whole list instead of replacing one row.
     */
    int selectedPosition = -1;

    /**
     * Targets for startAniMenuView. The animation listeners read these fields when they run, so
     * they always act on the views chosen by the latest call.
     */
    View selectedView, deselectedView;
    TextView selectedTextView, deselectedTextView;

    // The minimum amount of scroll to hide views
    private static final int HIDE_THRESHOLD = 20;
    /**
     * Whether btnAdd is treated as shown. scrolledDistance adds up scrolling in the direction that
     * would flip this state and resets to 0 on each flip.
     */
    private boolean controlsVisible = true;
    private int scrolledDistance = 0;

    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;

    /**
     * Each field holds the most recent call of its kind. Assigning a new call replaces the
     * reference without cancelling the earlier one.
     */
    Call<RAppInfo> appInfoCall;
    Call<RCoupleInfo> getCoupleInfo;
    Call<RFCMRegister> gcmRegisterCall;
    Call<RPostList> rPostListCall;
    Call<RDelPost> delPostCall;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        setBtnClickListener();

        // Picks the partner tab label from the stored gender, which defaults to woman when nothing
        // is stored.
        if(MApp.getMAppContext().getDataManager().getPrefInteger("gender", Definition.GENDER_WOMAN) == Definition.GENDER_WOMAN)
            textYou.setText(R.string.home_submenu_you_woman);
        else
            textYou.setText(R.string.home_submenu_you);

        // The denial handler starts the same TedPermission check again with this same listener.
        // Every denial therefore brings up the rationale and request once more, and the loop ends
        // only when both permissions are granted.
        permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                TedPermission.with(MainActivity.this)
                        .setPermissionListener(permissionlistener)
                        .setRationaleMessage(getString(R.string.home_need_permission))
                        .setDeniedMessage(getString(R.string.home_permission_confirm))
                        .setPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.SET_WALLPAPER)
                        .check();
            }
        };

        // First permission check. It runs on every onCreate, and the grant callback does nothing.
        TedPermission.with(MainActivity.this)
                .setPermissionListener(permissionlistener)
                .setRationaleMessage(getString(R.string.home_need_permission))
                .setDeniedMessage(getString(R.string.home_permission_confirm))
                .setPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.SET_WALLPAPER)
                .check();

        // The adapter is empty at this point, so getPostList(int) would turn any mode into
        // LOAD_REFRESH anyway.
        getPostList(LOAD_REFRESH);
    }

    @Override
    public void onNewIntent(Intent intent) {
        UtilManager.ELog(TAG, "onNewIntent");
        // Only ids above 0 open a post. The -1 default means the extra was not an int, and a
        // missing id is ignored. The extra is removed from the delivered intent whether or not a
        // post was opened.
        if(intent != null) {
            if(intent.hasExtra("AlarmPostID")) {
                int postID = intent.getIntExtra("AlarmPostID", -1);
                if(postID > 0)
                    moveToPostAlarm(postID);
                intent.removeExtra("AlarmPostID");
            }
        }
    }

    private void initView() {
        textTitle = findViewById(R.id.textTitle);
        textTag = findViewById(R.id.textTag);
        textMy = findViewById(R.id.textMy);
        textYou = findViewById(R.id.textYou);
        textLockscreen = findViewById(R.id.textLockscreen);
        textGuide = findViewById(R.id.textGuide);

        btnMenu = findViewById(R.id.btnMenu);
        btnTag = findViewById(R.id.btnTag);
        btnAdd = findViewById(R.id.btnAdd);

        indiMy = findViewById(R.id.indiMy);
        indiYou = findViewById(R.id.indiYou);
        indiLockscreen = findViewById(R.id.indiLockscreen);
        layoutMy = findViewById(R.id.layoutMy);
        layoutYou = findViewById(R.id.layoutYou);
        layoutLockscreen = findViewById(R.id.layoutLockscreen);
        MApp.getMAppContext().setNormalFontToView(textTitle, textMy, textYou, textLockscreen, textGuide);
        MApp.getMAppContext().setBoldFontToView(textTag);
        layoutSwipeRefresh = findViewById(R.id.layoutSwipeRefresh);

        listPost = findViewById(R.id.listPost);
        linearLayoutManager = new LinearLayoutManager(this);
        listPost.setLayoutManager(linearLayoutManager);
        // The click handler stores the row position and the clicked PostData before opening
        // PostActivity. The result handler later uses both to replace or delete that post.
        listAdapter = new CommunityListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View clickView) {
                // 게시글 상세페이지로 이동
                selectedPosition = position;
                DataManager.postData = listAdapter.getItem(position);
                moveToPost();
            }
        });
        // With stable ids, RecyclerView expects getItemId to return the same id for the same post
        // across notifyDataSetChanged calls. It uses those ids to keep row views and animations in
        // place.
        listAdapter.setHasStableIds(true);
        listPost.setAdapter(listAdapter);
        listPost.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Paging waits until scrolling stops at the bottom. postListLoading keeps a second
                // stop from sending another page request while one is still running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItemVisibleFlag && !postListLoading) {
                    getPostList(LOAD_MORE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The threshold is checked before this call's dy is added, so the change shows on
                // the callback after the sum passes 20. For example, with the button shown and dy
                // of 8, 8 and 8, the sum becomes 24 on the third call, and the fourth call hides
                // the button and resets the sum.
                if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
                    hideViews();
                    controlsVisible = false;
                    scrolledDistance = 0;
                } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
                    // The add button stays hidden on the partner tab.
                    if(current_menu == MY_PAGE)
                        showViews();
                    controlsVisible = true;
                    scrolledDistance = 0;
                }

                // Only movement that would change the state counts. Downward dy adds up while
                // shown, upward dy while hidden, and scrolling the other way leaves the sum as it
                // is.
                if((controlsVisible && dy>0) || (!controlsVisible && dy<0))
                    scrolledDistance += dy;

                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                // The last row counts as visible when the first visible position plus the visible
                // row count reaches the total. For example, 10 items with first visible position 4
                // and 6 children gives 4 + 6 >= 10, which is true. With 9 items or fewer this is
                // always false, so short lists never page.
                lastItemVisibleFlag = totalItemCount > 9 && (visibleItemCount + pastVisiblesItems >= totalItemCount);
            }
        });

        layoutSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    private void setBtnClickListener() {
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button still takes taps at alpha 0, because the fade changes only alpha.
                // This check makes taps do nothing outside the user's own tab.
                if(current_menu == MY_PAGE)
                    moveToWriteActivity();
            }
        });

        btnTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToTagSideMenu();
            }
        });

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToSideMenu();
            }
        });

        layoutMy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the tab already selected do nothing, so startAniMenuView never has to
                // fade a tab into itself.
                if(current_menu == MY_PAGE) return;

                startAniMenuView(MY_PAGE);
                showViews();

                getPostList(LOAD_REFRESH);
            }
        });

        layoutYou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(current_menu == YOU_PAGE) return;

                startAniMenuView(YOU_PAGE);
                // The add button is hidden on the partner tab, and showViews is called only when
                // returning to the user's tab.
                hideViews();

                // With no partner stored (couple_id 0), the list is emptied right away and couple
                // info is requested. A successful pairing reply stores couple_id and reloads the
                // list from coupleInfoNext.
                if(MApp.getMAppContext().getDataManager().getPrefInteger("couple_id", 0) == 0) {
                    listAdapter.clear();
                    listAdapter.notifyDataSetChanged();
                    getCoupleInfo();
                } else {
                    getPostList(LOAD_REFRESH);
                }
            }
        });

        layoutLockscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lock screen tab opens its own screen with request code 0. The result falls
                // through to the default branch, and the tab highlight and current_menu stay as
                // they were.
                moveToActivityForResult(LockscreenControlActivity.class, 0);
            }
        });

        layoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 데이터 갱신
                getPostList(LOAD_REFRESH);
            }
        });
    }

    /**
     * Both methods animate only alpha, so the button keeps its layout space and stays clickable.
     */
    private void hideViews() {
        btnAdd.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator(2)).start();
    }

    private void showViews() {
        btnAdd.animate().alpha(1.0f).setInterpolator(new DecelerateInterpolator(2)).start();
    }

    /**
     * The tab being left is worked out from current_menu before current_menu is overwritten below.
     * For example, going from the user's tab to the partner tab fades in indiYou, fades out
     * indiMy, darkens textYou and grays textMy. The indicator fades and the 200 ms color changes
     * run at the same time.
     */
    public void startAniMenuView(int menu_flag) {
        if(menu_flag == MY_PAGE) {
            selectedView = indiMy;
            selectedTextView = textMy;
            if(current_menu == YOU_PAGE) {
                deselectedView = indiYou;
                deselectedTextView = textYou;
            } else {
                deselectedView = indiLockscreen;
                deselectedTextView = textLockscreen;
            }
        } else if(menu_flag == YOU_PAGE) {
            selectedView = indiYou;
            selectedTextView = textYou;
            if(current_menu == MY_PAGE) {
                deselectedView = indiMy;
                deselectedTextView = textMy;
            } else {
                deselectedView = indiLockscreen;
                deselectedTextView = textLockscreen;
            }
        } else {
            selectedView = indiLockscreen;
            selectedTextView = textLockscreen;
            if(current_menu == MY_PAGE) {
                deselectedView = indiMy;
                deselectedTextView = textMy;
            } else {
                deselectedView = indiYou;
                deselectedTextView = textYou;
            }
        }
        current_menu = menu_flag;

        // The new indicator is made visible when its fade-in starts, and the old one is set to
        // GONE only when its fade-out ends. This keeps both drawn during the crossfade.
        Animation anim_fadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        anim_fadein.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                selectedView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        selectedView.startAnimation(anim_fadein);

        Animation anim_fadeout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        anim_fadeout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                deselectedView.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        deselectedView.startAnimation(anim_fadeout);


        // The selected label goes from gray to black and the other from black to gray.
        // ArgbEvaluator blends each color channel separately.
        int colorGray = getResources().getColor(R.color.color_gray);
        int colorBlack = getResources().getColor(R.color.color_black_text);
        ValueAnimator animIn = ValueAnimator.ofObject(new ArgbEvaluator(), colorGray, colorBlack);
        animIn.setDuration(200);
        animIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                selectedTextView.setTextColor((int) animator.getAnimatedValue());
            }
        });
        animIn.start();

        ValueAnimator animOut = ValueAnimator.ofObject(new ArgbEvaluator(), colorBlack, colorGray);
        animOut.setDuration(200);
        animOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                deselectedTextView.setTextColor((int) animator.getAnimatedValue());
            }
        });
        animOut.start();
    }

    /**
     * Fades the guide text in. Its visibility changes to VISIBLE at the start of the animation,
     * and postListNext hides it again with GONE when posts arrive.
     */
    public void startAniGuideView() {
        Animation anim_fadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        anim_fadein.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                textGuide.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        textGuide.startAnimation(anim_fadein);
    }

    /**
     * Called on each resume that passes the login and update checks. Calling startService on a
     * service that is already running delivers another onStartCommand.
     */
    public void serviceStart() {
        Intent serviceIntent = new Intent(this, TogetherService.class);
        startService(serviceIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 로그인 상태가 아니면 중단
        if(!MApp.getMAppContext().getDataManager().getPrefBoolean("login_state", false)) {
            // Logged-out users skip the update check, the service start and the daily app info
            // request.
            return;
        }

        // 업데이트 여부 확인하기
        String update_version = MApp.getMAppContext().getDataManager().getPrefString("update_version", "1.0.0");
        // The stored update version defaults to 1.0.0, so before any app info reply the popup
        // appears only if the installed version is below that.
        String local_version = UtilManager.getInstance().getAppVersionString(this);
        if (compareVersion(local_version, update_version) < 0) {
            // While the popup is open, later resumes return here without starting the service or
            // the daily check.
            if (updatePopup == true) return;
            updatePopup = true;

            // The stored URL is kept in the field because the popup's result handler opens
            // update_url after onResume has returned.
            update_url = MApp.getMAppContext().getDataManager().getPrefString("update_url", getString(R.string.app_url));
            String update_msg = MApp.getMAppContext().getDataManager().getPrefString("update_message", getString(R.string.update));

            moveToNoticeActivity(getString(R.string.update_title), update_msg, getString(R.string.update), Definition.REQ_POPUP_UPDATE);

            // An out-of-date app never starts the service or reaches the daily or FCM steps below.
            return;
        } else {
            // 서비스 시작
            serviceStart();
        }

        // 하루가 지나면 AppInfo 재실행
        String today = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date());
        // The date is compared as text, so the first resume on each new calendar day differs from
        // the stored value.
        String prefToday = MApp.getMAppContext().getDataManager().getPrefString("access_date", "");
        if( today.contentEquals(prefToday)==false ) {
            MApp.getMAppContext().getDataManager().setPrefString("access_date", today);
            sendAppInfo();
            // On the day's first resume, FCM registration is not tried. It waits for a later
            // resume on the same day.
            return;
        }

        // register 성공 여부 체크
        if(MApp.getMAppContext().getDataManager().getPrefBoolean("fcm_registration", false)) {
            // The fcm_registration flag means registration is still pending. It stays true, and
            // this resumes-time retry keeps running, until gcmRegisterNext clears it.
            sendRegistrationToServer();
        }
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.10.0" is newer than "1.9.0". A
     * missing or non-numeric part counts as 0.
     */
    private static int compareVersion(String a, String b) {
        // Runs to the longer of the two part counts, so "1.2" and "1.2.0" compare equal, because
        // the missing part counts as 0. Only the sign of the returned difference carries meaning.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = versionPart(x, i) - versionPart(y, i);
            if (diff != 0) return diff;
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        // The regex removes the first non-digit and everything after it, keeping only the leading
        // digits. "3-beta" becomes "3", and "beta" becomes empty, which counts as 0.
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // 액티비티 이동
    public void moveToActivityForResult(Class cls, int requestCode) {
        Intent i = new Intent(this, cls);
        // CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in the task,
        // delivering the intent to its onNewIntent, and finishes any activities above it. All move
        // methods here use this pair and a fade-in with no exit animation.
        i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        startActivityForResult(i, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToNoticeActivity(String title, String message, String btn_close, int requestCode) {
        Intent i = new Intent(this, PopupNotice.class);
        i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        i.putExtra("PopupTitle", title);
        i.putExtra("PopupMessage", message);
        i.putExtra("PopupCloseButton", btn_close );
        startActivityForResult(i, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPopupActivity(String title, String message, String btn_first, String btn_second, int requestCode) {
        Intent i = new Intent(this, PopupSelection.class);
        i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        i.putExtra("PopupTitle", title);
        i.putExtra("PopupMessage", message);
        i.putExtra("PopupFirstButton", btn_first);
        i.putExtra("PopupSecondButton", btn_second);
        startActivityForResult(i, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToWriteActivity() {
        Intent i = new Intent(this, WriteActivity.class);
        i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        startActivityForResult(i, Definition.REQ_ADD_POST_ACTIVITY);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToEditPost() {
        Intent i = new Intent(this, EditPostActivity.class);
        i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        startActivityForResult(i, Definition.REQ_EDIT_POST_ACTIVITY);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPostAlarm(int postID) {
        // Setting -1 marks the opened post as not being a list row, so a POST_REFRESH result
        // reloads the list.
        selectedPosition = -1;
        Intent i = new Intent(this, PostAlarmActivity.class);
        i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        i.putExtra("GetPostID", postID);
        startActivityForResult(i, Definition.REQ_POST_ACTIVITY);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPost() {

        Intent i = new Intent(this, PostActivity.class);
        i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        startActivityForResult(i, Definition.REQ_POST_ACTIVITY);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToSideMenu() {
        Intent i = new Intent(this, PopupSideMenu.class);
        i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        startActivityForResult(i, Definition.REQ_SIDE_MENU);
        overridePendingTransition(R.anim.side_enter, 0);
    }

    public void moveToTagSideMenu() {
        Intent i = new Intent(this, PopupTagSideMenu.class);
        i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );

        // The user id is read as a long and cast to int. couple_id defaults to 0 when no partner
        // is stored, so on the partner tab with no partner the method returns below without
        // opening anything.
        int selectedUserID = 0;
        if(current_menu == MY_PAGE)
            selectedUserID = (int) MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        else
            selectedUserID = MApp.getMAppContext().getDataManager().getPrefInteger("couple_id", 0);

        if(selectedUserID <= 0) return;

        i.putExtra("SelectedUser", selectedUserID);
        startActivityForResult(i, Definition.REQ_TAG_SIDE_MENU);
        overridePendingTransition(R.anim.side_enter_right, 0);
    }

    /**
     * searchType is passed on as SearchLike. The side menu search passes 2 and the tag side menu
     * passes 0. As in moveToTagSideMenu, an id of 0 or less opens nothing.
     */
    public void moveToTagActivity(String keyword, int searchType) {

        Intent i = new Intent(this, TagActivity.class);
        i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        i.putExtra("TagKeyword", keyword);
        i.putExtra("SearchLike", searchType);

        int selectedUserID = 0;
        if(current_menu == MY_PAGE)
            selectedUserID = (int) MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        else
            selectedUserID = MApp.getMAppContext().getDataManager().getPrefInteger("couple_id", 0);

        if(selectedUserID <= 0) return;

        i.putExtra("SelectedUser", selectedUserID);
        startActivityForResult(i, Definition.REQ_TAG_ACTIVITY);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // The count goes up on each back press until it reaches 30 and then stays there. For
            // example, at 30 it stays 30, which is not a prompt value, so the app just finishes.
            int review_count = MApp.getMAppContext().getDataManager().getPrefInteger("review_count", 0);
            if(review_count < 30) {
                review_count++;
                MApp.getMAppContext().getDataManager().setPrefInteger("review_count", review_count);
            }

            // The review prompt appears on the 1st, 4th, 8th, 15th and 20th back press, and every
            // other press finishes the activity. Choosing to review sets the count to 20, so the
            // next press makes it 21 and no prompt value is reached again.
            if(review_count != 1 && review_count != 4 && review_count != 8 && review_count != 15 && review_count != 20) {
                finish();
            } else {
                moveToPopupActivity(getString(R.string.popup_review_title), getString(R.string.popup_review_message), getString(R.string.review), getString(R.string.exit), Definition.REQ_POPUP_REVIEW);
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are all ignored, including a dismissed update or review
        // popup.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case Definition.REQ_ADD_POST_ACTIVITY:
            case Definition.REQ_EDIT_POST_ACTIVITY:
                getPostList(LOAD_REFRESH);
                break;
            case Definition.REQ_POST_ACTIVITY: {
                // PostResult from the post screen: 0 opens the editor, 1 deletes
                // DataManager.postData, and 2 replaces the row at selectedPosition with the
                // updated DataManager.postData, or reloads the list for a post opened from a push
                // (selectedPosition -1, not a row of the list).
                int movetype = data.getIntExtra("PostResult", 0);
                if (movetype == PostActivity.POST_MODIFY) {
                    moveToEditPost();
                    break;
                } else if (movetype == PostActivity.POST_DELETE) {
                    delPost();
                    break;
                } else if (movetype == PostActivity.POST_REFRESH && selectedPosition == -1) {
                    getPostList(LOAD_REFRESH);
                    break;
                } else if (movetype == PostActivity.POST_REFRESH) {
                    listAdapter.addDataReplace(DataManager.postData, selectedPosition);
                    listAdapter.notifyItemChanged(selectedPosition);
                    break;
                }
                break;
            }
            case Definition.REQ_SETTING_ACTIVITY:
                // A true font result, which is also the default when the extra is missing,
                // reapplies the fonts to this screen's labels and shows a toast. A false result
                // reloads the list instead.
                Boolean result = data.getBooleanExtra("SettingFontResult", true);
                if(result) {
                    MApp.getMAppContext().setNormalFontToView(textTitle, textMy, textYou, textLockscreen, textGuide);
                    MApp.getMAppContext().setBoldFontToView(textTag);

                    Toast.makeText(this, R.string.setting_font_guide, Toast.LENGTH_SHORT).show();
                } else {
                    getPostList(LOAD_REFRESH);
                }

                break;
            case Definition.REQ_SIDE_MENU:
                // 로그인 상태가 아니면 종료
                if(MApp.getMAppContext().getDataManager().getPrefBoolean("login_state", false)==false) {
                    // A side menu result with login_state false ends the home screen.
                    finish();
                    return;
                }

                // SideMenuResult 0 opens settings, 1 opens the password screen, and 2 searches
                // with the returned keyword. Any other value does nothing.
                int sideMenuType = data.getIntExtra("SideMenuResult", 0);
                if (sideMenuType == 0) {
                    moveToActivityForResult(SettingActivity.class, Definition.REQ_SETTING_ACTIVITY);
                    break;
                } else if (sideMenuType == 1) {
                    moveToActivityForResult(PasswordActivity.class, 0);
                    break;
                } else if (sideMenuType == 2) {
                    String keyword = data.getStringExtra("SideMenuSearchKeyword");
                    moveToTagActivity(keyword, 2);
                    break;
                }
                break;
            case Definition.REQ_TAG_SIDE_MENU: {
                // Only tag type 0, the default, starts a tag search. Other values are ignored.
                int tagType = data.getIntExtra("SideMenuResult", 0);
                if (tagType == 0) {
                    String keyword = data.getStringExtra("SideMenuSearchKeyword");
                    moveToTagActivity(keyword, 0);
                    break;
                }
                break;
            }
            case Definition.REQ_FOLLOWING_POST_ACTIVITY: {
                getPostList(LOAD_REFRESH);
                break;
            }
            case Definition.REQ_TAG_ACTIVITY:
                getPostList(LOAD_REFRESH);
                break;
            case Definition.REQ_POPUP_UPDATE: {
                updatePopup = false;
                // After clearing the popup guard, the stored update URL is opened in a viewer and
                // the home screen closes.
                Uri uri = Uri.parse(update_url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                finish();
                break;
            }
            case Definition.REQ_POPUP_REVIEW: {
                Boolean select = data.getBooleanExtra("PopupSelectResult", true);
                if(select) {
                    // Setting the count to 20 means later back presses never reach another prompt
                    // value, as explained in onKeyDown.
                    MApp.getMAppContext().getDataManager().setPrefInteger("review_count", 20);

                    Uri uri = Uri.parse(getString(R.string.app_url));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    finish();

                } else {
                    finish();
                }
                break;
            }
            default:
                break;
        }
    }

    private void sendAppInfo(){
        AppInfo app_info = new AppInfo();
        app_info.app_version = UtilManager.getInstance().getAppVersionString(MainActivity.this);

        sendAppInfo(app_info);
    }

    /**
     * Both callbacks split results three ways. A body code of ERR_SUCCESS goes to the next
     * handler. Any other code goes to the error handler with code 1 and the server message. An
     * HTTP error or a transport failure goes to the error handler with code 0.
     */
    public void sendAppInfo(AppInfo app_info){
        appInfoCall = RetrofitManager.getInstance().getAppInfo(app_info);
        appInfoCall.enqueue(new Callback<RAppInfo>() {
            @Override
            public void onResponse(Call<RAppInfo> call, Response<RAppInfo> response) {
                if(response.isSuccessful()){
                    RAppInfo res = response.body();
                    if (res.getResult().code == Definition.ERR_SUCCESS) {
                        appInfoNext(res);
                    }
                    else{
                        appInfoErr(1, res.getResult().msg);
                    }
                }
                else
                    appInfoErr(0, null);
            }
            @Override
            public void onFailure(Call<RAppInfo> call, Throwable t) {
                appInfoErr(0, null);
            }
        });
    }

    public void appInfoNext(RAppInfo res){
        // 최신 버전이 아닌 경우
        if(res.getParam().getLatest_version().length() > 0) {
            // A non-empty latest version is stored, and onResume compares it with the installed
            // version on later resumes, which keeps showing the popup until the app is updated.
            // The field copy is set too, so this popup's result opens the right URL.
            MApp.getMAppContext().getDataManager().setPrefString("update_version", res.getParam().getLatest_version());
            MApp.getMAppContext().getDataManager().setPrefString("update_message", res.getParam().getUpdate_msg());
            MApp.getMAppContext().getDataManager().setPrefString("update_url", res.getParam().getUpdate_url());
            update_url = res.getParam().getUpdate_url();
            // On this branch, no notice is shown and couple info is not requested.
            moveToNoticeActivity(getString(R.string.update_title), res.getParam().getUpdate_msg(), getString(R.string.update), Definition.REQ_POPUP_UPDATE);
        } else {
            if(res.getParam().getNotice_enable() == 1) {
                // A null or empty notice title is replaced by the default notice string.
                if (res.getParam().getNotice_title() == null || res.getParam().getNotice_title().length() <= 0) {
                    moveToNoticeActivity(getString(R.string.notice), res.getParam().getNotice_msg(), getString(R.string.ok), 0);
                } else {
                    moveToNoticeActivity(res.getParam().getNotice_title(), res.getParam().getNotice_msg(), getString(R.string.ok), 0);
                }
            }

            // The couple info request goes out even when a notice popup was just opened.
            getCoupleInfo();
        }
    }
    public void appInfoErr(int error, String message) {

    }

    // FCM 토큰을 서버에 등록
    private void sendRegistrationToServer() {
        String fcm = MApp.getMAppContext().getDataManager().getPrefString("fcm_value", "");
        // A stored token shorter than 10 characters, or the empty default, is replaced by the
        // token from FirebaseInstanceId.
        if(fcm.length() < 10) {
            fcm = FirebaseInstanceId.getInstance().getToken();
        }

        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String random_key = UtilManager.getInstance().createSecretKey();
        // The request carries the random key and the MD5 of the stored access key followed by it,
        // not the access key itself. getPostList, getCoupleInfo and delPost sign their requests
        // the same way.
        String session_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;

        FCMRegister fcm_register = new FCMRegister();
        fcm_register.user_id = user_id;
        fcm_register.random_key = random_key;
        fcm_register.session_key = UtilManager.getInstance().makeMD5(session_key);
        fcm_register.fcm = fcm;

        sendFCMRegister(fcm_register);
    }

    public void sendFCMRegister(FCMRegister fcm_register){
        gcmRegisterCall = RetrofitManager.getInstance().registerFCM(fcm_register);
        gcmRegisterCall.enqueue(new Callback<RFCMRegister>() {
            @Override
            public void onResponse(Call<RFCMRegister> call, Response<RFCMRegister> response) {
                if(response.isSuccessful()){
                    RFCMRegister res = response.body();
                    if (res.getResult().code == Definition.ERR_SUCCESS){
                        gcmRegisterNext(res);
                    }
                    else {
                        gcmRegisterErr(1, res.getResult().msg);
                    }
                } else
                    gcmRegisterErr(0, null);
            }
            @Override
            public void onFailure(Call<RFCMRegister> call, Throwable t) {
                gcmRegisterErr(0, null);
            }
        });
    }

    public void gcmRegisterNext(RFCMRegister res) {
        UtilManager.ELog(this.getClass().getName(), "[RFCMRegister] GCM 등록 완료");

        // Success clears the pending flag, which stops onResume from registering again.
        MApp.getMAppContext().getDataManager().setPrefBoolean("fcm_registration", false);
    }

    public void gcmRegisterErr(int error, String message) {
        // Failures are only logged, and the pending flag stays set, so a later resume tries again.
        if(error == 0)
            UtilManager.ELog(this.getClass().getName(), "[RFCMRegister] 네트워크 오류, 잠시 후 다시 시도해주세요.");
        else if(error == 1)
            UtilManager.ELog(this.getClass().getName(), "[RFCMRegister] 응답 오류 : " + message);
    }

    public void getPostList(int load_flag){
        PostList postlist = new PostList();
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String random_key = UtilManager.getInstance().createSecretKey();
        String session_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;

        postlist.user_id = user_id;
        postlist.random_key = random_key;
        postlist.session_key = UtilManager.getInstance().makeMD5(session_key);

        // The user's tab requests the user's own posts, and the partner tab requests the stored
        // couple_id, which is 0 when no partner is stored. Other tab values leave selected_user_id
        // at its default.
        if(current_menu == MY_PAGE)
            postlist.selected_user_id = (int) user_id;
        else if(current_menu == YOU_PAGE)
            postlist.selected_user_id = MApp.getMAppContext().getDataManager().getPrefInteger("couple_id", 0);

        postlist.load_flag = load_flag;
        // The paging cursor is a post score. LOAD_FIRST_MORE uses the first row's score and
        // LOAD_MORE uses the last row's. LOAD_REFRESH sends no score.
        if(listAdapter.getItemCount() > 0) {
            if(load_flag == LOAD_FIRST_MORE)
                postlist.score = listAdapter.getItem(0).score;
            else if(load_flag == LOAD_MORE)
                postlist.score = listAdapter.getItem(listAdapter.getItemCount() - 1).score;
        } else {
            // With an empty list there is no score to page from, so any mode becomes a full
            // refresh.
            postlist.load_flag = LOAD_REFRESH;
        }

        // The mode actually sent, after the empty-list override, is the one postListNext acts on.
        this.load_flag = postlist.load_flag;
        getPostList(postlist);
    }

    public void getPostList(PostList postlist){
        // The flag goes up before enqueue and down in both callbacks, so it covers the whole time
        // the request is running.
        postListLoading = true;
        rPostListCall = RetrofitManager.getInstance().getPostList(postlist);
        rPostListCall.enqueue(new Callback<RPostList>() {
            @Override
            public void onResponse(Call<RPostList> call, Response<RPostList> response) {
                postListLoading = false;
                // The pull-to-refresh spinner is stopped when any HTTP response arrives, whether
                // it succeeds or not, and when the request fails.
                if(layoutSwipeRefresh.isRefreshing())
                    layoutSwipeRefresh.setRefreshing(false);
                if(response.isSuccessful()){
                    RPostList res = response.body();
                    if (res.getResult().code == Definition.ERR_SUCCESS){
                        postListNext(res);
                    }
                    else {
                        postListErr(1, res.getResult().msg);
                    }
                } else
                    postListErr(0, null);
            }
            @Override
            public void onFailure(Call<RPostList> call, Throwable t) {
                postListLoading = false;
                if(layoutSwipeRefresh.isRefreshing())
                    layoutSwipeRefresh.setRefreshing(false);
                postListErr(0, null);
            }
        });
    }

    /**
     * Applies a post list response. The ad and banner flags are stored before any early return, so
     * they update even when no posts come back.
     */
    public void postListNext(RPostList res){
        MApp.getMAppContext().getDataManager().setPrefInteger("banner_view_flag", res.getParam().getBanner_view_flag());
        MApp.getMAppContext().getDataManager().setPrefInteger("ad_view_flag", res.getParam().getAd_view_flag());
        MApp.getMAppContext().getDataManager().setPrefInteger("ad_view_num", res.getParam().getAd_view_num());

        // A page request that returns nothing leaves the list, its scroll position and the guide
        // text as they are.
        if(load_flag != LOAD_REFRESH && res.getParam().getPost_num() == 0)
            return;
        // A refresh always empties the adapter first. With no posts, the guide text chosen for the
        // current tab fades in over the empty list.
        if(load_flag == LOAD_REFRESH) {
            listAdapter.clear();
            if(res.getParam().getPost_num() == 0) {
                if(current_menu == MY_PAGE)
                    textGuide.setText(R.string.home_no_post);
                else
                    textGuide.setText(R.string.home_no_post_you);
                startAniGuideView();
            }
        }

        if(res.getParam().getPost_num() > 0) {
            textGuide.setVisibility(View.GONE);

            List<PostData> post_list = res.getParam().getPost_list();

            // Checking post_num and the list size separately means a reply that reports posts but
            // carries none adds nothing.
            if(post_list.size()>0) {
                if(load_flag == LOAD_FIRST_MORE)
                    listAdapter.addListAtFirst(post_list);
                else
                    listAdapter.addList(post_list);
            }
        }

        listAdapter.notifyDataSetChanged();
        // Refreshes and top inserts jump to the first row, while a bottom page keeps the user's
        // current scroll position.
        if(load_flag!=LOAD_MORE)
            listPost.scrollToPosition(0);
    }


    public void postListErr(int error, String message) {
        UtilManager.ELog("MainActivity", "[postListErr]");
    }

    public void coupleInfoErr(int error, String message) {

    }

    // 커플 정보 조회
    public void getCoupleInfo() {
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String random_key = UtilManager.getInstance().createSecretKey();
        String session_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;

        CoupleInfo couple = new CoupleInfo();
        couple.user_id = user_id;
        couple.random_key = random_key;
        couple.session_key = UtilManager.getInstance().makeMD5(session_key);

        getCoupleInfo(couple);
    }

    public void getCoupleInfo(CoupleInfo coupleInfo){
        getCoupleInfo = RetrofitManager.getInstance().getCoupleInfo(coupleInfo);
        getCoupleInfo.enqueue(new Callback<RCoupleInfo>() {
            @Override
            public void onResponse(Call<RCoupleInfo> call, Response<RCoupleInfo> response) {
                if(response.isSuccessful()){
                    RCoupleInfo res = response.body();
                    if (res.getResult().code == Definition.ERR_SUCCESS){
                        coupleInfoNext(res);
                    }
                    else{
                        coupleInfoErr(1, res.getResult().msg);
                    }
                } else
                    coupleInfoErr(0, null);
            }
            @Override
            public void onFailure(Call<RCoupleInfo> call, Throwable t) {
                coupleInfoErr(0, null);
            }
        });
    }

    public void coupleInfoNext(RCoupleInfo res){
        // 커플 확인!
        if (res.getParam().getComplete_flag() == 1) {
            // A completed pairing stores the partner's id, name, profile URL and day count. The
            // list then reloads for whichever tab is current.
            MApp.getMAppContext().getDataManager().setPrefInteger("couple_id", res.getParam().getCouple_id());
            MApp.getMAppContext().getDataManager().setPrefString("couple_name", res.getParam().getCouple_name());
            MApp.getMAppContext().getDataManager().setPrefString("couple_profile_url", res.getParam().getCouple_profile_url());
            MApp.getMAppContext().getDataManager().setPrefString("couple_dday", res.getParam().getCouple_dday());

            getPostList(LOAD_REFRESH);

        } else {
            // An unpaired reply shows the no-couple guide only while the partner tab is open.
            if(current_menu == YOU_PAGE) {
                textGuide.setText(R.string.home_no_couple);
                startAniGuideView();
            }
        }
    }

    public void delPost() {
        // Works on the post that PostActivity left in DataManager.postData. Outside admin mode,
        // only the post's author can delete it, and any other user returns here without a request.
        PostData data = DataManager.postData;

        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        if (!Definition.ADMIN_MODE && user_id != data.user_id)
            return;

        String random_key = UtilManager.getInstance().createSecretKey();
        String session_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;

        DelPost post = new DelPost();
        // user_id carries the post's author, and a_user_id carries the user sending the request.
        // The two differ only in admin mode.
        post.user_id = data.user_id;
        post.a_user_id = user_id;
        post.random_key = random_key;
        post.session_key = UtilManager.getInstance().makeMD5(session_key);
        post.post_id = data.post_id;

        delPost(post);
    }

    public void delPost(DelPost post){
        delPostCall = RetrofitManager.getInstance().delPost(post);
        delPostCall.enqueue(new Callback<RDelPost>() {
            @Override
            public void onResponse(Call<RDelPost> call, Response<RDelPost> response) {
                if(response.isSuccessful()){
                    RDelPost res = response.body();
                    if (res.getResult().code == Definition.ERR_SUCCESS){
                        delPostNext(res);
                    }
                    else {
                        delPostErr(1, res.getResult().msg);
                    }
                } else
                    delPostErr(0, null);
            }
            @Override
            public void onFailure(Call<RDelPost> call, Throwable t) {
                delPostErr(0, null);
            }
        });
    }

    public void delPostNext(RDelPost res){
        // Only a complete_flag of 1 counts as deleted, and then the list reloads. Any other flag,
        // an error code, an HTTP error or a failure shows the same failure toast.
        if (res.getParam().getComplete_flag() == 1) {
            Toast.makeText(MainActivity.this, R.string.popup_post_menu_delete_complete, Toast.LENGTH_SHORT).show();
            getPostList(LOAD_REFRESH);
        } else {
            Toast.makeText(MainActivity.this, R.string.popup_post_menu_delete_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void delPostErr(int error, String message) {
        Toast.makeText(MainActivity.this, R.string.popup_post_menu_delete_failed, Toast.LENGTH_SHORT).show();
    }

}
