package com.h2m.together.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.StandInSignInActivity;
import com.h2m.together.AppTest;
import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.manager.DataManager;
import com.h2m.together.manager.UtilManager;
import com.h2m.together.model.Request.CoupleInfo;
import com.h2m.together.model.Request.LoginRegister;
import com.h2m.together.network.RManager.RetrofitManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: sign in through the agreements, the sign-in stand-in and the server's login check. */
public class LoginActivityTest extends AppTest {

    /**
     * Opens the sign-in screen, ticks the private agreement if asked (outside Korean the service
     * agreement counts as accepted) and taps login.
     */
    static LoginActivity tapLogin(boolean agree) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SET_WALLPAPER);
        LoginActivity login = start(LoginActivity.class);
        if (agree) {
            click(login, R.id.btnPrivateAgreement);
        }
        click(login, R.id.btnLogin);
        return login;
    }

    /** Signs in with a new e-mail address on the sign-in screen and waits for the server's answer. */
    static LoginActivity signInAsNew(String email) {
        LoginActivity login = tapLogin(true);
        Intent signIn = shadowOf(login).getNextStartedActivity();
        assertEquals(StandInSignInActivity.class.getName(), signIn.getComponent().getClassName());
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(StandInSignInActivity.EXTRA_EMAIL, email));
        runUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    private static CoupleInfo session() {
        DataManager prefs = MApp.getMAppContext().getDataManager();
        CoupleInfo session = new CoupleInfo();
        session.user_id = prefs.getPrefLong("user_id", -1);
        session.random_key = UtilManager.getInstance().createSecretKey();
        session.session_key = UtilManager.getInstance().makeMD5(prefs.getPrefString("access_key", "") + session.random_key);
        return session;
    }

    @Test
    public void newUserGoesToProfileKnownUserToFeed() throws Exception {
        LoginActivity login = signInAsNew("new" + System.nanoTime() + "@example.com");
        follow(login, ProfileActivity.class);
        assertFalse(MApp.getMAppContext().getDataManager().getPrefBoolean("login_state", false));

        // The account registers on the server (as RegisterActivity does); signing in again knows it.
        CoupleInfo session = session();
        LoginRegister register = new LoginRegister();
        register.user_id = session.user_id;
        register.random_key = session.random_key;
        register.session_key = session.session_key;
        register.nickname = "Known" + System.nanoTime();
        register.profile_url = "";
        assertEquals(1, RetrofitManager.getInstance().goRegister(register).execute().body().getParam().getComplete_flag());

        LoginActivity again = tapLogin(true);
        runUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        follow(again, MainActivity.class);
        assertEquals(again.getString(R.string.login_complete_guide), toast());
        assertEquals(register.nickname, MApp.getMAppContext().getDataManager().getPrefString("nickname", ""));
        assertTrue(MApp.getMAppContext().getDataManager().getPrefBoolean("login_state", false));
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
        shadowOf(login).getNextStartedActivity(); // the profile screen, left unopened
        LoginActivity again = tapLogin(true);
        String unregistered = again.getString(R.string.login_err_unregistered);
        runUntil(() -> unregistered.equals(toast()));
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
