/*
 * Drives the Comments screen end to end under Robolectric, against the local API server that
 * AppTestBase resets to its seed data. Helpers open the main feed, tap a view in a row and start
 * the activity it launched, pick popup menu items, fill the report dialog and wait for like
 * answers. The tests then check both the screen and the server's state by querying the API
 * directly. They cover image and video posts, paging of comments by twenty, reporting and deleting
 * comments and posts, result codes sent back, and behaviour after a failed load.
 */
package com.telrebex.loveeze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class CommentsTest extends AppTestBase {

    /** MainActivity's feed, with a tap on one view of a row. */
    static MainActivity feedTap(int row, int id) {
        // setup() runs the activity to resumed. The feed fills from the network later, so the test
        // waits until the adapter holds more than row items.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.feed_recyclerview);
        waitFor("feed", () -> count(feed) > row);
        // The row may be off screen, and findViewByPosition returns null until it is laid out, so
        // the list is scrolled and the test waits for the row.
        feed.scrollToPosition(row);
        waitFor("row", () -> feed.getLayoutManager().findViewByPosition(row) != null);
        feed.getLayoutManager().findViewByPosition(row).findViewById(id).performClick();
        return main;
    }

    /** Chooses an item of the popup menu shown last and lets answers arrive; answers the titles it offered. */
    static String tapMenu(String title) {
        String titles = chooseMenu(title);
        settle();
        return titles;
    }

    /** Chooses an item of the popup menu shown last; answers the titles it offered. */
    static String chooseMenu(String title) {
        // Takes the most recent popup the app showed, so a menu button must have been clicked just
        // before.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(w.getContentView());
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String t = ((MenuItem) list.getAdapter().getItem(i)).getTitle().toString();
            titles.append(t);
            // Every title is collected, even after a match, so callers can assert the whole menu.
            // Titles are joined with no separator, so "Report" and "Delete" would give
            // "ReportDelete".
            if (t.equals(title)) list.performItemClick(null, i, 0);
        }
        return titles.toString();
    }

    /**
     * Depth-first search of the popup's view tree for the first ListView; returns null if there is
     * none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    static int count(RecyclerView rv) {
        // Having no adapter yet counts as zero, so waitFor conditions can poll before the first
        // answer.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    static String rowText(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getLayoutManager().findViewByPosition(row).findViewById(id)).getText().toString();
    }

    /** Taps a like button and waits for the server's answer to set the liked state. */
    static void like(Comments post, int button, String liked) {
        post.findViewById(button).performClick();
        waitFor("isliked " + liked, () -> liked.equals(post.isliked));
    }

    static void submitReport(String feedback) {
        // The latest dialog is the report dialog opened by the menu item just chosen.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((RadioButton) d.findViewById(R.id.report_spam)).setChecked(true);
        ((EditText) d.findViewById(R.id.reported_feedback)).setText(feedback);
        d.findViewById(R.id.report_submit_button).performClick();
        waitFor("report answer", () -> !d.isShowing());
    }

    @Test
    public void imagePostCountsViewListsAddsCommentsUnlikesReportsAndReturns() throws Exception {
        MainActivity main = feedTap(0, R.id.feedCommentButton); // post 4 by u4, liked by u1
        Comments post = next(main, Comments.class);
        RecyclerView list = post.findViewById(R.id.comment_recyclerview);
        waitFor("comments", () -> count(list) == 1);
        assertEquals("Haha, go cat!", rowText(list, 0, R.id.post_comments));
        // Opening the post counts a view, so post 4 now reads 301 views on the server.
        assertTrue(api("/post/recommend", "auth_id=u1&offset=0").contains("\"post_id\":\"4\",\"views\":\"301\""));

        // A send with the field still empty comes first. The later checks of two comments in the
        // list and on the server would fail if that click had posted one.
        post.findViewById(R.id.comment_send).performClick();
        ((EditText) post.findViewById(R.id.enter_comment)).setText("Nice one");
        post.findViewById(R.id.comment_send).performClick();
        waitFor("new comment", () -> count(list) == 2);
        settle();
        // The newest comment is row 0.
        assertEquals("Nice one", rowText(list, 0, R.id.post_comments));
        assertEquals(2, new org.json.JSONArray(api("/comment", "auth_id=u1&post_id=4&offset=0")).length());

        // Post 4 starts liked by u1, so this click unlikes it and the state becomes "0".
        like(post, R.id.feedLikeButton, "0");
        assertFalse(api("/post/favourite", "auth_id=u1&offset=0").contains("\"post_id\":\"4\""));

        post.findViewById(R.id.image_feed_menu_button).performClick();
        tapMenu("Report");
        submitReport("spam bot");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you for Reporting"));

        // Going back yields result code 100 with the liked state and the feed row position.
        post.onBackPressed();
        assertEquals(100, shadowOf(post).getResultCode());
        assertEquals("0", shadowOf(post).getResultIntent().getStringExtra("isliked"));
        assertEquals(0, shadowOf(post).getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void videoPostPlaysLikesAndTakesAFirstComment() throws Exception {
        MainActivity main = feedTap(1, R.id.thumbfeedCommentButton); // post 5, video by u4
        Comments post = next(main, Comments.class);
        PlayerView player = post.findViewById(R.id.videofeed_videoview);
        // The player's source is STORAGE_URL joined with the post's stored video path.
        assertEquals(com.telrebex.loveeze.Utility.Constants.STORAGE_URL + "videos/clip.mp4",
                player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        // Post 5 starts unliked, so one click likes it.
        like(post, R.id.videofeedLikeButton, "1");
        assertTrue(api("/post/favourite", "auth_id=u1&offset=0").contains("\"post_id\":\"5\""));
        RecyclerView list = post.findViewById(R.id.comment_recyclerview);
        ((EditText) post.findViewById(R.id.enter_comment)).setText("First!"); // post 5 has none yet
        post.findViewById(R.id.comment_send).performClick();
        waitFor("first comment", () -> count(list) == 1);
        post.onBackPressed();
        assertEquals("1", shadowOf(post).getResultIntent().getStringExtra("isliked"));
        assertEquals(1, shadowOf(post).getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void commentsPageByTwenty() throws Exception {
        // 21 added comments plus the seeded one make 22: a first page of 20, then a second page of
        // 2.
        for (int i = 0; i < 21; i++) api("/comment/insert", "post_id=4&auth_id=u3&comment=c" + i);
        Comments post = next(feedTap(0, R.id.feedCommentButton), Comments.class);
        RecyclerView list = post.findViewById(R.id.comment_recyclerview);
        waitFor("first page", () -> count(list) == 20);
        list.smoothScrollToPosition(19);
        waitFor("second page", () -> count(list) == 22);
        // A further scroll to the end leaves 22 rows, so the short last page ends the paging with
        // no duplicate rows.
        list.smoothScrollToPosition(21);
        settle();
        assertEquals(22, count(list));
        // The oldest comment, the seeded one, is last.
        assertEquals("Haha, go cat!", rowText(list, 21, R.id.post_comments));
    }

    @Test
    public void commentRowsReportDeleteAndOpenTheWriter() throws Exception {
        // Row 0 becomes u3's comment, whose menu offers u1 "Report Comment" and nothing else. Row
        // 1 is the seeded comment, whose menu offers just "Delete".
        api("/comment/insert", "post_id=4&auth_id=u3&comment=Me too");
        Comments post = next(feedTap(0, R.id.feedCommentButton), Comments.class); // post 4 by u4
        RecyclerView list = post.findViewById(R.id.comment_recyclerview);
        waitFor("comments", () -> count(list) == 2);
        settle();
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.comment_menu_button).performClick();
        assertEquals("Report Comment", tapMenu("Report Comment"));
        // Submitting with no option checked shows the toast and leaves the dialog open, so
        // submitReport can use that same dialog next.
        ShadowDialog.getLatestDialog().findViewById(R.id.report_submit_button).performClick();
        assertEquals("Select at least one option", ShadowToast.getTextOfLatestToast());
        // Empty feedback is accepted once an option is checked.
        submitReport("");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you for Reporting"));

        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.comment_menu_button).performClick();
        assertEquals("Delete", tapMenu("Delete"));
        waitFor("row gone", () -> count(list) == 1);
        assertEquals("Me too", rowText(list, 0, R.id.post_comments));
        assertEquals(1, new org.json.JSONArray(api("/comment", "auth_id=u1&post_id=4&offset=0")).length());

        // Tapping a commenter's picture opens that user's profile with the commenter's auth_id.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.comment_userdp).performClick();
        assertEquals("u3", next(post, UsersProfileActivity.class).getIntent().getStringExtra("auth_id"));
    }

    @Test
    public void ownVideoPostDeletesItsFilesThenThePost() throws Exception {
        // The post is u1's own video, and liking it puts it into u1's favourites, which then hold
        // 4 entries with 1001 at row 0.
        api("/post", "auth_id=u1&type=v&url=videos/clip.mp4&thumbnail=thumbs/yellow.png"); // post 1001
        api("/like/insert", "auth_id=u1&post_id=1001");
        UsersProfileActivity me = ProfileTest.ownProfile();
        waitFor("favourites", () -> count(me.findViewById(R.id.favourite_recyclerview)) == 4);
        Comments post = ProfileTest.openFavourite(me, 0);
        post.findViewById(R.id.video_feed_menu_button).performClick();
        tapMenu("Delete");
        // Confirming the alert starts the deletion; the screen finishes when it is done.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("deleted", post::isFinishing);
        assertFalse(storageFile("videos/clip.mp4").exists() || storageFile("thumbs/yellow.png").exists());
        // A deleted post returns result code 300 with its position, unlike the 100 of a plain back
        // press.
        assertEquals(300, shadowOf(post).getResultCode());
        assertEquals(0, shadowOf(post).getResultIntent().getIntExtra("position", -1));
        assertFalse(api("/post/favourite", "auth_id=u1&offset=0").contains("\"post_id\":\"1001\""));
    }

    @Test
    public void postAuthorMayDeleteOthersComments() throws Exception {
        // Tapping the username on feed row 0 opens the profile of u4, the author of post 4.
        UsersProfileActivity u4 = next(feedTap(0, R.id.feedUsername), UsersProfileActivity.class);
        waitFor("favourites", () -> count(u4.findViewById(R.id.favourite_recyclerview)) == 1);
        Comments post = ProfileTest.openFavourite(u4, 0); // u1's post 1: comments of u1, u4, u2
        RecyclerView list = post.findViewById(R.id.comment_recyclerview);
        waitFor("comments", () -> count(list) == 3);
        settle();
        // Row 2 holds u2's comment. u4 gets "Delete" for it as the author of the post, though the
        // comment is not u4's own.
        list.getLayoutManager().findViewByPosition(2).findViewById(R.id.comment_menu_button).performClick();
        assertEquals("Delete", tapMenu("Delete"));
        waitFor("row gone", () -> count(list) == 2);
        assertEquals("Where is this?", rowText(list, 1, R.id.post_comments));
    }

    /** Deletes row `row` of post 4's comments and waits until the server holds `left`, with no answer let in. */
    static void deleteUnanswered(RecyclerView list, int row, int left) throws Exception {
        // The server is polled directly without idling the main looper, so the delete's answer
        // stays queued and the list keeps the row meanwhile.
        list.getLayoutManager().findViewByPosition(row).findViewById(R.id.comment_menu_button).performClick();
        chooseMenu("Delete");
        long end = System.currentTimeMillis() + 5000;
        while (new org.json.JSONArray(api("/comment", "auth_id=u1&post_id=4&offset=0")).length() != left) {
            assertTrue("server delete", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void twoDeletesAnsweredInListOrderRemoveTheirOwnRows() throws Exception {
        // Inserted as one, two, three. Newest first puts three at row 0, and with the seeded
        // comment the list holds four rows.
        for (String c : new String[]{"one", "two", "three"}) api("/comment/insert", "post_id=4&auth_id=u1&comment=" + c);
        Comments post = next(feedTap(0, R.id.feedCommentButton), Comments.class);
        RecyclerView list = post.findViewById(R.id.comment_recyclerview);
        waitFor("comments", () -> count(list) == 4); // three, two, one, Haha, go cat!
        settle();
        // The first answer is held, so the list still has four rows and row 2 is still "one". Once
        // both answers arrive, each must remove its own comment, leaving "two" and the seeded one.
        deleteUnanswered(list, 0, 3);
        deleteUnanswered(list, 2, 2);
        settle();
        assertEquals(2, count(list));
        assertEquals("two", rowText(list, 0, R.id.post_comments));
        assertEquals("Haha, go cat!", rowText(list, 1, R.id.post_comments));
    }

    @Test
    public void videoPlaysAgainAfterTheAuthorsProfile() throws Exception {
        Intent open = shadowOf(feedTap(1, R.id.thumbfeedCommentButton)).getNextStartedActivity(); // post 5, video
        ActivityController<Comments> c = Robolectric.buildActivity(Comments.class, open).setup();
        PlayerView view = c.get().findViewById(R.id.videofeed_videoview);
        Player first = view.getPlayer();
        c.get().findViewById(R.id.videofeedUserdp).performClick();
        assertEquals(UsersProfileActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        // Leaving for the profile and coming back runs stop and restart. A new player is made and
        // loads the same video.
        c.pause().stop().restart().start().resume();
        assertNotSame(first, view.getPlayer());
        assertEquals(com.telrebex.loveeze.Utility.Constants.STORAGE_URL + "videos/clip.mp4",
                view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void aCommentAfterAFailedLoadIsShown() throws Exception {
        Intent open = shadowOf(feedTap(0, R.id.feedCommentButton)).getNextStartedActivity();
        // The first comment load fails to connect; the server is running again before the send.
        Comments post = serverDown(() -> {
            Comments c = Robolectric.buildActivity(Comments.class, open).setup().get();
            settle();
            return c;
        });
        ((EditText) post.findViewById(R.id.enter_comment)).setText("Back online");
        post.findViewById(R.id.comment_send).performClick();
        RecyclerView list = post.findViewById(R.id.comment_recyclerview);
        // The new comment appears as the sole row, though the first load never filled the list.
        waitFor("comment", () -> count(list) == 1);
        settle();
        assertEquals("Back online", rowText(list, 0, R.id.post_comments));
    }

    @Test
    public void aScrollWhileAPageLoadsAsksForNoFurtherPage() throws Exception {
        // 44 added comments plus the seeded one make 45, so pages of 20 would give counts of 20,
        // 40 and 45.
        for (int i = 0; i < 44; i++) api("/comment/insert", "post_id=4&auth_id=u3&comment=c" + i);
        Comments post = next(feedTap(0, R.id.feedCommentButton), Comments.class);
        RecyclerView list = post.findViewById(R.id.comment_recyclerview);
        waitFor("first page", () -> count(list) == 20);
        settle();
        // Reaching the end asks for page two, and scrolling again before it arrives must not ask
        // for page three, so the count stops at 40 instead of 45.
        list.scrollBy(0, 100000); // the end: the second page is asked for
        list.fling(0, -5000);     // and the list scrolls on before it arrives
        list.scrollBy(0, -1);
        settle();
        assertEquals(40, count(list));
    }

    @Test
    public void ownPostWhoseFileIsGoneIsDeletedAllTheSame() throws Exception {
        // The post's file is absent from storage. Deleting it still ends with result 300 and
        // removes it from u1's favourites.
        api("/post", "auth_id=u1&type=i&url=thumbs/gone.png&thumbnail=thumbs/gone.png"); // post 1001
        api("/like/insert", "auth_id=u1&post_id=1001");
        UsersProfileActivity me = ProfileTest.ownProfile();
        waitFor("favourites", () -> count(me.findViewById(R.id.favourite_recyclerview)) == 4);
        Comments post = ProfileTest.openFavourite(me, 0);
        post.findViewById(R.id.image_feed_menu_button).performClick();
        tapMenu("Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("deleted", post::isFinishing);
        assertEquals(300, shadowOf(post).getResultCode());
        assertFalse(api("/post/favourite", "auth_id=u1&offset=0").contains("\"post_id\":\"1001\""));
    }
}
