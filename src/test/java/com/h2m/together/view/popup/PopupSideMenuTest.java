/*
 * Drives the side menu's features end to end: keyword search into the tag feed, sharing an
 * invitation, setting the D-day, breaking up on both sides, signing out, and the notice, mail and
 * exit screens. The helpers set up common starting points: a feed whose daily app_info request is
 * already done, a menu already showing its partner, and the inner intent of a chooser. Several
 * tests switch users by signing in again and overwriting cached couple preferences, so each screen
 * must reconcile those caches with the server.
 */
package com.h2m.together.view.popup;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.AppTest;
import com.h2m.together.Host;
import com.h2m.together.R;
import com.h2m.together.container.list.CommunityListAdapter;
import com.h2m.together.view.activity.LoginActivity;
import com.h2m.together.view.activity.MainActivity;
import com.h2m.together.view.activity.TagActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu: search, invitation, D-day, break-up, sign-out, notices. */
public class PopupSideMenuTest extends AppTest {

    /** The form of MainActivity's access_date, the day app_info was last asked. */
    private static final SimpleDateFormat TODAY = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

    /** The feed signed in as u, on a day whose app_info was already asked. */
    private static MainActivity main(User u) {
        login(u);
        prefs().setPrefString("access_date", TODAY.format(new Date()));
        return start(MainActivity.class);
    }

    /**
     * The side menu signed in as a, paired with b, once its fade-in refresh shows b: it is opened
     * over a cached pairing with a stale partner name, so no other request is still on its way.
     */
    private static PopupSideMenu pairedMenu(User a, User b) throws Exception {
        login(a);
        // A cached name of - can never equal b's nickname, so the wait below cannot pass on the
        // cache alone.
        prefs().setPrefInteger("couple_id", pair(a, b));
        prefs().setPrefString("couple_name", "-");
        prefs().setPrefString("couple_profile_url", Host.server().url() + "uploads/none.jpg");
        PopupSideMenu menu = start(PopupSideMenu.class);
        runUntil(() -> b.nickname.equals(menu.textPartnerNickname.getText().toString()));
        return menu;
    }

    /** The intent inside the chooser that screen started last. */
    private static Intent chosen(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Checking the chooser action first makes a wrong start fail here rather than on a null
        // extra.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void keywordSearchOpensTheMatchingPostsOnly() throws Exception {
        User me = user("Search");
        // Beach day matches in its title and city in its text, while home matches nowhere; the
        // lowercase keyword still matching Beach shows the match ignores case.
        post(me, "Beach day", "", block(0, "sun and sand", "14_1000_3_0"));
        post(me, "city", "", block(0, "then to the beach again", "14_1000_3_0"));
        post(me, "home", "", block(0, "rain all day", "14_1000_3_0"));
        MainActivity main = main(me);
        PopupSideMenu menu = openSideMenu(main);
        menu.editKeyword.setText("beach");
        click(menu, R.id.btnKeywordSearch);
        runUntil(menu::isFinishing);
        back(main, menu);

        Intent open = shadowOf(main).getNextStartedActivity();
        // The keyword search sends SearchLike 2; the intent is then started by hand to check the
        // results.
        assertEquals(2, open.getIntExtra("SearchLike", -1));
        TagActivity tag = start(TagActivity.class, open);
        RecyclerView list = tag.findViewById(R.id.listPost);
        CommunityListAdapter rows = (CommunityListAdapter) list.getAdapter();
        runUntil(() -> rows.getItemCount() == 2);
        // Newest first: city was posted after Beach day.
        assertEquals("city", rows.getItem(0).title);
        assertEquals("Beach day", rows.getItem(1).title);
    }

    @Test
    public void invitationIsSharedWithNicknameCodeAndLink() throws Exception {
        User me = user("Share");
        login(me);
        PopupSideMenu menu = start(PopupSideMenu.class);
        click(menu, R.id.btnRegisterInvite);
        Intent send = chosen(menu);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the nickname, contains the code, and ends with the recommend
        // link.
        assertTrue(text, text.startsWith(me.nickname) && text.contains(me.code) && text.endsWith(menu.getString(R.string.recommend_url)));
    }

    @Test
    public void pickedDdayIsStoredAndShown() throws Exception {
        PopupSideMenu menu = pairedMenu(user("Dday"), user("Dday"));
        click(menu, R.id.textSetDday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar start = Calendar.getInstance();
        // Nine days back from today, so with the start day counted as day 1 the menu shows D+10.
        start.add(Calendar.DAY_OF_MONTH, -9);
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The start day counts as day 1.
        runUntil(() -> "D+10".equals(menu.textDDay.getText().toString()));
        // The stored D-day is the picked day at midnight, in yyyy-MM-dd HH:mm:ss form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault()).format(start.getTime()),
                prefs().getPrefString("couple_dday", ""));
    }

