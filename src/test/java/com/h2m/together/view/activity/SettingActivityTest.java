/*
 * Drives the settings screen against the app's server and local preferences. It covers nickname
 * changes through a popup, a profile photo upload, the two alarm switches the server keeps, the
 * font choice passed back to the feed, and local tag and lock-screen switches. Preferences are
 * read with a default unlike the expected value, so a passing assertion shows the value was
 * written.
 */
package com.h2m.together.view.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.h2m.together.AppTest;
import com.h2m.together.R;
import com.h2m.together.view.popup.PopupChangeNickname;
import com.h2m.together.view.popup.PopupSideMenu;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: nickname, profile image, alarms, font, tag and lock-screen settings. */
public class SettingActivityTest extends AppTest {

    /**
     * Opens the nickname popup from the settings screen, types the name and taps its second
     * button; the popup is returned so callers can see whether it closed.
     */
    private static PopupChangeNickname typeNickname(SettingActivity setting, String nickname) {
        click(setting, R.id.textNickname);
        PopupChangeNickname popup = follow(setting, PopupChangeNickname.class);
        ((EditText) popup.findViewById(R.id.editNickname)).setText(nickname);
        click(popup, R.id.btnPopupSecond);
        return popup;
    }

    @Test
    public void changesNickname() throws Exception {
        User me = user("Nick");
        login(me);
        SettingActivity setting = start(SettingActivity.class);
        PopupChangeNickname popup = typeNickname(setting, me.nickname + "New");
        // The server answers asynchronously, and the popup closes with RESULT_OK once the change
        // is taken.
        runUntil(popup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertEquals(me.nickname + "New", prefs().getPrefString("nickname", ""));
        assertEquals(string(R.string.setting_nickname_complete), toast());
    }

    @Test
    public void nicknameRefusedWhenEmptyUnchangedOrTaken() throws Exception {
        User me = user("Same");
        User other = user("Taken");
        login(me);
        SettingActivity setting = start(SettingActivity.class);

        // An empty name is refused without waiting, and the popup stays open.
        PopupChangeNickname popup = typeNickname(setting, "");
        assertEquals(string(R.string.register_err_nickname_length), toast());
        assertFalse(popup.isFinishing());

        // Each call opens a fresh popup from the same screen; the unchanged and taken names are
        // answered asynchronously, hence the waits.
        popup = typeNickname(setting, me.nickname);
        runUntil(() -> string(R.string.setting_nickname_not_changed).equals(toast()));
        assertFalse(popup.isFinishing());

        popup = typeNickname(setting, other.nickname);
        runUntil(() -> string(R.string.setting_nickname_failed).equals(toast()));
        assertFalse(popup.isFinishing());
        // Neither refusal changes the stored nickname.
        assertEquals(me.nickname, prefs().getPrefString("nickname", ""));
    }

    @Test
    public void changesProfileImage() throws Exception {
        login(user("Face"));
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.textProfile);
        // Crops a 60 by 40 photo; the upload is done once profile_url holds the app's URL label.
        pickAndCrop(setting, 60, 40);
        runUntil(() -> prefs().getPrefString("profile_url", "").contains(string(R.string.app_url_label)));
        assertEquals(string(R.string.setting_profile_url_complete), toast());
    }

    @Test
    public void alarmsLoadOnAndTurnOff() throws Exception {
        login(user("Alarm"));
        SettingActivity setting = start(SettingActivity.class);
        // A new account's two alarms load from the server as on.
        runUntil(() -> text(setting, R.id.btnSystemAlarmOnOff).equals(string(R.string.on))
                && text(setting, R.id.btnCommentAlarmOnOff).equals(string(R.string.on)));
        click(setting, R.id.btnSystemAlarmOnOff);
        // A default of true makes each wait end only once false has been stored.
        runUntil(() -> !prefs().getPrefBoolean("alarm_system_enable", true));
        click(setting, R.id.btnCommentAlarmOnOff);
        runUntil(() -> !prefs().getPrefBoolean("alarm_comment_enable", true));
        assertEquals(string(R.string.off), text(setting, R.id.btnSystemAlarmOnOff));
        assertEquals(string(R.string.off), text(setting, R.id.btnCommentAlarmOnOff));

        // The server keeps them: the screen opened again shows both off.
        SettingActivity again = start(SettingActivity.class);
        // Waiting here covers the fresh screen's own load from the server.
        runUntil(() -> text(again, R.id.btnSystemAlarmOnOff).equals(string(R.string.off)));
        assertEquals(string(R.string.off), text(again, R.id.btnCommentAlarmOnOff));
    }

