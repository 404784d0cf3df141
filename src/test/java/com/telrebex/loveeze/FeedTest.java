/*
 * Tests MainActivity's home feed against the server that AppTestBase runs, with u1 signed in.
 * start() builds the activity and waits for rows, and row() scrolls until a holder exists for a
 * given position. heart() reads which drawable a like button shows, and u1Likes() and api() ask
 * the server whether a change arrived. The tests cover row content, paging, chip filters changed
 * quickly, likes, follows, reports, navigation to a profile and to Comments with its result,
 * retrying a failed page, behaviour when ads are not loaded, and folding long captions under a
 * line-breaker shadow.
 */
package com.telrebex.loveeze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.text.LineBreaker;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;
import com.google.android.material.chip.Chip;
import com.telrebex.loveeze.Advertisement.Interstitial_Ads;
import com.telrebex.loveeze.Utility.GetTimeAgo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** The home feed from MainActivity against the API stand-in (u1 signed in). */
public class FeedTest extends AppTestBase {
    /**
     * Both fields are set by start(), which each test calls before using them.
     */
    MainActivity activity;
    RecyclerView feed;

    void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        feed = activity.findViewById(R.id.feed_recyclerview);
        waitFor("feed", () -> feed.getAdapter() != null && feed.getChildCount() > 0);
    }

    /** The row at an adapter position, scrolled into view. */
    View row(int pos) {
        // The scroll is inside the polled condition, so every poll repeats it until layout has
        // produced a holder for that position.
        waitFor("row " + pos, () -> {
            feed.scrollToPosition(pos);
            return feed.findViewHolderForAdapterPosition(pos) != null;
        });
        return feed.findViewHolderForAdapterPosition(pos).itemView;
    }

    static int heart(View row, int id) {
        // The result is the drawable's resource id, which tests compare with the red (liked) and
        // black (not liked) heart drawables.
        return shadowOf(((ImageButton) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static boolean u1Likes(String postId) throws Exception {
        // This is a substring match on the first page of u1's favourites, so a like beyond that
        // page would not be found.
        return api("/post/favourite", "auth_id=u1&offset=0").contains("\"post_id\":\"" + postId + "\"");
    }

    @Test
    public void feedShowsPostsBalanceChipsAndPages() {
        start();
        assertEquals("$ 1.5700", text(activity.getWindow().getDecorView(), R.id.earning_textview));
        assertTrue(((Chip) activity.findViewById(R.id.chip_recommended)).isChecked());
        View r = row(0);
        assertEquals("Dev Patel", text(r, R.id.feedUsername));
        assertEquals("My cat vs. the vacuum: round 3", text(r, R.id.feedCaption));
        assertEquals("300 Views", text(r, R.id.feedviews));
        assertEquals("2 Likes", text(r, R.id.like_textview));
        assertEquals("1 Comments", text(r, R.id.comment_textview));
        // The expected text comes from the same GetTimeAgo call, so the check does not depend on
        // the current time.
        assertEquals(new GetTimeAgo().getpostTime("2026-12-17 10:00:00"), text(r, R.id.post_time_textview));
        r = row(1);
        assertEquals("1.52 K Views", text(r, R.id.video_feed_view));
        assertEquals("Cover of an old song \"with quotes\" & ampersands", text(r, R.id.thumbfeedCaption));
        // Row 3's post has no caption, and the caption view is hidden.
        assertEquals(View.GONE, row(3).findViewById(R.id.feedCaption).getVisibility());
        // The first page holds 12 items. Scrolling to the last one loads a second page (14 items),
        // and scrolling to its end must load nothing more.
        assertEquals(12, feed.getAdapter().getItemCount());
        row(11);
        waitFor("second page", () -> feed.getAdapter().getItemCount() == 14);
        row(13);
        settle();
        assertEquals(14, feed.getAdapter().getItemCount());

        activity.findViewById(R.id.chip_following).performClick();
        waitFor("following", () -> feed.getAdapter().getItemCount() == 2);
        assertEquals("Bob Okafor", text(row(0), R.id.thumbfeedUsername));
        assertEquals("Carla Jensen", text(row(1), R.id.feedUsername));
        activity.findViewById(R.id.chip_music).performClick();
        waitFor("music", () -> feed.getAdapter().getItemCount() == 5);
        assertEquals("Quick jam session", text(row(0), R.id.thumbfeedCaption));
        // The filter is switched twice before the music answer is handled. The final count is
        // checked again after settle, so a late answer for an earlier chip must not replace the
        // Recommended list.
        activity.findViewById(R.id.chip_following).performClick(); // changed again before it answers
        activity.findViewById(R.id.chip_recommended).performClick();
        waitFor("recommended", () -> feed.getAdapter().getItemCount() == 12);
        settle();
        assertEquals(12, feed.getAdapter().getItemCount());

        activity.findViewById(R.id.earning_textview).performClick();
        assertEquals(EarningActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowLikesFollowsReportsAndOpensProfileAndPost() throws Exception {
        start();
        // Tapping the like on a liked post must switch the heart to black and remove the like on
        // the server. On the video row, tapping the like text likes post 5.
        View r = row(0); // post 4 by u4, liked by u1
        assertEquals(R.drawable.ic_favorite_red_24dp, heart(r, R.id.feedLikeButton));
        r.findViewById(R.id.feedLikeButton).performClick();
        settle();
        assertEquals(R.drawable.ic_favorite_black_24dp, heart(row(0), R.id.feedLikeButton));
        assertFalse(u1Likes("4"));
        row(1).findViewById(R.id.vidlktxt).performClick(); // video post 5
        settle();
        assertEquals(R.drawable.ic_favorite_red_24dp, heart(row(1), R.id.thumbfeedLikeButton));
        assertTrue(u1Likes("5"));

        // Following turns the button to FOLLOWING, and u4's posts then appear in u1's own feed.
        row(0).findViewById(R.id.feed_follow_button).performClick();
        settle();
        assertEquals("FOLLOWING", text(row(0), R.id.feed_follow_button));
        assertTrue(api("/feed", "auth_id=u1&offset=0").contains("\"auth_id\":\"u4\""));

        row(0).findViewById(R.id.image_feed_menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row menu is a popup whose content is a ListView; its item 0 opens the report dialog.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.report_submit_button).performClick();
        // Submitting with no reason selected is refused. With a reason and feedback, the dialog
        // closes, and the server's private reports list, read by reflection, must start with this
        // report.
        assertEquals("Select at least one option", ShadowToast.getTextOfLatestToast());
        ((RadioButton) d.findViewById(R.id.report_nudity)).setChecked(true);
        ((TextView) d.findViewById(R.id.reported_feedback)).setText("not ok");
        d.findViewById(R.id.report_submit_button).performClick();
        settle();
        assertFalse(d.isShowing());
        Field reports = server.getClass().getDeclaredField("reports");
        reports.setAccessible(true);
        assertTrue(reports.get(server).toString().startsWith("[{auth_id=u1, post_id=4, report_type=Nudity, report_feedback=not ok,"));

        row(0).findViewById(R.id.feedUsername).performClick();
        // Tapping a name or a picture starts the profile for a result, with the poster's id as
        // auth_id.
        IntentForResult p = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UsersProfileActivity.class.getName(), p.intent.getComponent().getClassName());
        assertEquals("u4", p.intent.getStringExtra("auth_id"));
        row(2).findViewById(R.id.feedUserdp).performClick();
        assertEquals("u5", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("auth_id"));

        row(0).findViewById(R.id.feed_imageview).performClick();
        p = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Comments.class.getName(), p.intent.getComponent().getClassName());
        // Post rows open Comments for a result with request code 200. isliked is "0" because the
        // like was removed earlier in this test.
        assertEquals(200, p.requestCode);
        assertEquals("4", p.intent.getStringExtra("post_id"));
        assertEquals("0", p.intent.getStringExtra("isliked"));
        Comments c = Robolectric.buildActivity(Comments.class, p.intent).setup().get();
        c.findViewById(R.id.feedLikeButton).performClick();
        settle();
        c.onBackPressed();
        // Liking inside Comments and going back returns a result that turns this row's heart red
        // again.
        shadowOf(activity).receiveResult(p.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals(R.drawable.ic_favorite_red_24dp, heart(row(0), R.id.feedLikeButton));
        assertTrue(u1Likes("4"));
        // Volley starts four NetworkDispatcher threads per RequestQueue by default, so a count of
        // 4 means the app made a single queue.
        assertEquals("one request queue for the app", 4, Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof com.android.volley.NetworkDispatcher).count());
    }

    @Test
    public void aPageThatFailedIsAskedForAgain() throws Exception {
        start();
        // The second page is requested while the server is down, so the count stays 12. Scrolling
        // away and back must ask for that page again.
        serverDown(() -> row(11));
        settle();
        assertEquals(12, feed.getAdapter().getItemCount());
        row(0);
        row(11);
        waitFor("second page", () -> feed.getAdapter().getItemCount() == 14);
    }

    @Test
    public void withoutLoadedAdsPostsOpenAtOnceAndAdRowsHide() {
        InterstitialAd before = Interstitial_Ads.getInstance().getInterstitialAd();
        start();
        InterstitialAd ad = Interstitial_Ads.getInstance().getInterstitialAd();
        // start() must replace the interstitial with a new instance. Since it never loads, every
        // tap in the table opens the matching post at once.
        assertTrue(ad != null && ad != before);
        int[][] taps = {{0, R.id.feed_imageview}, {0, R.id.feedCommentButton}, {0, R.id.commenttextview},
                {1, R.id.thumbfeed_imageview}, {1, R.id.vidcmnttxt}, {6, R.id.thumbfeedCommentButton}};
        String[] posts = {"4", "4", "4", "5", "5", "9"};
        for (int i = 0; i < taps.length; i++) {
            row(taps[i][0]).findViewById(taps[i][1]).performClick();
            assertEquals(posts[i], shadowOf(activity).getNextStartedActivity().getStringExtra("post_id"));
        }
        // Rows 5 and 10 are ad rows, and they hide when no ad is loaded.
        assertEquals(View.GONE, row(5).findViewById(R.id.ad_unit).getVisibility());
        assertEquals(View.GONE, row(10).findViewById(R.id.ad_unit).getVisibility());
    }

    /** Robolectric's own line breaker makes one line per paragraph; this one wraps every 40 chars. */
    @Implements(value = LineBreaker.class, isInAndroidSdk = false)
    public static class WrapEvery40 {
        /**
         * Each entry maps a result handle, numbered from 1, to the text length it was computed
         * for. The map is static, is shared by all calls, and is never cleared.
         */
        static final Map<Long, Integer> lengths = new HashMap<>();

        @Implementation
        protected static long nComputeLineBreaks(long p, char[] t, long m, int length, float w1, int n1, float w, float[] s, float d, int o) {
            lengths.put(lengths.size() + 1L, length);
            return lengths.size();
        }

        @Implementation
        protected static int nGetLineCount(long r) {
            // The line count is length divided by 40, rounded up, with at least one line. For
            // example, 85 characters gives (85+39)/40 = 3 lines, and 0 characters gives 1.
            return Math.max(1, (lengths.get(r) + 39) / 40);
        }

        @Implementation
        protected static int nGetLineBreakOffset(long r, int i) {
            // Line i ends at 40×(i+1), capped at the text length; for 85 characters the ends are
            // 40, 80 and 85.
            return Math.min(lengths.get(r), (i + 1) * 40);
        }
    }

    @Test
    @Config(shadows = WrapEvery40.class)
    public void longCaptionShowsFiveLinesUntilTapped() {
        start();
        TextView caption = row(8).findViewById(R.id.feedCaption); // post 11
        assertTrue(caption.getText().toString().startsWith("Long story"));
        // Row 8's caption wraps to more than five lines, yet at most five show. A tap lifts the
        // limit to Integer.MAX_VALUE.
        assertTrue(caption.getLineCount() > 5);
        assertEquals(5, caption.getMaxLines());
        caption.performClick();
        assertEquals(Integer.MAX_VALUE, caption.getMaxLines());
    }
}
