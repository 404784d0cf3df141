/*
 * Drives the notifications tab, the search tab, incoming push messages and the notification list
 * adapter under Robolectric. The checks run against the seeded server data. openTab builds
 * MainActivity and selects a bottom-navigation item; each test then reads the RecyclerView rows it
 * produces and follows their clicks into started intents. Comments and MainActivity are rebuilt
 * from those intents, because nothing here launches them by itself. Server state is checked
 * through api queries after each action.
 */
package com.telrebex.loveeze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.telrebex.loveeze.Adapters.StatusAdapter;
import com.telrebex.loveeze.Models.NotificationModel;
import com.telrebex.loveeze.Services.MessagingService;
import com.telrebex.loveeze.Utility.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

public class NotificationsTest extends AppTestBase {

    /**
     * Builds and sets up a fresh MainActivity, switches the bottom navigation to the given item,
     * and settles pending work before returning it.
     */
    static MainActivity openTab(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        settle();
        return main;
    }

    @Test
    public void notificationsListRowsOpenProfileAndPostWhereLikeAndCommentWork() {
        MainActivity main = openTab(R.id.nav_notifications);
        RecyclerView list = main.findViewById(R.id.notification_recyclerview);
        waitFor("notifications", () -> list.getAdapter() != null && list.getChildCount() == 3);
        // The follow row uses the notification_subject view, while the comment and like rows use
        // lknotification_subject. The rows therefore come from two row layouts, chosen by
        // notification type.
        assertEquals("Emma Lund Follows you", text(list.getChildAt(0), R.id.notification_subject));
        assertEquals("Dev Patel Comments on your post", text(list.getChildAt(1), R.id.lknotification_subject));
        assertEquals("Bob Okafor Likes your post", text(list.getChildAt(2), R.id.lknotification_subject));

        // Tapping the follower's picture starts UsersProfileActivity with the follower's id, u5,
        // under the auth_id extra.
        list.getChildAt(0).findViewById(R.id.notification_dp).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UsersProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u5", profile.getStringExtra("auth_id"));

        list.getChildAt(2).findViewById(R.id.lknotification_post).performClick();
        // The post is opened for a result. Comments is then built by hand from that intent so that
        // its like button and comment box can be used.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Comments.class.getName(), open.getComponent().getClassName());
        Comments comments = Robolectric.buildActivity(Comments.class, open).setup().get();
        settle();
        comments.findViewById(R.id.feedLikeButton).performClick();
        ((EditText) comments.findViewById(R.id.enter_comment)).setText("From a notification");
        comments.findViewById(R.id.comment_send).performClick();
        // Both the like and the comment count only once the server lists them first for u1 and
        // post 1: the favourite entry starts with post_id 1, and the comment list starts with the
        // new text.
        waitFor("like and comment on the server", () ->
                api("/post/favourite", "auth_id=u1&offset=0").startsWith("[{\"auth_id\":\"u1\",\"post_id\":\"1\"")
                && api("/comment", "auth_id=u1&post_id=1&offset=0").startsWith("[{\"comment\":\"From a notification\""));
    }

    @Test
    public void searchShowsUsersOpensProfileAndSendsNothingForEmptyText() {
        MainActivity main = openTab(R.id.nav_search);
        RecyclerView list = main.findViewById(R.id.search_recyclerview);
        EditText box = main.findViewById(R.id.search_edittext);
        // Text of spaces only must send no search. The list keeps no adapter afterwards.
        box.setText("   ");
        main.findViewById(R.id.search_button).performClick();
        settle();
        assertNull(list.getAdapter());

        // One result is expected, shown with the display name and the user id. A plain tap on the
        // row opens that user's profile.
        box.setText("emma");
        main.findViewById(R.id.search_button).performClick();
        waitFor("results", () -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals("Emma Lund", text(list.getChildAt(0), R.id.srch_usr_name));
        assertEquals("emmal", text(list.getChildAt(0), R.id.srch_usr_id));
        list.getChildAt(0).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UsersProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u5", profile.getStringExtra("auth_id"));

        View row = list.getChildAt(0); // a long press opens the profile once
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idling the main looper for one second, between the down and up events, lets the
        // long-press callback run while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
        assertEquals("u5", shadowOf(main).getNextStartedActivity().getStringExtra("auth_id"));
        // The second lookup finding nothing shows that the up event did not also count as a tap
        // and start the profile again.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pushMessagePostsNotificationWhoseTapOpensNotifications() throws Exception {
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("title", "New like")
                .addData("body", "Bob Okafor Likes your post").addData("icon", Constants.STORAGE_URL + "profiles/b.png").build());
        // The short pause puts the second message later in time than the first. The size check
        // below then shows that both notifications stayed posted.
        Thread.sleep(5);
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("title", "New follower")
                .addData("body", "Emma Lund Follows you").addData("icon", "none").build());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(nm).size());
        Notification n = null;
        for (Notification each : shadowOf(nm).getAllNotifications()) {
            assertEquals("100", each.getChannelId());
            // The large icon is set for both notifications, including the one whose icon field is
            // the string none rather than a storage URL.
            assertTrue(each.getLargeIcon() != null);
            // This keeps the notification titled New follower, whichever order the manager returns
            // them in.
            n = "New follower".equals(each.extras.getString(Notification.EXTRA_TITLE)) ? each : n;
        }
        assertEquals("Emma Lund Follows you", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The saved intent behind the notification's content PendingIntent targets MainActivity.
        // Building MainActivity from it must end on the notifications list with its three seeded
        // rows.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        waitFor("notifications", () -> main.findViewById(R.id.notification_recyclerview) != null
                && ((RecyclerView) main.findViewById(R.id.notification_recyclerview)).getChildCount() == 3);
    }

    @Test
    public void notificationTypeCodesPickLikeCommentOrFollowRows() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<NotificationModel> items = new ArrayList<>();
        // Types 1, 2 and 3 are like, comment and follow. Type 9 is not any of them, and the
        // expected text shows it is rendered as a follow.
        for (String type : new String[]{"1", "2", "3", "9"}) {
            items.add(new NotificationModel(type, "N" + type, "profiles/a.png", "u2", "2026-12-16 18:30:00", "1", "u1",
                    "Alice Moreau", "profiles/a.png", "c", "1", "1", "0", "thumbs/red.png", "2026-12-16 18:05:00", "i", "1", "thumbs/red.png", "tok-u1"));
        }
        StatusAdapter adapter = new StatusAdapter(a, items);
        String[] expected = {"N1 Likes your post", "N2 Comments on your post", "N3 Follows you", "N9 Follows you"};
        for (int i = 0; i < 4; i++) {
            // Each holder is created with the view type the adapter reports for that position.
            // This is how the adapter picks one of two row layouts per item.
            RecyclerView.ViewHolder h = adapter.onCreateViewHolder(new FrameLayout(a), adapter.getItemViewType(i));
            adapter.onBindViewHolder(h, i);
            // Items 0 and 1 (like and comment) carry their subject in lknotification_subject.
            // Items 2 and 3 (the follow rows) carry it in notification_subject.
            TextView subject = h.itemView.findViewById(i < 2 ? R.id.lknotification_subject : R.id.notification_subject);
            assertEquals(expected[i], subject.getText().toString());
        }
    }
}