    @Test
    public void breakUpClearsTheCoupleOnBothSides() throws Exception {
        User a = user("Break");
        User b = user("Break");
        PopupSideMenu menu = pairedMenu(a, b);
        click(menu, R.id.textCoupleBreak);
        // The break-up asks for one confirmation before any request.
        answer(menu, true);
        runUntil(() -> prefs().getPrefInteger("couple_id", -1) == 0);
        assertEquals("", prefs().getPrefString("couple_name", "-"));
        // Once unpaired, the invite button shows again.
        assertEquals(View.VISIBLE, menu.btnRegisterCouple.getVisibility());

        // The partner still has the pairing cached. On the partner tab, the feed's daily couple
        // info comes first and ignores the break-up; the partner's menu then clears the pairing.
        login(b);
        prefs().setPrefInteger("couple_id", (int) a.id);
        prefs().setPrefString("couple_name", a.nickname);
        prefs().setPrefString("access_date", TODAY.format(new Date()));
        // The controller is kept so the same feed can be paused and resumed later.
        ActivityController<MainActivity> feed = Robolectric.buildActivity(MainActivity.class).setup();
        TextView guide = feed.get().findViewById(R.id.textGuide);
        runUntil(() -> string(R.string.home_no_post).equals(guide.getText().toString()));
        click(feed.get(), R.id.layoutYou);
        runUntil(() -> string(R.string.home_no_post_you).equals(guide.getText().toString()));
        // Clearing access_date makes the resumed feed ask app_info again, and this time the feed
        // reports that there is no couple.
        prefs().setPrefString("access_date", "");
        feed.pause().resume();
        runUntil(() -> string(R.string.home_no_couple).equals(guide.getText().toString()));
        PopupSideMenu partner = openSideMenu(feed.get());
        runUntil(() -> prefs().getPrefInteger("couple_id", -1) == 0);
        assertEquals("", prefs().getPrefString("couple_name", "-"));
        assertEquals(View.VISIBLE, partner.layoutCouple.getVisibility());
        // The partner's menu says the pairing is already gone.
        assertEquals(menu.getString(R.string.sidemenu_couple_already), toast());
    }

    @Test
    public void menuClosedBeforeItsCoupleInfoArrivesIsLeftAlone() throws Exception {
        User a = user("Closed");
        User b = user("Closed");
        login(a);
        pair(a, b);
        // The backend stand-in answers under its own lock: while the test holds it, the menu's
        // couple info can't come back, so the menu is gone before its answer.
        synchronized (Host.server()) {
            // The full lifecycle, from setup to destroy, runs while the lock is held, so the
            // answer can arrive only after the menu is destroyed.
            Robolectric.buildActivity(PopupSideMenu.class).setup().pause().stop().destroy();
        }
        PopupSideMenu again = start(PopupSideMenu.class);
        // A new menu on the same pairing still fills in b's nickname.
        runUntil(() -> b.nickname.equals(again.textPartnerNickname.getText().toString()));
    }

    @Test
    public void signOutAfterTwoConfirmationsClosesTheFeed() throws Exception {
        MainActivity main = main(user("Leave"));
        PopupSideMenu menu = openSideMenu(main);
        click(menu, R.id.textSignout);
        // Sign-out asks twice, and both answers must be yes.
        answer(menu, true);
        answer(menu, true);
        runUntil(menu::isFinishing);
        // A default of true makes a missing login_state fail the check.
        assertFalse(prefs().getPrefBoolean("login_state", true));
        back(main, menu);
        // Back in the feed, the menu's result makes the feed finish as well.
        assertTrue(main.isFinishing());
    }

    @Test
    public void agreementQnaMailAndExitConfirmation() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // The first back press on the login screen asks whether to exit; no keeps it open and yes
        // closes it.
        pressBack(login);
        answer(login, false);
        assertFalse(login.isFinishing());
        pressBack(login);
        answer(login, true);
        assertTrue(login.isFinishing());

        login(user("Notice"));
        PopupSideMenu menu = start(PopupSideMenu.class);
        click(menu, R.id.textPrivateAgreement);
        // The notice is started by hand from the intent the menu fired, so its message can be
        // read.
        PopupNotice notice = start(PopupNotice.class, shadowOf(menu).getNextStartedActivity());
        assertEquals(menu.getString(R.string.agreement_private), notice.textPopupMessage.getText().toString());

        click(menu, R.id.textQnA);
        Intent mail = chosen(menu);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail intent carries exactly one recipient.
        assertArrayEquals(new String[]{"support@together-app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void noAnswersAnEmptyKeywordAndAnUnpairedDdayChangeNothing() throws Exception {
        User a = user("Stay");
        User b = user("Stay");
        PopupSideMenu menu = pairedMenu(a, b);
        click(menu, R.id.btnKeywordSearch);
        runUntil(() -> true);
        // An empty keyword searches nothing, and the menu stays open.
        assertFalse(menu.isFinishing());
        click(menu, R.id.textCoupleBreak);
        answer(menu, false);
        click(menu, R.id.textSignout);
        answer(menu, true);
        answer(menu, false);
        // Refusing either confirmation leaves the break-up and sign-out requests unset.
        assertNull(menu.breakCouple);
        assertNull(menu.signout);

        login(user("Single"));
        // A user with couple_id 0 is unpaired.
        prefs().setPrefInteger("couple_id", 0);
        PopupSideMenu single = start(PopupSideMenu.class);
        click(single, R.id.textSetDday);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming a date with no couple is refused with the D-day warning.
        runUntil(() -> single.getString(R.string.sidemenu_dday_failed).equals(toast()));
    }
}
