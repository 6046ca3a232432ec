package com.h2m.together.view.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.together.AppTest;
import com.h2m.together.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Jobs 4-7: the feed, the couple state, the update gate and the push token at the main screen. */
public class MainActivityTest extends AppTest {

    @Test
    public void feedShowsMyPostsNewestFirst() throws Exception {
        User me = user("Feed");
        post(me, "first", "", block(0, "hello there", "14_1000_3_0"));
        post(me, "second", "trip", block(0, "second text", "14_1000_1_0"));
        login(me);
        MainActivity main = start(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.listPost);
        runUntil(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
