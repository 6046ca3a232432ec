package com.h2m.together;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.StandInSignInActivity;
import com.google.gson.Gson;
import com.h2m.together.manager.DataManager;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Common.MediaData;
import com.h2m.together.model.Request.AddPost;
import com.h2m.together.model.Request.CoupleInvite;
import com.h2m.together.model.Request.LoginCheck;
import com.h2m.together.model.Request.LoginRegister;
import com.h2m.together.model.Response.RLoginCheck;
import com.h2m.together.network.RManager.RetrofitManager;
import com.h2m.together.view.activity.LoginActivity;
import com.h2m.together.view.activity.MainActivity;
import com.h2m.together.view.activity.PostActivity;
import com.h2m.together.view.popup.PopupSelection;
import com.h2m.together.view.popup.PopupSideMenu;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: runs the app under Robolectric against the backend stand-in, and sets
 * up users, couples and posts on the server through the app's own Retrofit client.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static int count;

    /** A registered user as the server knows them. */
    public static class User {
        public long id;
        public String accessKey;
        public String nickname;
        public String code;
        public String email;
    }

    @Before
    public void hostUp() {
        Host.server();
        // The lock-screen feature asks for the overlay permission at the login and main screens.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void hostDown() {
        // Answers still on their way (such as a menu's refresh after its fade-in) reach this
        // test's screens, not the next test's.
        long quiet = System.currentTimeMillis() + 300;
        runUntil(() -> System.currentTimeMillis() > quiet);
        // DataManager keeps the context of the first application it was given; each test has its own.
        DataManager.getInstance().setContext(null);
        DataManager.postData = null;
    }

    /** Signs a new user in and registers them on the server, as LoginActivity and RegisterActivity do. */
    protected static User user(String name) throws Exception {
        User u = new User();
        u.nickname = name + (++count);
        u.email = u.nickname.toLowerCase() + "@example.com";
        LoginCheck check = new LoginCheck();
        check.unique_id = "uid-" + u.email;
        check.email = u.email;
        check.google_token = "standin:" + u.email;
        check.device_id = "";
        RLoginCheck checked = RetrofitManager.getInstance().checkLogin(check).execute().body();
        u.id = checked.getParam().getUser_id();
        u.accessKey = checked.getParam().getAccess_key();
        LoginRegister register = new LoginRegister();
        register.user_id = u.id;
        register.random_key = UtilManager.getInstance().createSecretKey();
        register.session_key = UtilManager.getInstance().makeMD5(u.accessKey + register.random_key);
        register.nickname = u.nickname;
        register.profile_url = Host.server().url() + "uploads/none.jpg";
        register.gender = 0;
        u.code = RetrofitManager.getInstance().goRegister(register).execute().body().getParam().getRecommend_code();
        return u;
    }

    /** Stores what LoginActivity stores for a registered user, so the app starts signed in as u. */
    protected static void login(User u) {
        DataManager prefs = prefs();
        prefs.setPrefLong("user_id", u.id);
        prefs.setPrefString("access_key", u.accessKey);
        prefs.setPrefString("nickname", u.nickname);
        prefs.setPrefString("recommend_code", u.code);
        prefs.setPrefInteger("gender", 0);
        prefs.setPrefBoolean("login_state", true);
    }

    /** Pairs a with b on the server, as PopupCoupleInvite does; returns b's id (a's couple_id). */
    protected static int pair(User a, User b) throws Exception {
        CoupleInvite invite = new CoupleInvite();
        invite.user_id = a.id;
        invite.random_key = UtilManager.getInstance().createSecretKey();
        invite.session_key = UtilManager.getInstance().makeMD5(a.accessKey + invite.random_key);
        invite.couple_nickname = b.nickname;
        invite.couple_code = b.code;
        return RetrofitManager.getInstance().inviteCouple(invite).execute().body().getParam().getCouple_id();
    }

    /** Adds a post of the given blocks for u, as WriteActivity does. */
    protected static void post(User u, String title, String tag, MediaData... blocks) throws Exception {
        for (int i = 0; i < blocks.length; i++) {
            blocks[i].order = i;
        }
        AddPost add = new AddPost();
        add.user_id = u.id;
        add.random_key = UtilManager.getInstance().createSecretKey();
        add.session_key = UtilManager.getInstance().makeMD5(u.accessKey + add.random_key);
        add.title = title;
        add.post_tag = tag;
        add.media_data = new Gson().toJson(Arrays.asList(blocks));
        assertEquals(1, RetrofitManager.getInstance().addPost(add).execute().body().getParam().getComplete_flag());
    }

    /** A block of the given type (0 text, 1 image, 2 link). */
    protected static MediaData block(int type, String contents, String options) {
        MediaData m = new MediaData();
        m.type = type;
        m.contents = contents;
        m.options = options;
        return m;
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the activity that `from` started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        view.performClick();
        Host.runUntil(() -> true);
    }

    protected static void runUntil(BooleanSupplier done) {
        Host.runUntil(done);
    }

    /**
     * Stops at the end of the list twice while the backend stand-in, held here, has not answered
     * the page request that the first stop sent (requested), then lets the answers land until
     * loaded and a second more, so that a second request would have landed too.
     */
    protected static void stopAtTheEndTwice(RecyclerView list, BooleanSupplier requested, BooleanSupplier loaded) {
        synchronized (Host.server()) {
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            runUntil(requested);
            list.smoothScrollBy(0, -10);
            runUntil(() -> list.canScrollVertically(1) && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        }
        runUntil(loaded);
        long settled = System.currentTimeMillis() + 1000;
        runUntil(() -> System.currentTimeMillis() > settled);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The app's preferences, where its screens keep the signed-in user and the settings. */
    protected static DataManager prefs() {
        return MApp.getMAppContext().getDataManager();
    }

    /** The app's string of the given resource id. */
    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The text of the TextView `id` on the screen. */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the TextView `id` inside a view, such as a list row. */
    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The item view of row i, after laying the list out on a tall screen. */
    protected static View row(RecyclerView list, int i) {
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(8000, EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Hands the result of `to`, started by `from` for a result, back to `from`. */
    protected static void back(Activity from, Activity to) {
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        runUntil(() -> true);
    }

    /** Presses the back key on the screen. */
    protected static void pressBack(Activity screen) {
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Answers the confirmation (PopupSelection) that screen opened last with its first (yes) or second (no) button. */
    protected static void answer(Activity screen, boolean yes) {
        PopupSelection popup = follow(screen, PopupSelection.class);
        click(popup, yes ? R.id.btnPopupFirst : R.id.btnPopupSecond);
        back(screen, popup);
    }

    /** Taps the screen's save button, says yes to its confirmation and waits until the screen closes. */
    protected static void saveAndConfirm(Activity screen) {
        click(screen, R.id.btnSave);
        answer(screen, true);
        runUntil(screen::isFinishing);
    }

    /** Answers the image picker that screen opened with a new width x height picture, and runs the crop it asks for. */
    protected static void pickAndCrop(Activity screen, int width, int height) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "src.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent pick = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        back(screen, follow(screen, CropImageActivity.class));
    }

    /**
     * Opens the sign-in screen, ticks the private agreement if asked (outside Korean the service
     * agreement counts as accepted) and taps login.
     */
    protected static LoginActivity tapLogin(boolean agree) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SET_WALLPAPER);
        LoginActivity login = start(LoginActivity.class);
        if (agree) {
            click(login, R.id.btnPrivateAgreement);
        }
        click(login, R.id.btnLogin);
        return login;
    }

    /** Signs in with a new e-mail address on the sign-in screen and waits for the server's answer. */
    protected static LoginActivity signInAsNew(String email) {
        LoginActivity login = tapLogin(true);
        Intent signIn = shadowOf(login).getNextStartedActivity();
        assertEquals(StandInSignInActivity.class.getName(), signIn.getComponent().getClassName());
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(StandInSignInActivity.EXTRA_EMAIL, email));
        runUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    /** The feed of the signed-in user once it shows `rows` posts. */
    protected static MainActivity feed(int rows) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SET_WALLPAPER);
        MainActivity main = start(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.listPost);
        runUntil(() -> list.getAdapter().getItemCount() == rows);
        return main;
    }

    /** Taps the top row of the feed and waits for the post's blocks (and its footer row). */
    protected static PostActivity openTop(MainActivity main, int blocks) {
        row(main.findViewById(R.id.listPost), 0).performClick();
        PostActivity post = follow(main, PostActivity.class);
        RecyclerView media = post.findViewById(R.id.mediaList);
        runUntil(() -> media.getAdapter().getItemCount() == blocks + 1);
        return post;
    }

    /** Taps the feed's menu button and starts the side menu that it opens. */
    protected static PopupSideMenu openSideMenu(MainActivity main) {
        click(main, R.id.btnMenu);
        return follow(main, PopupSideMenu.class);
    }
}
