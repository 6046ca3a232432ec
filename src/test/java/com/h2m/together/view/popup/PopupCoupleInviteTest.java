/*
 * Drives the couple invitation popup. Two registered users pair through the side menu and each
 * then sees the other; separately, the popup's local input checks and its reports of server
 * refusals are tested. Pairing is judged by the menu's partner nickname and by the couple_id
 * preference, which the tests reset between sign-ins.
 */
package com.h2m.together.view.popup;

import android.app.Activity;

import com.h2m.together.AppTest;
import com.h2m.together.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Inviting a partner by nickname and couple code from the side menu. */
public class PopupCoupleInviteTest extends AppTest {

    @Test
    public void twoUsersPairAndEachSeesTheOther() throws Exception {
        User a = user("Inviter");
        User b = user("Invited");
        login(a);
        PopupSideMenu menu = start(PopupSideMenu.class);
        // Unpaired, the menu shows the user's own nickname and code to hand on.
        runUntil(() -> menu.textMyNickname.getText().toString().contains(a.code));
        click(menu, R.id.btnRegisterCouple);
        PopupCoupleInvite invite = follow(menu, PopupCoupleInvite.class);
        invite.editCoupleNickname.setText(b.nickname);
        invite.editCoupleCode.setText(b.code);
        click(invite, R.id.btnRegisterCouple);
        runUntil(invite::isFinishing);
        // A successful invite closes the popup with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
        back(menu, invite);
        // After back() the menu shows b as the partner.
        runUntil(() -> b.nickname.equals(menu.textPartnerNickname.getText().toString()));

        login(b);
        // Clearing b's cached couple_id makes b's menu learn the pairing from the server, and it
        // must then store a's id.
        prefs().setPrefInteger("couple_id", 0);
        PopupSideMenu other = start(PopupSideMenu.class);
        runUntil(() -> a.nickname.equals(other.textPartnerNickname.getText().toString()));
        assertEquals((int) a.id, prefs().getPrefInteger("couple_id", 0));
    }

    @Test
    public void refusesBadInputBeforeAnyRequestAndReportsAWrongCodeOrARefusedSession() throws Exception {
        User a = user("Refused");
        // Both users share a nickname, so only their codes tell them apart.
        User b = user("Refused");
        login(a);
        PopupCoupleInvite invite = start(PopupCoupleInvite.class);
        invite.editCoupleCode.setText(b.code);
        click(invite, R.id.btnRegisterCouple);
        assertEquals(invite.getString(R.string.sidemenu_couple_nickname_hint), toast());
        invite.editCoupleNickname.setText(b.nickname);
        // A code missing its first character is refused before any request is made, so
        // setCoupleInvite stays null.
        invite.editCoupleCode.setText(b.code.substring(1));
        click(invite, R.id.btnRegisterCouple);
        assertEquals(invite.getString(R.string.sidemenu_couple_code_warning), toast());
        assertNull(invite.setCoupleInvite);

        // Codes are unique, so a's own code is a wrong code for b.
        invite.editCoupleCode.setText(a.code);
        click(invite, R.id.btnRegisterCouple);
        // This request does go out and fails; the popup stays open and no couple id is stored.
        runUntil(() -> invite.getString(R.string.sidemenu_invite_failed2).equals(toast()));
        assertFalse(invite.isFinishing());
        assertEquals(0, prefs().getPrefInteger("couple_id", 0));

        // A session the server refuses is reported with the server's message.
        prefs().setPrefString("access_key", "stale");
        invite.editCoupleCode.setText(b.code);
        click(invite, R.id.btnRegisterCouple);
        runUntil(() -> "Invalid session key".equals(toast()));
        assertFalse(invite.isFinishing());
    }
}
