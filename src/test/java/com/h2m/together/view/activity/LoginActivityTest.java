/*
 * Checks the sign-in screen's branches. A new account goes to the profile screen without setting
 * the login state, and a registered one goes to the feed with its nickname stored. A missing
 * agreement is refused on the spot, and a withdrawn account is refused with the unregistered
 * message. session builds a signed request from the user id and access key that sign-in left in
 * preferences, so it only works after a sign-in.
 */
package com.h2m.together.view.activity;

import com.h2m.together.AppTest;
import com.h2m.together.R;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Request.CoupleInfo;
import com.h2m.together.model.Request.LoginRegister;
import com.h2m.together.network.RManager.RetrofitManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in through the agreements, the sign-in stand-in and the server's login check. */
public class LoginActivityTest extends AppTest {

    private static CoupleInfo session() {
        CoupleInfo session = new CoupleInfo();
        // -1 is returned when no user id has been stored.
        session.user_id = prefs().getPrefLong("user_id", -1);
        session.random_key = UtilManager.getInstance().createSecretKey();
        // Each call draws a new random key, so each request carries a different session key for
        // the same access key.
        session.session_key = UtilManager.getInstance().makeMD5(prefs().getPrefString("access_key", "") + session.random_key);
        return session;
    }

    @Test
    public void newUserGoesToProfileKnownUserToFeed() throws Exception {
        LoginActivity login = signInAsNew("new" + System.nanoTime() + "@example.com");
        follow(login, ProfileActivity.class);
        // A new account is not logged in yet, because the profile still has to be filled in.
        assertFalse(prefs().getPrefBoolean("login_state", false));

        // The account registers on the server (as RegisterActivity does); signing in again knows it.
        CoupleInfo session = session();
        LoginRegister register = new LoginRegister();
        register.user_id = session.user_id;
        register.random_key = session.random_key;
        register.session_key = session.session_key;
        register.nickname = "Known" + System.nanoTime();
        register.profile_url = "";
        // Registration is sent directly, so the next sign-in finds a known user.
        assertEquals(1, RetrofitManager.getInstance().goRegister(register).execute().body().getParam().getComplete_flag());

        // The argument decides whether the agreement is accepted; with false, the refusal below
        // follows.
        LoginActivity again = tapLogin(true);
        runUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        follow(again, MainActivity.class);
        assertEquals(again.getString(R.string.login_complete_guide), toast());
        assertEquals(register.nickname, prefs().getPrefString("nickname", ""));
        assertTrue(prefs().getPrefBoolean("login_state", false));
        // The sign-in screen closes once the feed is started.
        assertTrue(again.isFinishing());
    }

    @Test
    public void refusesMissingAgreementAndWithdrawnUser() throws Exception {
        LoginActivity refused = tapLogin(false);
        assertEquals(refused.getString(R.string.register_agreement_err), toast());
        assertNull(shadowOf(refused).getNextStartedActivity());

        // Withdrawn (as PopupSideMenu signs out) less than a week ago: the login check answers flag 9.
        LoginActivity login = signInAsNew("gone" + System.nanoTime() + "@example.com");
        assertEquals(1, RetrofitManager.getInstance().signout(session()).execute().body().getParam().getComplete_flag());
        // Taking the recorded start here means the null check below sees only what the second
        // sign-in starts.
        shadowOf(login).getNextStartedActivity(); // the profile screen, left unopened
        LoginActivity again = tapLogin(true);
        String unregistered = again.getString(R.string.login_err_unregistered);
        runUntil(() -> unregistered.equals(toast()));
        // A refused sign-in starts no screen.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
