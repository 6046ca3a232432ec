package com.h2m.together;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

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

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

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
        DataManager prefs = MApp.getMAppContext().getDataManager();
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

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
