/*
 * Drives the push service under Robolectric and checks what it leaves behind. A new token is
 * stored in preferences with a registration flag that the main screen clears on its next resume. A
 * pushed message becomes a notification whose title and tap intent depend on whether the title
 * names a post. deliver builds the service, creates it and runs one start command, and push then
 * reads back the notification stored under Definition.NOTIFICATION_ID, so a later push replaces an
 * earlier one. The last test holds the Host.server() monitor so the post screen's request stays
 * unanswered while its taps are tried.
 */
package com.h2m.together;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.h2m.together.container.list.CommunityListAdapter;
import com.h2m.together.manager.Definition;
import com.h2m.together.view.activity.MainActivity;
import com.h2m.together.view.activity.PostAlarmActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push service's token and messages, and where a post push leads. */
public class FCMIntentServiceTest extends AppTest {
    /**
     * Shared application context; the intent factories, the notification lookup and the permission
     * grant all take it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void deliver(Intent intent) {
        // create() runs onCreate, then startCommand(0, 1) runs one onStartCommand with flags 0 and
        // start id 1, which is how the token or message intent reaches the service.
        Robolectric.buildService(FCMIntentService.class, intent).create().startCommand(0, 1);
    }

    /** The notification on screen after the push. */
    private Notification push(RemoteMessage message) {
        deliver(FirebaseMessagingService.newMessageIntent(app, message));
        // The lookup uses the single id the tests expect every push to be posted under, so it
        // returns whichever push came last.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(Definition.NOTIFICATION_ID);
    }

    @Test
    public void newTokenIsRegisteredAtTheNextResume() throws Exception {
        login(user("Token"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The token is delivered after the screen is set up, so only a later resume can send it;
        // the next two asserts show the service only stores it and raises the flag.
        deliver(FirebaseMessagingService.newTokenIntent(app, "token-0123456789"));
        assertTrue(prefs().getPrefBoolean("fcm_registration", false));
        assertEquals("token-0123456789", prefs().getPrefString("fcm_value", ""));
        main.pause().resume();
        // The default of true means a missing key never ends the wait: the flag must be present
        // and cleared by the resume.
        runUntil(() -> !prefs().getPrefBoolean("fcm_registration", true));
    }

    @Test
    public void laterPostPushOpensItsPost() throws Exception {
        User me = user("Push");
        // Both posts belong to the same user and the feed lists the newer one first, so row 0 is
        // "pushed" and row 1 is "earlier".
        post(me, "earlier", "", block(0, "an older post", "14_1000_3_0"));
        post(me, "pushed", "", block(0, "a post to open", "14_1000_3_0"));
        login(me);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = main.get().findViewById(R.id.listPost);
        runUntil(() -> list.getAdapter().getItemCount() == 2);
        CommunityListAdapter rows = (CommunityListAdapter) list.getAdapter();
        int postId = rows.getItem(0).post_id;

        // The earlier push is still untapped when the later one replaces it.
        push(new RemoteMessage("#" + rows.getItem(1).post_id + "_New comment", "body"));
        // A post push's title is "#", the post id, "_" and the text, and only the text is shown;
        // for example "#42_New heart" gives the title "New heart" and a tap intent for post 42.
        Notification shown = push(new RemoteMessage("#" + postId + "_New heart", "body"));
        assertEquals("New heart", shadowOf(shown).getContentTitle());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The id travels as the AlarmPostID extra; the -1 default would show that it was missing.
        assertEquals(postId, open.getIntExtra("AlarmPostID", -1));
        // The saved intent is handed to the running MainActivity as a new intent, and that is what
        // makes it start the post screen for a result.
        main.newIntent(open);
        ShadowActivity.IntentForResult post = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(PostAlarmActivity.class.getName(), post.intent.getComponent().getClassName());
        assertEquals(1010, post.requestCode);
        // Robolectric only records the start, so the post screen is built from the recorded intent
        // to let it load the post.
        PostAlarmActivity alarm = start(PostAlarmActivity.class, post.intent);
        runUntil(() -> text(alarm, R.id.textTitle).equals("pushed"));
        // Its blocks too, so that no answer of this test reaches the next one.
        RecyclerView media = alarm.findViewById(R.id.mediaList);
        runUntil(() -> media.getAdapter().getItemCount() == 2);
    }

    @Test
    public void pushWithoutAPostShowsTheAppNameAndOpensNoPost() throws Exception {
        login(user("Plain"));
        // The main screen asks for this permission when it starts; granting it first keeps that
        // request from being the next started activity, which the null check below relies on.
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // A message whose data holds only a body has no notification title, so the app name is
        // shown instead.
        Notification shown = push(new RemoteMessage(Collections.singletonMap("body", "hello")));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(app.getString(R.string.app_name), shadowOf(shown).getContentTitle());
        // The default here is 0, so a pass proves that -1 was put on the intent rather than left
        // out.
        assertEquals(-1, open.getIntExtra("AlarmPostID", 0));
        main.newIntent(open);
        // With an id of -1 the main screen starts nothing for a result.
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());

        // A title that only begins with a hash names no post: it is shown whole.
        shown = push(new RemoteMessage("#love_you", "body"));
        // "love" is not a post id, so the title is not split at the underscore and no id is
        // attached.
        assertEquals("#love_you", shadowOf(shown).getContentTitle());
        assertEquals(-1, shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("AlarmPostID", 0));
    }

    @Test
    public void pushedPostTakesNoTapBeforeItLoadsAndClosesWhenItCannotLoad() throws Exception {
        login(user("Lost"));
        PostAlarmActivity alarm;
        // The stand-in, held here, has not answered when the taps come and the connection drops.
        synchronized (Host.server()) {
            // Post id 1 is requested while the server is held, so the load cannot finish before
            // the taps below.
            alarm = start(PostAlarmActivity.class, new Intent(app, PostAlarmActivity.class).putExtra(PostAlarmActivity.GET_POST_ID, 1));
            click(alarm, R.id.layoutLike);
            click(alarm, R.id.layoutComment);
            click(alarm, R.id.btnMenu);
            // None of the like, comment or menu taps started a screen, because no post has loaded
            // yet.
            assertNull(shadowOf(alarm).getNextStartedActivity());
            // The connection is dropped inside the lock so the screen sees the drop before any
            // answer can arrive.
            alarm.setNetworkDistroy();
        }
        // Polling runs after the lock is released; the finish and the network error toast both
        // come from the dropped connection.
        runUntil(alarm::isFinishing);
        assertEquals(string(R.string.err_network_access), toast());
    }
}
