package com.h2m.together;

import android.app.Activity;
import android.content.Intent;

import com.h2m.together.view.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the app's host here. This launches SplashActivity against the backend
 * stand-in and follows each activity the app itself starts, printing each screen's class and its
 * visible texts. Run it with: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + Host.server().url());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (screen != null) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            System.out.println(screen.getClass().getSimpleName() + ": " + Host.visibleTexts(screen));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            screen = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }
}
