/*
 * Runs the main screen against the server held by Host.server(): the daily notice and the version
 * gate at start, the feed's refresh, paging and tabs, the side menu's couple state, and the return
 * from a post opened by a push. feed signs in and marks app_info as already asked today, so setup
 * goes straight to the list. pairedFeed instead waits for the couple id fetched at start. Tests
 * that change the server's notice or version reset them in finally blocks, so later tests see the
 * defaults. swipeDown drives a real pull gesture and then fires the spinner's end callback by
 * reflection.
 */
package com.h2m.together.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.h2m.together.AppTest;
import com.h2m.together.Host;
import com.h2m.together.R;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Request.CoupleInfo;
import com.h2m.together.model.Request.SetCoupleDDay;
import com.h2m.together.network.RManager.RetrofitManager;
import com.h2m.together.service.TogetherService;
import com.h2m.together.view.popup.PopupNotice;
import com.h2m.together.view.popup.PopupSideMenu;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: update gate, notice, push token, feed and couple state, and the return from a post opened by a push. */
public class MainActivityTest extends AppTest {

    @Before
    public void grantWallpaper() {
        // The feed asks for the wallpaper permission at its start; the user has granted it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SET_WALLPAPER);
    }

    /** Starts the feed signed in as u, on a day whose app_info was already asked, once it shows rows posts. */
    private static ActivityController<MainActivity> feed(User u, int rows) {
        login(u);
        // Storing today's date in yyyy.MM.dd form marks app_info as already asked, so this start
        // skips the notice and the version check.
        prefs().setPrefString("access_date", new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date()));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The list fills after setup returns, so the wait is polled.
        runUntil(() -> main.get().listAdapter.getItemCount() == rows);
        return main;
    }

    /**
     * A finger pulls the list down from its top. Robolectric runs the spinner's animation but never
     * draws it, so the end that the drawing would report is reported here.
     */
    private static void swipeDown(SwipeRefreshLayout view) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 20, moves in steps of 40 to y 800 and lifts there, which is
        // far enough to start refreshing, as the next assert checks.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 800; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
        assertTrue(view.isRefreshing());
        // The listener is read from a private field, so this name must match the
        // SwipeRefreshLayout class on the test classpath.
        Field spinnerEnd = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        spinnerEnd.setAccessible(true);
        ((Animation.AnimationListener) spinnerEnd.get(view)).onAnimationEnd(null);
    }

    /** Starts the feed signed in as a, once it has fetched b as the partner. */
    private static MainActivity pairedFeed(User a, User b) {
        login(a);
        MainActivity main = start(MainActivity.class);
        // couple_id is written when the couple info arrives, so reaching b's id shows that the
        // start-up fetch has finished.
        runUntil(() -> prefs().getPrefInteger("couple_id", 0) == b.id);
        return main;
    }

    @Test
    public void dailyNoticeShowsAndCoupleInfoIsFetchedElseUpdateGateOpensTheUpdateNotice() throws Exception {
        User a = user("Gate");
        User b = user("Gate");
        pair(a, b);
        // The notice is set before the start so that the first fetch carries it.
        Host.server().setNotice("Today", "Maintenance at noon");
        MainActivity plain;
        try {
            plain = pairedFeed(a, b);
        } finally {
            // The notice is cleared even if the start fails, so no later test sees it.
            Host.server().setNotice("", "");
        }
        // The notice popup was started for a result; building it from that intent shows the title
        // and message it displays.
        PopupNotice daily = start(PopupNotice.class, shadowOf(plain).getNextStartedActivityForResult().intent);
        assertEquals("Today", text(daily, R.id.textNoticeTitle));
        assertEquals("Maintenance at noon", text(daily, R.id.textNoticeMessage));

        // Clearing the date makes the next start ask for app_info again.
        prefs().setPrefString("access_date", "");
        // 9.9.9 is above the installed version, so the gate stops the start.
        Host.server().setLatestVersion("9.9.9");
        Host.server().setUpdateMessage("Version 9.9.9 is out");
        MainActivity main;
        try {
            MainActivity gated = start(MainActivity.class);
            // The version answer arrives asynchronously, so the wait ends when the popup's start
            // is recorded.
            runUntil(() -> shadowOf(gated).peekNextStartedActivityForResult() != null);
            main = gated;
        } finally {
            Host.server().setLatestVersion("");
            Host.server().setUpdateMessage("");
        }
        ShadowActivity.IntentForResult notice = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PopupNotice.class.getName(), notice.intent.getComponent().getClassName());
        assertEquals(1053, notice.requestCode);
        // The server's update message reaches the popup as the PopupMessage extra.
        assertEquals("Version 9.9.9 is out", notice.intent.getStringExtra("PopupMessage"));
        // OK opens the update page and closes the app.
        shadowOf(main).receiveResult(notice.intent, Activity.RESULT_OK, null);
        // OK starts an ACTION_VIEW intent and finishes the main screen.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(main.isFinishing());
        // The stored version keeps the gate shut on every later start, with no request.
        assertEquals(1053, shadowOf(start(MainActivity.class)).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void twoDigitVersionPassesTheUpdateGate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The installed version name is set to 1.10.0. Compared as text it would sort below the
        // stored 1.9.0, so passing the gate shows the parts are compared as numbers (10 > 9).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10.0";
        prefs().setPrefString("update_version", "1.9.0");
        MainActivity main = feed(user("Ten"), 0).get();
        runUntil(() -> main.textGuide.getVisibility() == View.VISIBLE);
        // Nothing was started for a result, so neither the gate nor a notice appeared.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // Passing the gate leads on to starting the lock-screen service.
        assertEquals(TogetherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void swipeRefreshShowsNewPostsNewestFirst() throws Exception {
        User me = user("Feed");
        post(me, "first", "", block(0, "hello there", "14_1000_3_0"));
        MainActivity main = feed(me, 1).get();
        // This post is made after the feed has loaded, so only the refresh can bring it in.
        post(me, "second", "trip", block(0, "second text", "14_1000_1_0"));
        swipeDown(main.layoutSwipeRefresh);
        runUntil(() -> main.listAdapter.getItemCount() == 2);
        assertEquals("second", main.listAdapter.getItem(0).title);
        // The post's tag "trip" is shown with a "# " prefix.
        assertTrue(Host.visibleTexts(main).contains("# trip"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        User me = user("Pages");
        // Twelve posts make a first page of 10 and a second page of 2.
        for (int i = 1; i <= 12; i++) {
            // The two oldest posts have no text; their rows reuse rows that showed text.
            post(me, "p" + i, "", i <= 2 ? block(2, "example.com", "") : block(0, "text " + i, "14_1000_3_0"));
        }
        // Only the newest ten rows arrive at start.
        MainActivity main = feed(me, 10).get();
        // The user stops at the end twice before the first page request is answered.
        stopAtTheEndTwice(main.listPost, () -> main.load_flag == 2, () -> main.listAdapter.getItemCount() >= 12);
        assertEquals(12, main.listAdapter.getItemCount());
        assertEquals("p12", main.listAdapter.getItem(0).title);
        assertEquals("p1", main.listAdapter.getItem(11).title);
        // The oldest row must show empty text, not the text left over from the row it reuses.
        assertEquals("", text(row(main.listPost, 11), R.id.textContents));
    }

    @Test
    public void partnerTabShowsThePartnersPosts() throws Exception {
        User a = user("Tab");
        User b = user("Tab");
        pair(a, b);
        post(a, "mine", "", block(0, "my own text", "14_1000_3_0"));
        post(b, "theirs", "", block(0, "partner text", "14_1000_3_0"));
        MainActivity main = feed(a, 1).get();
        // The partner tab replaces the list with the partner's posts, so the user's own post drops
        // out.
        click(main, R.id.layoutYou);
        runUntil(() -> main.listAdapter.getItemCount() == 1 && main.listAdapter.getItem(0).title.equals("theirs"));
        // Each row carries its author's nickname.
        assertEquals(b.nickname, main.listAdapter.getItem(0).nickname);
    }

    @Test
    public void emptyFeedAndUnpairedPartnerTabShowGuides() throws Exception {
        // With no posts, the guide becomes visible with home_no_post; the partner tab without a
        // couple switches it to home_no_couple.
        MainActivity main = feed(user("Empty"), 0).get();
        runUntil(() -> main.textGuide.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.home_no_post), main.textGuide.getText().toString());
        click(main, R.id.layoutYou);
        runUntil(() -> main.textGuide.getText().toString().equals(main.getString(R.string.home_no_couple)));
    }

    @Test
    public void feedKeepsItsRowsOnAnEmptyMorePageAndOnASessionError() throws Exception {
        User me = user("Keep");
        for (int i = 1; i <= 10; i++) {
            post(me, "k" + i, "", block(0, "text " + i, "14_1000_3_0"));
        }
        MainActivity main = feed(me, 10).get();
        // Any answer stops the spinner: here it tells that the "more" page came back.
        main.layoutSwipeRefresh.setRefreshing(true);
        // Scrolling to the last of the 10 rows asks for the next page, which comes back empty, and
        // the 10 rows stay as they were.
        main.listPost.smoothScrollToPosition(9);
        runUntil(() -> !main.layoutSwipeRefresh.isRefreshing());
        assertEquals(10, main.listAdapter.getItemCount());
        assertEquals("k1", main.listAdapter.getItem(9).title);

        main.listPost.scrollToPosition(0);
        runUntil(() -> true);
        // A wrong access key makes the session key fail on the server, so the refresh gets an
        // error answer.
        prefs().setPrefString("access_key", "wrong");
        swipeDown(main.layoutSwipeRefresh);
        runUntil(() -> !main.layoutSwipeRefresh.isRefreshing());
        assertEquals(10, main.listAdapter.getItemCount());
        // The error neither empties the list nor shows the empty-feed guide.
        assertEquals(View.GONE, main.textGuide.getVisibility());
    }

    @Test
    public void sideMenuShowsThePartnerAndTheDDay() throws Exception {
        User a = user("Dday");
        User b = user("Dday");
        pair(a, b);
        SetCoupleDDay set = new SetCoupleDDay();
        set.user_id = a.id;
        set.random_key = UtilManager.getInstance().createSecretKey();
        set.session_key = UtilManager.getInstance().makeMD5(a.accessKey + set.random_key);
        // The start date is 9 days ago, and the start day counts as day one, so the menu shows
        // D+10.
        set.couple_dday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - 9L * 24 * 60 * 60 * 1000));
        RetrofitManager.getInstance().setCoupleDDay(set).execute();
        PopupSideMenu menu = openSideMenu(pairedFeed(a, b));
        runUntil(() -> text(menu, R.id.textPartnerNickname).equals(b.nickname));
        assertEquals("D+10", text(menu, R.id.textDDay));
    }

    @Test
    public void sideMenuInvitesAgainAfterThePartnerLeft() throws Exception {
        User a = user("Left");
        User b = user("Left");
        pair(a, b);
        MainActivity main = pairedFeed(a, b);
        CoupleInfo breakUp = new CoupleInfo();
        breakUp.user_id = b.id;
        breakUp.random_key = UtilManager.getInstance().createSecretKey();
        breakUp.session_key = UtilManager.getInstance().makeMD5(b.accessKey + breakUp.random_key);
        // b leaves the couple on the server while a's preferences still hold the old couple id.
        RetrofitManager.getInstance().breakCouple(breakUp).execute();
        PopupSideMenu menu = openSideMenu(main);
        // Opening the menu fetches the couple again, which resets couple_id to 0 and clears
        // couple_name.
        runUntil(() -> prefs().getPrefInteger("couple_id", -1) == 0);
        assertEquals(menu.getString(R.string.sidemenu_couple_already), toast());
        assertEquals("", prefs().getPrefString("couple_name", "?"));
        // The unpaired menu shows a's nickname and couple code so that a new partner can be
        // invited.
        assertEquals(menu.getString(R.string.register_nickname) + " : " + a.nickname + "\n"
                + menu.getString(R.string.sidemenu_couple_code) + " : " + a.code, text(menu, R.id.textMyNickname));
    }

    @Test
    public void likingAPushedPostKeepsTheFeedRunning() throws Exception {
        User me = user("Alarm");
        post(me, "liked", "", block(0, "like me", "14_1000_3_0"));
        ActivityController<MainActivity> controller = feed(me, 1);
        MainActivity main = controller.get();
        // A new intent with AlarmPostID makes the running feed open that post in the post screen.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("AlarmPostID", main.listAdapter.getItem(0).post_id));
        PostAlarmActivity alarm = follow(main, PostAlarmActivity.class);
        runUntil(() -> text(alarm, R.id.textTitle).equals("liked"));
        // Its blocks too, so that no answer of this test reaches the next one.
        RecyclerView media = alarm.findViewById(R.id.mediaList);
        runUntil(() -> media.getAdapter().getItemCount() == 2);
        click(alarm, R.id.layoutLike);
        // Waiting on refresh makes sure the like has gone through before the screen is left.
        runUntil(() -> alarm.refresh);
        pressBack(alarm);
        back(main, alarm);
        // The feed's row picks up the like after the post screen returns, without the feed closing
        // or gaining rows.
        runUntil(() -> main.listAdapter.getItem(0).star == 1);
        assertFalse(main.isFinishing());
        assertEquals(1, main.listAdapter.getItemCount());
    }
}
