/*
 * Drives post creation end to end under Robolectric, with the app's MediaStore queries answered by
 * a test provider. Before each test, media() fills a temporary folder with two PNG images and a
 * short video file and registers that provider. create() and pick() walk from MainActivity's
 * bottom navigation into CreateActivity and then Uploadpost, using helpers inherited from
 * AppTestBase such as next, waitFor and settle. uploaded() and http() then read the server's
 * result back over HTTP. The tests cover tab switching, listing media and the extras a tap passes,
 * a video upload with a chosen cover, and refused uploads followed by a retried image upload with
 * no caption.
 */
package com.telrebex.loveeze;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.telrebex.loveeze.PostCreateFragments.ImageFragment;
import com.telrebex.loveeze.PostCreateFragments.VideoFragment;
import com.telrebex.loveeze.Utility.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CreatePostTest extends AppTestBase {
    /**
     * JUnit makes a fresh temporary root for each test and deletes it afterwards, so no test sees
     * another's media files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * These are static because Robolectric creates the provider instance itself, and query() can
     * only reach the files through these fields; media() reassigns them before each test.
     */
    static File image, cover, video;

    /** The device's MediaStore (the host's part): two images and one video in a temp folder. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Projection, selection and sort are ignored, and every result has DATA and SIZE columns.
         * Only the external video collection URI gets the video; any other URI gets both images in
         * the order image, cover. Row 1 of the image list is therefore the cover file, which two
         * tests tap.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE});
            File[] files = uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? new File[]{video} : new File[]{image, cover};
            for (File f : files) c.addRow(new Object[]{f.getPath(), f.length()});
            return c;
        }
        /**
         * The remaining abstract methods must be overridden but do nothing here, because the app
         * only queries.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The images are created by Files.copy rather than newFile because Files.copy throws if the
     * target already exists. The video is created empty by newFile and then overwritten. The
     * provider is registered last, so every query sees finished files.
     */
    @Before
    public void media() throws Exception {
        image = new File(tmp.getRoot(), "red.png");
        cover = new File(tmp.getRoot(), "blue.png");
        video = tmp.newFile("clip.mp4");
        Files.copy(Paths.get("stubs/storage/thumbs/red.png"), image.toPath());
        Files.copy(Paths.get("stubs/storage/thumbs/blue.png"), cover.toPath());
        // A fixed byte string gives the video a non-zero, known length for the size extra and
        // known content for the byte comparison after upload.
        Files.write(video.toPath(), "\0\0\0\030ftypmp42 video".getBytes(UTF_8));
        // Registering under MediaStore.AUTHORITY sends the app's MediaStore content queries to
        // Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /**
     * Tab 0 is the image list and tab 1 the video list, as the tests use them. Idling the main
     * looper after the select runs the fragment transaction and the list binding, so callers can
     * read rows at once.
     */
    static CreateActivity create(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_create);
        CreateActivity a = next(main, CreateActivity.class);
        ((TabLayout) a.findViewById(R.id.tabLayout3)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Taps row 0 of the create screen's tab and opens the Uploadpost that the tap starts. */
    static Uploadpost pick(int tab) {
        CreateActivity a = create(tab);
        ((RecyclerView) a.findViewById(tab == 0 ? R.id.image_recyclerview : R.id.video_recyclerview)).getChildAt(0).performClick();
        return next(a, Uploadpost.class);
    }

    /**
     * With a null body this is a GET. Otherwise setDoOutput makes HttpURLConnection send a POST
     * with the body as written. The whole response body is returned, and an error status makes
     * getInputStream throw, which fails the test.
     */
    static byte[] http(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** u1's uploaded post in u4's Recommended feed (u4 doesn't follow u1; u2 does), or null. */
    static JSONObject uploaded() throws Exception {
        // Only the first page (offset 0) of u4's Recommended feed is searched. The first entry
        // whose url starts with posts/u1/ wins, and null means no upload from u1 reached the
        // server.
        JSONArray feed = new JSONObject(new String(http(Constants.RECOMMEND, "auth_id=u4&offset=0"), UTF_8)).getJSONArray("feed");
        for (int i = 0; i < feed.length(); i++) {
            if (feed.getJSONObject(i).getString("url").startsWith("posts/u1/")) return feed.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void createShowsImageAndVideoTabs() {
        // Opening on tab 1 must show VideoFragment; selecting tab 0 and idling must put
        // ImageFragment in the same container.
        CreateActivity a = create(1);
        TabLayout tabs = a.findViewById(R.id.tabLayout3);
        assertEquals("Video", tabs.getTabAt(1).getText().toString());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.create_fragmelayout) instanceof VideoFragment);
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.create_fragmelayout) instanceof ImageFragment);
    }

    @Test
    public void listsDeviceMediaAndOpensUploadpost() {
        CreateActivity a = create(0);
        RecyclerView images = a.findViewById(R.id.image_recyclerview);
        // There are two rows because the provider returns both images for the image collection.
        assertEquals(2, images.getChildCount());
        images.getChildAt(1).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cover.getPath(), i.getStringExtra("thumbnail"));
        assertEquals("image", i.getStringExtra("post_type"));

        a = create(1);
        RecyclerView videos = a.findViewById(R.id.video_recyclerview);
        assertEquals(1, videos.getChildCount());
        videos.getChildAt(0).performClick();
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(video.getPath(), i.getStringExtra("thumbnail"));
        // The video post type is "Video" with a capital letter, while images use "image". The size
        // extra is the file length written as a decimal string.
        assertEquals("Video", i.getStringExtra("post_type"));
        assertEquals(String.valueOf(video.length()), i.getStringExtra("size"));
        // notifyDataSetChanged leaves rows without a known adapter position until the next layout,
        // and the click must then start nothing.
        videos.getAdapter().notifyDataSetChanged(); // a tap while the list is updated has no row
        videos.getChildAt(0).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void videoPostWithCoverIsStoredAndRecommended() throws Exception {
        // The cover button starts ImagePickerActivity for a result. The picker is built from that
        // intent, and a tap on its row 1 (the cover) must finish it; its result is then fed back
        // to Uploadpost.
        Uploadpost up = pick(1);
        up.findViewById(R.id.upload_cover_button).performClick();
        IntentForResult req = shadowOf(up).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, req.intent).setup().get();
        ((RecyclerView) picker.findViewById(R.id.image_picker_recyclerview)).getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(up).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ImageView shownCover = up.findViewById(R.id.upload_cover);
        // The cover is loaded asynchronously, so the test waits for a drawable instead of checking
        // once.
        waitFor("cover shown", () -> shownCover.getDrawable() != null);
        ((EditText) up.findViewById(R.id.upload_caption)).setText("Beach day");
        up.findViewById(R.id.upload_button).performClick();
        // Uploadpost finishing is the sign that the upload succeeded.
        waitFor("upload", up::isFinishing);

        JSONObject post = uploaded();
        assertEquals("v", post.getString("type"));
        assertEquals("Beach day", post.getString("caption"));
        // The stored video must equal the local file byte for byte, and the thumbnail served from
        // storage must equal the chosen cover.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(storageFile(post.getString("url")).toPath()));
        assertArrayEquals(Files.readAllBytes(cover.toPath()), http(Constants.STORAGE_URL + post.getString("thumbnail"), null));
    }

    @Test
    public void videoNeedsCoverAndFailedOrEmptyCaptionImageUploads() throws Exception {
        Uploadpost up = pick(1);
        // A video with no cover is refused with a toast: the activity stays open and nothing is
        // stored.
        up.findViewById(R.id.upload_button).performClick();
        settle();
        assertEquals("Choose a cover image first", ShadowToast.getTextOfLatestToast());
        assertFalse(up.isFinishing());
        assertNull(uploaded());

        up = pick(0);
        ImageView preview = up.findViewById(R.id.upload_preview);
        waitFor("preview", () -> preview.getDrawable() != null);
        // The cover button is hidden for image posts.
        assertEquals(View.GONE, up.findViewById(R.id.upload_cover_button).getVisibility());
        byte[] bytes = Files.readAllBytes(image.toPath());
        // The image file is deleted before the tap, so the upload fails. The activity must stay
        // open, the progress view must be hidden again, and no post may exist.
        image.delete();
        up.findViewById(R.id.upload_button).performClick();
        settle();
        assertFalse(up.isFinishing());
        assertEquals(View.GONE, up.findViewById(R.id.upload_progress).getVisibility());
        assertNull(uploaded());

        // After the bytes are restored, the same screen can retry. With an empty caption the
        // server stores the text "null", and an image post's thumbnail equals its url.
        Files.write(image.toPath(), bytes);
        up.findViewById(R.id.upload_button).performClick();
        waitFor("upload", up::isFinishing);
        JSONObject post = uploaded();
        assertEquals("i", post.getString("type"));
        assertEquals("null", post.getString("caption"));
        assertEquals(post.getString("url"), post.getString("thumbnail"));
        assertArrayEquals(bytes, http(Constants.STORAGE_URL + post.getString("url"), null));
    }
}
