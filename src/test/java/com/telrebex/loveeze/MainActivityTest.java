/*
 * Checks that MainActivity starts on the recommended feed. After setup it waits until the feed
 * list has an adapter and at least one laid-out row, then checks the earnings text, the feed's
 * item count and that the first row shows a user name.
 */
package com.telrebex.loveeze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTheRecommendedFeedAndBalance() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView feed = activity.findViewById(R.id.feed_recyclerview);
        waitFor("feed", () -> feed.getAdapter() != null && feed.getChildCount() > 0);
        TextView balance = activity.findViewById(R.id.earning_textview);
        assertEquals("$ 1.5700", balance.getText().toString());
        // This is 10 posts plus 10 / 5 = 2 ad rows. With an ad at each row p > 0 where p % 5 == 0,
        // the 12 rows hold ads at 5 and 10, and posts everywhere else.
        assertEquals(10 + 10 / 5, feed.getAdapter().getItemCount());
        // The first row can be inflated from either of two layouts, so the name view is looked up
        // under thumbfeedUsername first and feedUsername otherwise.
        TextView name = feed.getChildAt(0).findViewById(R.id.thumbfeedUsername) != null
                ? feed.getChildAt(0).findViewById(R.id.thumbfeedUsername)
                : feed.getChildAt(0).findViewById(R.id.feedUsername);
        assertTrue(name.getText().length() > 0);
    }
}
