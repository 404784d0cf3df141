/*
 * Tests the feed's display rules on the plain JVM: shortening of counts, relative post times, and
 * the layout of feed rows between posts and ads. Times are built with utc as UTC strings a given
 * number of seconds in the past, then fed to GetTimeAgo. The feed check builds FeedAdapter over
 * lists of 0 to 31 posts and walks every row type.
 */
package com.telrebex.loveeze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrebex.loveeze.Adapters.FeedAdapter;
import com.telrebex.loveeze.Models.FeedPostsModel;
import com.telrebex.loveeze.Utility.CountConverter;
import com.telrebex.loveeze.Utility.GetTimeAgo;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The feed's display rules, on the JVM. */
public class RulesTest {

    @Test
    public void countsShortenByThousands() {
        CountConverter c = new CountConverter();
        assertEquals("999", c.Convert("999"));
        // Below 1000 the count is returned unchanged. From 1000 up, it is divided down to one
        // decimal and gets a K, M or B suffix; for example, 1500 gives 1.5 K.
        assertEquals("1.0 K", c.Convert("1000"));
        assertEquals("1.5 K", c.Convert("1500"));
        assertEquals("2.5 M", c.Convert("2500000"));
        assertEquals("1.2 B", c.Convert("1200000000"));
    }

    static String utc(long secondsAgo) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Formats "now minus secondsAgo" in UTC. A negative argument therefore yields a time in
        // the future.
        return f.format(new Date(System.currentTimeMillis() - secondsAgo * 1000));
    }

    @Test
    public void timeAgoStepsUpToADate() {
        long m = 60, h = 3600, d = 86400;
        long[] ago = {-300, 30, 90, 49 * m + 30, 50 * m + 30, 89 * m, 23 * h + 59 * m, 24 * h + 60, 47 * h,
                2 * d + 60, 6 * d + 23 * h, 7 * d + 60, 13 * d, 14 * d + 60, 20 * d + 23 * h};
        String[] want = {"just now", "just now", "a min ago", "49 minutes ago", "an hour ago", "an hour ago",
                "23 hours ago", "yesterday", "yesterday", "2 days ago", "6 days ago", "a week ago", "a week ago",
                "2 weeks ago", "2 weeks ago"};
        for (int i = 0; i < ago.length; i++) {
            assertEquals(want[i], new GetTimeAgo().getpostTime(utc(ago[i])));
        }
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            // Past three weeks: the day in the phone's zone (here UTC+5:30, already the next day).
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            Locale.setDefault(Locale.US);
            // 22:00 UTC plus 5:30 is 03:30 in Kolkata, so the date shown is the next calendar day.
            // The US locale fixes the English day and month names.
            assertEquals("Mon, 02 Jun 2025", new GetTimeAgo().getpostTime("2025-06-01 22:00:00"));
        } finally {
            // The defaults are restored in finally so that the changed zone and locale cannot leak
            // into other tests, even if the assertion fails.
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    @Test
    public void everyPostGetsOneRowAndEveryFifthRowIsAnAd() {
        for (int n = 0; n <= 31; n++) {
            ArrayList<FeedPostsModel> posts = new ArrayList<>();
            StringBuilder want = new StringBuilder(), shown = new StringBuilder();
            for (int i = 0; i < n; i++) {
                // Every third post (i % 3 == 0) is a video, and the rest are images. Each post id
                // is its index, so the order of the posts can be checked.
                posts.add(new FeedPostsModel("u", "" + i, "0", i % 3 == 0 ? "v" : "i", "null", "", "0", "", "",
                        "0", "0", "", "", "0", "false", "false", false, ""));
                want.append(i).append(',');
            }
            FeedAdapter adapter = new FeedAdapter(null, posts, null);
            for (int p = 0; p < adapter.getItemCount(); p++) {
                int type = adapter.getItemViewType(p);
                if (p > 0 && p % 5 == 0) {
                    assertEquals("row " + p + " of " + n, 3, type);
                } else {
                    // The test reads postsModel right after getItemViewType(p), so it relies on
                    // that call leaving the row's post in that field. Images map to type 1, videos
                    // to type 2, and ads to type 3.
                    assertEquals(adapter.postsModel.getType().equals("i") ? 1 : 2, type);
                    shown.append(adapter.postsModel.getPost_id()).append(',');
                }
            }
            // All n posts must appear exactly once, in their original order, between the ad rows.
            assertEquals("posts shown of " + n, want.toString(), shown.toString());
            // No list ends on an ad row, whatever its length.
            assertTrue("ad last of " + n, n == 0 || adapter.getItemViewType(adapter.getItemCount() - 1) != 3);
        }
    }
}
