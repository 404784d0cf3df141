/*
 * Checks the profile screen's favourites grid: how it loads and pages, and how it reacts when a
 * post opened from it is liked, unliked or deleted. Helpers open the own profile from the bottom
 * navigation, tap a grid cell that starts Comments for request code 500, and hand the Comments
 * result back to the profile by hand. The result is then checked against the grid size and the
 * server's favourite list.
 */
package com.telrebex.loveeze;

import static com.telrebex.loveeze.CommentsTest.api;
import static com.telrebex.loveeze.CommentsTest.count;
import static com.telrebex.loveeze.CommentsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProfileTest extends AppTestBase {

    static UsersProfileActivity ownProfile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_profile);
        // The profile tab starts UsersProfileActivity, and next builds that started activity so
        // that the test can work with it.
        return next(main, UsersProfileActivity.class);
    }

    /** Taps a favourite and opens the Comments screen it starts for request 500. */
    static Comments openFavourite(UsersProfileActivity profile, int row) {
        RecyclerView grid = profile.findViewById(R.id.favourite_recyclerview);
        // Scrolling first makes the row get laid out. findViewByPosition returns null for rows
        // that are not on screen.
        grid.scrollToPosition(row);
        waitFor("favourite " + row, () -> grid.getLayoutManager().findViewByPosition(row) != null);
        ((android.view.ViewGroup) grid.getLayoutManager().findViewByPosition(row)).getChildAt(0).performClick();
        assertEquals(500, shadowOf(profile).peekNextStartedActivityForResult().requestCode);
        return next(profile, Comments.class);
    }

    static void back(UsersProfileActivity profile, Comments post) {
        post.onBackPressed();
        // Activities built separately under Robolectric do not pass results to each other. The
        // result code and intent Comments set on back are therefore delivered to the profile
        // explicitly, then settled so the grid can update.
        shadowOf(profile).receiveResult(post.getIntent(), shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        settle();
    }

    @Test
    public void ownProfileShowsUserAndFavouritesAndDropsAnUnlikedOne() throws Exception {
        UsersProfileActivity me = ownProfile();
        assertEquals("u1", me.getIntent().getStringExtra("auth_id"));
        RecyclerView grid = me.findViewById(R.id.favourite_recyclerview);
        TextView name = me.findViewById(R.id.profile_name);
        ImageView dp = me.findViewById(R.id.profile_dp);
        // The profile counts as loaded only when the name is filled, three favourites are in the
        // grid, and the picture has been decoded into a bitmap 64 pixels wide.
        waitFor("profile", () -> name.length() > 0 && count(grid) == 3
                && dp.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) dp.getDrawable()).getBitmap().getWidth() == 64);
        assertEquals("Alice Moreau", name.getText().toString());
        assertEquals("alice", ((TextView) me.findViewById(R.id.profile_userid)).getText().toString());

        back(me, openFavourite(me, 1)); // post 9, still liked: stays
        assertEquals(3, count(grid));
        Comments post = openFavourite(me, 2); // post 4 (liked by u1 first)
        assertEquals("4", post.getIntent().getStringExtra("post_id"));
        CommentsTest.like(post, R.id.feedLikeButton, "0");
        back(me, post);
        // On the own profile, unliking post 4 removes it from the grid (3 to 2) and from the
        // server's favourites for u1.
        assertEquals(2, count(grid));
        assertFalse(api("/post/favourite", "auth_id=u1&offset=0").contains("\"post_id\":\"4\""));
    }

    @Test
    public void othersProfileKeepsAnUnlikedOneAndLosesADeletedOne() throws Exception {
        MainActivity main = CommentsTest.feedTap(0, R.id.feedUsername); // u4, who liked u1's post 1
        UsersProfileActivity u4 = next(main, UsersProfileActivity.class);
        RecyclerView grid = u4.findViewById(R.id.favourite_recyclerview);
        waitFor("favourites", () -> count(grid) == 1);

        Comments post = openFavourite(u4, 0);
        // u1 has not liked this favourite of u4 yet, so Comments opens with isliked 0.
        assertEquals("0", post.getIntent().getStringExtra("isliked"));
        CommentsTest.like(post, R.id.feedLikeButton, "1");
        back(u4, post);
        // The grid belongs to u4's favourites, so u1 liking the post changes nothing there, and
        // the count stays 1.
        assertEquals(1, count(grid));
        Comments own = openFavourite(u4, 0);
        assertEquals("1", own.getIntent().getStringExtra("isliked"));
        // Reopened, the same post now reads as liked by u1 and as u1's own post (self is true).
        // This is what makes the Delete menu entry available.
        assertEquals("true", own.getIntent().getStringExtra("self"));

        own.findViewById(R.id.image_feed_menu_button).performClick();
        CommentsTest.tapMenu("Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> own.isFinishing());
        assertFalse(storageFile("thumbs/red.png").exists());
        // Deleting the post removes its thumbnail from storage and finishes Comments with result
        // code 300. Once that result is delivered, u4's grid drops the post, and the server lists
        // no favourites for u4.
        assertEquals(300, shadowOf(own).getResultCode());
        shadowOf(u4).receiveResult(own.getIntent(), 300, shadowOf(own).getResultIntent());
        assertEquals(0, count(grid));
        assertEquals("end", api("/post/favourite", "auth_id=u4&offset=0"));
    }

    @Test
    public void withoutAnAuthorIdTheOwnFavouritesShowAndTakeResults() throws Exception {
        // Built with no intent extras, UsersProfileActivity still shows u1's three favourites.
        UsersProfileActivity me = Robolectric.buildActivity(UsersProfileActivity.class).setup().get();
        RecyclerView grid = me.findViewById(R.id.favourite_recyclerview);
        waitFor("favourites", () -> count(grid) == 3);
        Comments post = openFavourite(me, 2); // post 4
        CommentsTest.like(post, R.id.feedLikeButton, "0");
        back(me, post);
        assertEquals(2, count(grid));
    }

    @Test
    public void favouritesPageByTwenty() throws Exception {
        for (int i = 0; i < 40; i++) { // posts 1001..1020, then u1 likes them
            // In the first 20 calls, i < 20, each call adds a post. In the next 20, each likes
            // post 981 + i, which for i = 20 to 39 is 1001 to 1020.
            api(i < 20 ? "/post" : "/like/insert", "auth_id=u1&type=i&url=a&thumbnail=thumbs/blue.png&post_id=" + (981 + i));
        }
        RecyclerView grid = ownProfile().findViewById(R.id.favourite_recyclerview);
        waitFor("first page", () -> count(grid) >= 20);
        grid.smoothScrollToPosition(19);
        // With the 3 seeded favourites plus 20 new ones, the first page holds 20 rows. Scrolling
        // to row 19 loads the remaining 3, for 23 in all.
        waitFor("second page", () -> count(grid) == 23);
        grid.smoothScrollToPosition(22);
        settle();
        // Scrolling to the last row loads nothing more, because all 23 favourites are already
        // shown.
        assertEquals(23, count(grid));
    }
}
