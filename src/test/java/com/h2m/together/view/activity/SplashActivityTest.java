/*
 * Checks where the splash screen sends the user in three successive states within one test: signed
 * out, signed in, and signed in with the password lock preference on. Each check starts a fresh
 * splash and reads the first activity it started.
 */
package com.h2m.together.view.activity;

import android.os.Looper;

import com.h2m.together.AppTest;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The splash routes to sign-in, the password lock or the feed once its animations end. */
public class SplashActivityTest extends AppTest {

    private String routeAfterSplash() {
        SplashActivity splash = start(SplashActivity.class);
        // Advancing the main looper's clock by ten seconds lets the splash's delayed animations
        // finish, so the routing intent exists before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesBySignInAndLock() throws Exception {
        assertEquals(LoginActivity.class.getName(), routeAfterSplash());

        login(user("Splash"));
        assertEquals(MainActivity.class.getName(), routeAfterSplash());

        prefs().setPrefBoolean("password_enable", true);
        assertEquals(PasswordLActivity.class.getName(), routeAfterSplash());
    }
}
