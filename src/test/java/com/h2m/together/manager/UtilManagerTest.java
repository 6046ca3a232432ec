/*
 * Checks three UtilManager helpers against fixed inputs: the MD5 hex digest behind session keys,
 * the D-day label built from a millisecond offset, and the relative-time label. Offsets are built
 * from the MINUTE, HOUR and DAY constants, so each case sits just inside or just past a boundary.
 */
package com.h2m.together.manager;

import android.content.Context;

import com.h2m.together.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The rules that sign-in, the feed and the couple screens rest on: the session-key hash, the D-day and the relative time. */
@RunWith(RobolectricTestRunner.class)
public class UtilManagerTest {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    /**
     * One day in milliseconds is 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24 * HOUR;

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sessionKeyHashIsLowercaseHexWithLeadingZeros() {
        // MD5("a") starts with a zero byte nibble; the server compares this text.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", UtilManager.getInstance().makeMD5("a"));
    }

    @Test
    public void dDayCountsTheStartDayAsDayOne() {
        String plus = context.getString(R.string.dday_plus);
        String minus = context.getString(R.string.dday_minus);
        // Plus-side days are counted from 1: both 0 and DAY - 1 give +1, and DAY + HOUR gives +2.
        assertEquals(plus + 1, UtilManager.getDDay(context, 0));
        assertEquals(plus + 1, UtilManager.getDDay(context, DAY - 1));
        assertEquals(plus + 2, UtilManager.getDDay(context, DAY + HOUR));
        // On the minus side a partial day already counts as one: -HOUR and -DAY both give -1, and
        // one more hour gives -2.
        assertEquals(minus + 1, UtilManager.getDDay(context, -HOUR));
        assertEquals(minus + 1, UtilManager.getDDay(context, -DAY));
        assertEquals(minus + 2, UtilManager.getDDay(context, -DAY - HOUR));
    }

    @Test
    public void beforeTimeSaysNowMinutesHoursOrDays() {
        // At 59 seconds the label still says "now".
        assertEquals(context.getString(R.string.before_time_now), UtilManager.getBeforeTime(context, 59 * 1000L));
        // The remainder is dropped, not rounded: 5 minutes 30 seconds shows 5 minutes, and 3 hours
        // 1 minute shows 3 hours.
        assertEquals(5 + context.getString(R.string.before_time_minute), UtilManager.getBeforeTime(context, 5 * MINUTE + 30000));
        assertEquals(3 + context.getString(R.string.before_time_hour), UtilManager.getBeforeTime(context, 3 * HOUR + MINUTE));
        assertEquals(2 + context.getString(R.string.before_time_day), UtilManager.getBeforeTime(context, 2 * DAY + HOUR));
    }
}