    @Test
    public void alarmsShowOffWhenTheSessionIsRefused() throws Exception {
        login(user("Refused"));
        // A wrong access key makes the server refuse the session. The system flag is set true
        // first, so its turning false shows the failure path cleared it.
        prefs().setPrefString("access_key", "wrong");
        prefs().setPrefBoolean("alarm_system_enable", true);
        SettingActivity setting = start(SettingActivity.class);
        runUntil(() -> string(R.string.setting_alarm_failed).equals(toast()));
        assertFalse(prefs().getPrefBoolean("alarm_system_enable", true));
        assertEquals(string(R.string.off), text(setting, R.id.btnSystemAlarmOnOff));
        assertEquals(string(R.string.off), text(setting, R.id.btnCommentAlarmOnOff));
    }

    @Test
    public void fontChangeReachesTheFeed() throws Exception {
        login(user("Font"));
        MainActivity main = start(MainActivity.class);
        PopupSideMenu menu = openSideMenu(main);
        click(menu, R.id.textSetting);
        // Advances the main looper's clock by two seconds, so delayed work posted by the menu tap
        // runs before the menu's result is handed to main.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        back(main, menu);

        SettingActivity setting = follow(main, SettingActivity.class);
        Typeface before = ((TextView) setting.findViewById(R.id.textTitle)).getTypeface();
        click(setting, R.id.btnFont);
        // One tap moves selected_font from its default 0 to 1, with the gungseo label, and the
        // title gets a different Typeface object.
        assertEquals(1, prefs().getPrefInteger("selected_font", 0));
        assertEquals(string(R.string.setting_font_gungseo), text(setting, R.id.btnFont));
        assertNotSame(before, ((TextView) setting.findViewById(R.id.textTitle)).getTypeface());

        click(setting, R.id.btnBack);
        // Leaving marks the result with SETTING_FONT_RESULT, and the feed answers that result with
        // the font guide toast.
        assertTrue(shadowOf(setting).getResultIntent().getBooleanExtra(SettingActivity.SETTING_FONT_RESULT, false));
        back(main, setting);
        assertEquals(string(R.string.setting_font_guide), toast());
    }

    @Test
    public void tagAndLockScreenSwitches() throws Exception {
        login(user("Switch"));
        SettingActivity setting = start(SettingActivity.class);
        // One tap each turns the tag and the lock screen off and moves the lock-screen flag to 1,
        // which shows the date label.
        click(setting, R.id.btnTagOnOff);
        click(setting, R.id.btnLockscreenOnOff);
        click(setting, R.id.btnLockscreenFlag);
        assertFalse(prefs().getPrefBoolean("tag_enable", true));
        assertFalse(prefs().getPrefBoolean("lockscreen", true));
        assertEquals(1, prefs().getPrefInteger("lock_flag", 0));
        assertEquals(string(R.string.off), text(setting, R.id.btnTagOnOff));
        assertEquals(string(R.string.off), text(setting, R.id.btnLockscreenOnOff));
        assertEquals(string(R.string.setting_lockscreen_date), text(setting, R.id.btnLockscreenFlag));

        // A second tap turns the lock screen back on, so the switch toggles.
        click(setting, R.id.btnLockscreenOnOff);
        assertTrue(prefs().getPrefBoolean("lockscreen", false));
        assertEquals(string(R.string.on), text(setting, R.id.btnLockscreenOnOff));
    }
}
