/*
 * Checks the app's code lock under Robolectric. Digits are tapped through the keypad buttons, and
 * the saved code and its on/off flag are read back from preferences. The unlock screen shows
 * success by starting MainActivity, and shows failure by a toast while it stays open.
 */
package com.h2m.together.view.activity;

import android.app.Activity;
import android.view.View;

import com.h2m.together.AppTest;
import com.h2m.together.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The password lock is set and turned on, and unlocks the app at start. */
public class PasswordActivityTest extends AppTest {
    /**
     * Indexed by digit value, so KEYS[d] is the button for digit d.
     */
    private static final int[] KEYS = {R.id.btnLockNum0, R.id.btnLockNum1, R.id.btnLockNum2, R.id.btnLockNum3,
            R.id.btnLockNum4, R.id.btnLockNum5, R.id.btnLockNum6, R.id.btnLockNum7, R.id.btnLockNum8, R.id.btnLockNum9};

    private static void type(Activity screen, String digits) {
        // Each character becomes an index by subtracting '0', so "2580" taps KEYS[2], KEYS[5],
        // KEYS[8] and KEYS[0]; a character outside '0'..'9' throws ArrayIndexOutOfBoundsException.
        for (char digit : digits.toCharArray()) {
            click(screen, KEYS[digit - '0']);
        }
    }

    /** Types the code on the password screen and answers its confirmation with yes or no. */
    private static void typeAndConfirm(PasswordActivity password, String digits, boolean yes) {
        type(password, digits);
        answer(password, yes);
    }

    @Test
    public void setsTheCodeTurnsItOnAndUnlocks() throws Exception {
        login(user("Lock"));
        PasswordActivity password = start(PasswordActivity.class);
        typeAndConfirm(password, "2580", true);
        assertEquals("2580", prefs().getPrefString("password", ""));
        // Turning the lock on works here because a code was saved first; the second test shows it
        // is refused without one.
        click(password, R.id.btnOnOff);
        assertTrue(prefs().getPrefBoolean("password_enable", false));
        assertEquals(string(R.string.on), text(password, R.id.btnOnOff));

        PasswordLActivity unlock = start(PasswordLActivity.class);
        type(unlock, "2580");
        assertEquals(MainActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesWithoutASavedCodeARejectedOneOrAWrongOne() throws Exception {
        login(user("NoCode"));
        PasswordActivity password = start(PasswordActivity.class);
        click(password, R.id.btnOnOff);
        assertEquals(string(R.string.password_guide2), toast());
        assertFalse(prefs().getPrefBoolean("password_enable", false));

        // Answering no to the confirmation keeps nothing: a retry toast shows, btnLockCheck1 is
        // hidden and the saved code stays empty.
        typeAndConfirm(password, "1111", false);
        assertEquals(string(R.string.password_retry), toast());
        assertEquals(View.GONE, password.findViewById(R.id.btnLockCheck1).getVisibility());
        assertEquals("", prefs().getPrefString("password", ""));

        // The code is written straight to preferences, so the unlock screen has one to compare
        // against.
        prefs().setPrefString("password", "2580");
        PasswordLActivity unlock = start(PasswordLActivity.class);
        // Only the last digit differs from the saved code, and that is enough for the failed
        // toast.
        type(unlock, "2581");
        assertEquals(string(R.string.password_failed), toast());
        assertFalse(unlock.isFinishing());
    }
}
