/*
 * Shows one feed post, image or video, built from string extras of the launching intent, with its
 * comment thread below and controls to comment, like or unlike, report someone else's post or
 * delete one's own. onCreate records a view, picks the image or video layout from the "type"
 * extra, then asks for the first page of comments; a scroll listener fetches later pages, gated by
 * the loading flag, the offset and the last raw reply. Each request to the app's server is a
 * Volley POST with form fields, and most replies are either compared with "200" or parsed as JSON.
 * The like state in isliked is shared by both layouts' handlers and handed back to the caller on
 * leaving with result code 100, while a completed delete answers 300. In video mode an ExoPlayer
 * streams through a shared caching proxy; it is released on pause or stop depending on API level
 * and rebuilt in onResume at the saved position.
 */
package com.telrebex.loveeze;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.telrebex.loveeze.Adapters.CommentAdapter;
import com.telrebex.loveeze.Models.CommentModel;
import com.telrebex.loveeze.Utility.CountConverter;
import com.telrebex.loveeze.Utility.GetTimeAgo;
import com.telrebex.loveeze.Utility.Constants;
import com.telrebex.loveeze.Utility.VolleyQueue;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extras "type", "caption", "isliked" and "self" have equals called on them, and "index" goes
 * to Integer.parseInt, so each must be present and "index" must hold a decimal integer. Post text,
 * counts and storage paths such as "post_image", "url" and "userdp" are read from the intent when
 * needed rather than copied into fields; only isliked, position and post_id are kept.
 */
public class Comments extends AppCompatActivity {
    /**
     * views, liketextview and commenttextview are bound by whichever of the two init methods runs.
     * The other widgets belong to one layout only and stay null in the other mode, which is why
     * deleteLike and insertLike pick the heart button by the "type" extra.
     */
    TextView views ,time,name,like,comments,captions,commenttextview,liketextview,videousername,videolike, videocomments, videocaptions, videotime;
    ImageButton commentButton, likeButton, insert_comment, menu, videolikeButton;
    EditText commentEdit;
    View imageview,videoview;
    /**
     * Root reference set in onCreate; both delete flows remove the post's files as children of it,
     * named by the "url" and "post_image" extras.
     */
    StorageReference mFirebaseStorage;
    ImageView profile_dp;
    ImageView postImage,videoprofile_dp;
    PlayerView thumbvideoView;
    /**
     * Made once in onCreate and shown when a delete is confirmed; every outcome of deletePosts,
     * success, other body or network error, dismisses it.
     */
    ProgressDialog progressDialog;
    private RecyclerView commentRecyclerView;
    ProgressBar progressBar;
    /**
     * Holds the report dialog opened last, so reportContent's reply handler can close it; each
     * report menu click replaces it with a new one.
     */
    Dialog dialog;
    private ArrayList<CommentModel> commentModels;
    private RecyclerView.Adapter commentAdapter;
    private RecyclerView.LayoutManager layoutManager;
    FirebaseAuth auth;
    FirebaseUser user;
    Toolbar toolbar;
    /**
     * Row index of this post in the caller's list, kept as text and parsed only when a result is
     * sent back.
     */
    String position;
    /**
     * Endpoint addresses from Constants; each request below posts form fields to one of them.
     */
    String URL = Constants.GETCOMMENT;
    String PUT_COMMENT_URL = Constants.INSERTCOMMENT;
    String INSERT_LIKE_URL = Constants.INSERTLIKE;
    String DELETE_LIKE_URL = Constants.DELETELIKE;
    String DELETE_POST = Constants.POSTDELETE;
    String REPORT = Constants.REPORT;
    String Comment;
    /**
     * Like state: "1" means liked, any other value not liked. It starts from the extra and changes
     * only when the server answers "200" to insertLike or deleteLike.
     */
    String isliked;
    String post_id;
    /**
     * Raw body of the last successful comments reply, stored before parsing; paging stops once it
     * equals "end".
     */
    String resultresponse;
    String VIEW_INCREMENT = Constants.VIEWS;

    /**
     * Row offset of the next comments page: 0 for the first, then 20, 40 and so on, stepped before
     * each request and stepped back on a network error.
     */
    int offset=0;
    int offsetincrement=20;
    /**
     * False while a page request is in flight, so scroll callbacks fired meanwhile don't start a
     * second request for the same page; both getComments listeners set it back to true.
     */
    boolean loading = true;

    /**
     * Playback state saved by releasePlayer and applied again when onResume rebuilds the player;
     * the start values mean play at once from the start of the first window.
     */
    private boolean playWhenReady = true;
    private int currentWindow = 0;
    private long playbackPosition = 0;

    /**
     * Null before video setup, in image mode, and after releasePlayer; onResume tests it to decide
     * whether to build a new one.
     */
    private SimpleExoPlayer player;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        auth= FirebaseAuth.getInstance();
        user=auth.getCurrentUser();
        // Runs each time onCreate does, recreation after a configuration change included, so each
        // such start counts a view. Its getParams reads user.getUid(), as every request here does,
        // so a signed-in user is assumed.
        IncrementView();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Deleting post...");

        imageview = findViewById(R.id.include1);
        videoview= findViewById(R.id.include2);
        progressBar = findViewById(R.id.videoprogress);
        mFirebaseStorage = FirebaseStorage.getInstance("gs://YOUR_STORAGE_BUCKET").getReference();

        // Exactly "v" selects the video layout; any other value, "i" included, shows the image
        // layout. The unused include is hidden with GONE so it takes no space.
        if(getIntent().getStringExtra("type").equals("v")){
            imageview.setVisibility(View.GONE);
            initilizeVideoPosts();
        }
        else
        {
            initilisePosts();
            videoview.setVisibility(View.GONE);
        }


        // The toolbar's up arrow arrives in onOptionsItemSelected as android.R.id.home, where the
        // like state is handed back to the caller.
        toolbar=findViewById(R.id.toolbar5);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Kept as text here; the up arrow, the back key and a successful delete parse it when
        // returning a result.
        position = getIntent().getStringExtra("index");

        // Must be set before getComments and putComment send, since their getParams read this
        // field rather than the intent.
        post_id = getIntent().getStringExtra("post_id");

        commentRecyclerView=findViewById(R.id.comment_recyclerview);
        // Must stay a LinearLayoutManager: the scroll listener casts it to call
        // findFirstVisibleItemPosition.
        layoutManager = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        commentRecyclerView.setLayoutManager(layoutManager);

        insert_comment=findViewById(R.id.comment_send);
        commentEdit=findViewById(R.id.enter_comment);
        commentModels=new ArrayList<>();

        insert_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes into the Comment field because putComment's getParams and its
                // failure path read it later, after the box has been cleared. Only an exactly
                // empty box is ignored; a box of spaces is sent.
                Comment = commentEdit.getText().toString();
                if(!Comment.equals(""))
                {
                    putComment();
                    commentEdit.setText("");
                }
            }
        });

        commentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Worked case: with 20 rows loaded, the first visible at index 13 and 7 row views
                // attached, 7 + 13 >= 20 holds and the next page is asked for. getChildCount
                // counts attached views, partly visible ones included.
                int visibleitemcount= recyclerView.getChildCount();
                int totalitemcount = layoutManager.getItemCount();
                int pastitemcount = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
                // Load the next page once the end of the list is reached and the server has more;
                // nothing is known of that before the first page has answered
                if((visibleitemcount+pastitemcount>=totalitemcount)&&loading&&resultresponse!=null&&!resultresponse.equals("end"))
                {
                    // Clearing loading first makes further scroll callbacks skip until a reply
                    // arrives; offset is stepped before getComments because its getParams reads
                    // the field when the request is sent.
                    loading=false;
                    offset=offset+offsetincrement;
                    getComments();
                }
            }
        });
        // First page at offset 0; its reply installs the adapter.
        getComments();
    }

    /**
     * Binds the video layout from the intent extras, starts looping playback through the caching
     * proxy and wires the like, menu and profile handlers; called only when "type" is "v".
     */
    private void initilizeVideoPosts() {
        videousername = findViewById(R.id.videofeedUsername);
        liketextview = findViewById(R.id.vidliketextview);
        commenttextview = findViewById(R.id.vidcomnttextview);
        videocaptions = findViewById(R.id.videofeedCaption);
        videotime = findViewById(R.id.videopost_time_textview);
        views=findViewById(R.id.view_textview_video);
        videocomments = findViewById(R.id.comment_textview_video);

        videoprofile_dp = findViewById(R.id.videofeedUserdp);
        thumbvideoView=findViewById(R.id.videofeed_videoview);
        videolike = findViewById(R.id.like_textview_video);
        videolikeButton = findViewById(R.id.videofeedLikeButton);


        menu = findViewById(R.id.video_feed_menu_button);

        videousername.setText(getIntent().getStringExtra("name"));
        videotime.setText(new GetTimeAgo().getpostTime(getIntent().getStringExtra("post_time")));
        Picasso.get().load(Constants.STORAGE_URL + getIntent().getStringExtra("userdp")).placeholder(R.drawable.blankprofile).into(videoprofile_dp);
        // A caption equal to the four-letter text "null" is treated as no caption and its view is
        // hidden.
        if(getIntent().getStringExtra("caption").equals("null"))
        {
            videocaptions.setVisibility(View.GONE);
        }
        else
        {
            videocaptions.setText(getIntent().getStringExtra("caption"));
        }
        // Read before the handlers below are wired, since each of them branches on it.
        isliked=getIntent().getStringExtra("isliked");
        if(isliked.equals("1"))
        {
            videolikeButton.setImageResource(R.drawable.ic_favorite_red_24dp);
        }
        else
        {
            videolikeButton.setImageResource(R.drawable.ic_favorite_black_24dp);
        }

        views.setText(new CountConverter().Convert(getIntent().getStringExtra("views"))+" Views");
        videolike.setText(new CountConverter().Convert(getIntent().getStringExtra("likes"))+" Likes");
        videocomments.setText(new CountConverter().Convert(getIntent().getStringExtra("comment"))+" Comments");

        // The player gets a local proxy URL instead of the remote one; the videocache server
        // fetches the file through it and keeps a copy on the device, so later plays of the same
        // URL can be served from that copy.
        HttpProxyCacheServer proxy = getProxy();
        String proxyUrl = proxy.getProxyUrl(Constants.STORAGE_URL + getIntent().getStringExtra("url"));

        player = ExoPlayerFactory.newSimpleInstance(this);
        // Shows the spinner only while buffering; INVISIBLE rather than GONE keeps the layout from
        // shifting when it hides.
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if(playbackState==Player.STATE_BUFFERING)
                    progressBar.setVisibility(View.VISIBLE);
                else
                    progressBar.setVisibility(View.INVISIBLE);
            }
        });
        // The view only renders; the player belongs to this activity and is released through
        // releasePlayer.
        thumbvideoView.setPlayer(player);

        MediaSource videoSource = buildMediaSource(Uri.parse(proxyUrl));
        // Repeat-all loops the single clip. prepare with resetPosition false keeps the seek just
        // made to the saved window and position, which are zero on first setup.
        player.setPlayWhenReady(playWhenReady);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.seekTo(currentWindow, playbackPosition);
        player.prepare(videoSource, false, false);


        // Unliking waits for the server before the icon turns black; liking turns it red at once,
        // and isliked flips to "1" only when insertLike gets "200".
        videolikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isliked.equals("1"))
                {
                    deleteLike();
                }
                else
                {
                    videolikeButton.setImageResource(R.drawable.ic_favorite_red_24dp);
                    insertLike();
                }
            }
        });

        // The likes label toggles the same way as the heart button.
        liketextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isliked.equals("1"))
                {
                    deleteLike();
                }
                else
                {
                    videolikeButton.setImageResource(R.drawable.ic_favorite_red_24dp);
                    insertLike();
                }
            }
        });
        // "self" equal to "true" marks the viewer's own post and offers the delete menu; any other
        // value offers the report menu.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!getIntent().getStringExtra("self").equals("true")) {
                    PopupMenu popupMenu = new PopupMenu(Comments.this, v);
                    popupMenu.getMenuInflater().inflate(R.menu.followingfeedmenu, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // A fresh dialog per menu click, stored in the field so
                            // reportContent's reply can close it.
                            dialog = new Dialog(Comments.this);
                            dialog.setContentView(R.layout.content_report_dialog);
                            dialog.setTitle("Report");
                            RadioGroup radioGroup = dialog.findViewById(R.id.reportradioGroup);
                            Button button = dialog.findViewById(R.id.report_submit_button);
                            final EditText editText = dialog.findViewById(R.id.reported_feedback);

                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // RadioGroup answers -1 when no option is checked; otherwise
                                    // the checked button's visible label becomes the report type
                                    // sent to the server.
                                    if (radioGroup.getCheckedRadioButtonId() == -1) {
                                        Toast.makeText(Comments.this, "Select at least one option", Toast.LENGTH_SHORT).show();
                                    } else {
                                        int checkedId = radioGroup.getCheckedRadioButtonId();
                                        RadioButton radioButton = dialog.findViewById(checkedId);
                                        // Reads "post_id" straight from the intent, the same value
                                        // onCreate keeps in post_id.
                                        reportContent(radioButton.getText().toString(), editText.getText().toString(), getIntent().getStringExtra("post_id"));
                                    }
                                }
                            });
                            dialog.show();
                            // Returning false leaves the click unconsumed; the dialog has already
                            // been shown.
                            return false;
                        }
                    });
                    popupMenu.show();
                }
                else
                {
                    PopupMenu popupMenu = new PopupMenu(Comments.this, v);
                    popupMenu.getMenuInflater().inflate(R.menu.comment_delete, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Comments.this);
                            alertDialog.setMessage("Are you sure, You want to delete this post");
                            alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    progressDialog.show();
                                    // A file that can't be removed (already gone, say) keeps no post alive.
                                    mFirebaseStorage.child(getIntent().getStringExtra("url")).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            // In video mode two files go, the clip named by "url"
                                            // and then the thumbnail named by "post_image"; the
                                            // second delete starts only after the first completes,
                                            // and deletePosts only after both.
                                            mFirebaseStorage.child(getIntent().getStringExtra("post_image")).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    deletePosts();
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // Dialog buttons exist only once the dialog is shown, so styling must
                            // follow show(); getButton before it returns null.
                            AlertDialog newdialog = alertDialog.create();
                            newdialog.show();
                            Button nbutton = newdialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            nbutton.setBackgroundColor(Color.WHITE);
                            nbutton.setTextColor(Color.BLUE);
                            Button pbutton = newdialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            pbutton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            }
        });

        // Both the avatar and the name open the poster's profile by the "auth_id" extra.
        videoprofile_dp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Comments.this,UsersProfileActivity.class);
                intent.putExtra("auth_id", getIntent().getStringExtra("auth_id"));
                startActivity(intent);
            }
        });

        videousername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Comments.this,UsersProfileActivity.class);
                intent.putExtra("auth_id", getIntent().getStringExtra("auth_id"));
                startActivity(intent);
            }
        });

    }

    /**
     * Wraps a URI as one progressive file for ExoPlayer; DefaultDataSourceFactory handles the http
     * proxy URL, and "exoplayer-codelab" is sent as the user agent.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(this, "exoplayer-codelab");
        return new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri);
    }

    /**
     * Removes the post row on the server after its storage files have been deleted. Only a body of
     * exactly "200" counts as success and closes this screen; any other body or a network error
     * leaves it open with a message.
     */
    private void deletePosts() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, DELETE_POST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.equals("200"))
                {
                    progressDialog.dismiss();
                    Toast.makeText(Comments.this, "Post deleted successfully", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("position",Integer.parseInt(position));
                    // Result code 300 with the list position, distinct from the 100 sent on an
                    // ordinary exit.
                    setResult(300,intent);
                    finish();
                }
                else
                {
                    progressDialog.dismiss();
                    Toast.makeText(Comments.this, "Error deleting post", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                Log.d("NetworkError", error.toString());
            }
        })
        {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("post_id", getIntent().getStringExtra("post_id"));
                return params;
            }
        };
        RequestQueue queue = VolleyQueue.get(getApplicationContext());
        queue.add(stringRequest);
    }

    /**
     * Files a report for the post with the reporter's uid, the label of the chosen reason and the
     * free-text feedback, which may be empty.
     */
    private void reportContent(final String report_type,final String report_feedback,final String reportpost_id) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REPORT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only a body of "200" closes the dialog and thanks the user; any other body
                // changes nothing on screen, so the dialog stays open for another try.
                if(response.equals("200"))
                {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Thank you for Reporting, We will review this post and possibly remove if found any violations ", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                Log.d("NetworkError", error.toString());
            }
        })
        {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("auth_id", user.getUid());
                params.put("report_type",report_type);
                params.put("report_feedback",report_feedback);
                params.put("post_id",reportpost_id);
                return params;
            }
        };
        RequestQueue queue = VolleyQueue.get(getApplicationContext());
        queue.add(stringRequest);
    }

    // One proxy for the app: each one holds its own local server socket and threads.
    private static HttpProxyCacheServer proxy;

    /**
     * Built on first use and kept in a static field, so it outlives this activity; it gets the
     * application context because a static field holding an activity would keep that activity in
     * memory after it finishes.
     */
    private HttpProxyCacheServer getProxy() {
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(getApplicationContext());
        }
        return proxy;
    }

    /**
     * Binds the image layout from the intent extras and wires the like, menu and profile handlers;
     * called for any "type" other than "v".
     */
    private void initilisePosts(){
        postImage = findViewById(R.id.feed_imageview);
        String postImageUrl = Constants.STORAGE_URL + getIntent().getStringExtra("post_image");
        // fit() waits until the ImageView is measured, then centerInside scales the picture to lie
        // within it without cropping.
        Picasso.get().load(postImageUrl).fit().centerInside().placeholder(R.drawable.placeholder).into(postImage);
        name = findViewById(R.id.feedUsername);
        liketextview = findViewById(R.id.liketextview);
        commenttextview = findViewById(R.id.commenttextview);
        captions = findViewById(R.id.feedCaption);
        time = findViewById(R.id.post_time_textview);
        like = findViewById(R.id.like_textview);
        comments = findViewById(R.id.comment_textview);
        views = findViewById(R.id.feedviews);
        likeButton = findViewById(R.id.feedLikeButton);
        commentButton = findViewById(R.id.feedCommentButton);
        menu = findViewById(R.id.image_feed_menu_button);
        profile_dp = findViewById(R.id.feedUserdp);

        name.setText(getIntent().getStringExtra("name"));
        isliked=getIntent().getStringExtra("isliked");
        if(getIntent().getStringExtra("caption").equals("null"))
        {
            captions.setVisibility(View.GONE);
        }
        else
        {
            captions.setText(getIntent().getStringExtra("caption"));
        }
        if(isliked.equals("1"))
        {
            likeButton.setImageResource(R.drawable.ic_favorite_red_24dp);
        }
        else
        {
            likeButton.setImageResource(R.drawable.ic_favorite_black_24dp);
        }
        views.setText(new CountConverter().Convert(getIntent().getStringExtra("views"))+" Views");
        time.setText(new GetTimeAgo().getpostTime(getIntent().getStringExtra("post_time")));
        like.setText(new CountConverter().Convert(getIntent().getStringExtra("likes"))+" Likes");
        comments.setText(new CountConverter().Convert(getIntent().getStringExtra("comment"))+" Comments");
        Picasso.get().load(Constants.STORAGE_URL + getIntent().getStringExtra("userdp")).placeholder(R.drawable.blankprofile).into(profile_dp);

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isliked.equals("1"))
                {
                    deleteLike();
                }
                else
                {
                    likeButton.setImageResource(R.drawable.ic_favorite_red_24dp);
                    insertLike();
                }
            }
        });

        liketextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isliked.equals("1"))
                {
                    deleteLike();
                }
                else
                {
                    likeButton.setImageResource(R.drawable.ic_favorite_red_24dp);
                    insertLike();
                }
            }
        });

        menu.setOnClickListener(new View.OnClickListener() 
        {
            @Override 
            public void onClick(View v) 
            { 
                // Same split as the video menu: the viewer's own post gets delete, anyone else's
                // gets report.
                if(!getIntent().getStringExtra("self").equals("true")) 
                {
                    PopupMenu popupMenu = new PopupMenu(Comments.this, v);
                    popupMenu.getMenuInflater().inflate(R.menu.followingfeedmenu, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
                    { 
                        @Override 
                        public boolean onMenuItemClick(MenuItem item) 
                        { 
                            dialog = new Dialog(Comments.this); 
                            dialog.setContentView(R.layout.content_report_dialog); 
                            dialog.setTitle("Report"); 
                            RadioGroup radioGroup = dialog.findViewById(R.id.reportradioGroup);
                            Button button = dialog.findViewById(R.id.report_submit_button); 
                            final EditText editText = dialog.findViewById(R.id.reported_feedback); 
                         
                            button.setOnClickListener(new View.OnClickListener()
                            { 
                                @Override 
                                public void onClick(View v) 
                                { 
                                    if (radioGroup.getCheckedRadioButtonId() == -1)
                                    { 
                                        Toast.makeText(Comments.this, "Select at least one option", Toast.LENGTH_SHORT).show();
                                    } 
                                    else
                                    { 
                                        int checkedId = radioGroup.getCheckedRadioButtonId(); 
                                        RadioButton radioButton = dialog.findViewById(checkedId); 
                                        reportContent(radioButton.getText().toString(),editText.getText().toString(),getIntent().getStringExtra("post_id"));
                                    } 
                                } 
                            }); 
                            dialog.show(); 
                            return false; 
                        } 
                    }); 
                popupMenu.show();
                }
                else 
                { 
                    PopupMenu popupMenu = new PopupMenu(Comments.this, v); 
                    popupMenu.getMenuInflater().inflate(R.menu.comment_delete, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) 
                        {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Comments.this);
                            alertDialog.setMessage("Are you sure, You want to delete this post");
                            alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() 
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Image mode removes only the file named by "post_image"
                                    // before deletePosts runs.
                                    progressDialog.show();
                                    // A file that can't be removed (already gone, say) keeps no post alive.
                                    mFirebaseStorage.child(getIntent().getStringExtra("post_image")).delete().addOnCompleteListener(new OnCompleteListener<Void>() 
                                    { 
                                        @Override 
                                        public void onComplete(@NonNull Task<Void> task) 
                                        { 
                                            deletePosts();
                                        } 
                                    }); 
                                }
                            });
                            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });
                            // As in the video menu, styling follows show() because the buttons
                            // exist only then.
                            AlertDialog newdialog = alertDialog.create();
                            newdialog.show();
                            Button nbutton = newdialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            nbutton.setBackgroundColor(Color.WHITE);
                            nbutton.setTextColor(Color.BLUE);
                            Button pbutton = newdialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            pbutton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                            return false;
                        } 
                    }); 
                popupMenu.show();
                } 
            } 
        }); 
        profile_dp.setOnClickListener(new View.OnClickListener()
        {
            @Override 
            public void onClick(View v) 
            { 
                Intent intent=new Intent(Comments.this,UsersProfileActivity.class); 
                intent.putExtra("auth_id", getIntent().getStringExtra("auth_id")); 
                startActivity(intent); 
            } 
         }); 
        name.setOnClickListener(new View.OnClickListener()
        { 
            @Override 
            public void onClick(View v) 
            { 
                Intent intent=new Intent(Comments.this,UsersProfileActivity.class); 
                intent.putExtra("auth_id", getIntent().getStringExtra("auth_id")); 
                startActivity(intent); 
            } 
        });
    }

    /**
     * Asks the server to remove this user's like. On a "200" body isliked becomes "0" and the
     * heart turns black; other bodies change nothing and show no message. The button is picked by
     * testing "type" for "i", while onCreate tests for "v", so the two agree only when the extra
     * holds one of those two values.
     */
    private void deleteLike() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, DELETE_LIKE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.equals("200"))
                {
                    isliked="0";
                    if(getIntent().getStringExtra("type").equals("i"))
                        likeButton.setImageResource(R.drawable.ic_favorite_black_24dp);
                    else
                        videolikeButton.setImageResource(R.drawable.ic_favorite_black_24dp);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                Log.d("NetworkError", error.toString());
            }
        })
        {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("auth_id", user.getUid());
                params.put("post_id",getIntent().getStringExtra("post_id"));
                return params;
            }
        };
        RequestQueue queue = VolleyQueue.get(getApplicationContext());
        queue.add(stringRequest);
    }

    /**
     * Records a like by this user. Besides the liker's uid and the post id it sends the poster's
     * uid as "user", the kind "1" (putComment sends "2"), the full thumbnail URL and the "token"
     * extra as given. A "200" body sets isliked to "1"; any other body shows a retry message.
     */
    private void insertLike(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, INSERT_LIKE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.equals("200"))
                {
                    isliked = "1";
                    if(getIntent().getStringExtra("type").equals("i"))
                        likeButton.setImageResource(R.drawable.ic_favorite_red_24dp);
                    else
                        videolikeButton.setImageResource(R.drawable.ic_favorite_red_24dp);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Network error try again", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                Log.d("NetworkError", error.toString());
            }
        })
        {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("auth_id", user.getUid());
                params.put("user",getIntent().getStringExtra("auth_id"));
                params.put("type","1");
                params.put("post_id",getIntent().getStringExtra("post_id"));
                params.put("thumbnail",Constants.STORAGE_URL + getIntent().getStringExtra("post_image"));
                params.put("token",getIntent().getStringExtra("token"));
                return params;
            }
        };
        RequestQueue queue = VolleyQueue.get(getApplicationContext());
        queue.add(stringRequest);
    }

    private void putComment() {
        // Timestamp in UTC for the copy of the new comment shown locally. Three y letters print
        // the full year, since only exactly two letters truncate it.
        final SimpleDateFormat df = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String utcTime = df.format(new Date());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, PUT_COMMENT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply must be a JSON object with profile_url, name, comments_id and
                    // auth_id; a missing key or a non-JSON body lands in the catch below.
                    JSONObject jsonObject = new JSONObject(response);
                    // An empty list may mean no adapter exists yet, when the first page hasn't
                    // answered, so one is created here. "true" fills the slot that getComments
                    // fills from curr_user.
                    if(commentModels.isEmpty()){
                        commentModels.add(new CommentModel(Comment,jsonObject.getString("profile_url"),jsonObject.getString("name"),utcTime,"true",jsonObject.getString("comments_id"),jsonObject.getString("auth_id")));
                        commentAdapter = new CommentAdapter(Comments.this,commentModels,getIntent().getStringExtra("auth_id"));
                        commentRecyclerView.setAdapter(commentAdapter);
                    }
                    else
                    {
                        // The new comment goes on top at index 0, while pages from getComments are
                        // appended below, and the list scrolls up to show it.
                        commentModels.add(0,new CommentModel(Comment,jsonObject.getString("profile_url"),jsonObject.getString("name"),utcTime,"true",jsonObject.getString("comments_id"),jsonObject.getString("auth_id")));
                        commentAdapter.notifyItemInserted(0);
                        commentRecyclerView.smoothScrollToPosition(0);
                        commentAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // On a bad reply the text is put back in the box so the user can send it
                    // again.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Comment not posted, try again", Toast.LENGTH_SHORT).show();
                    commentEdit.setText(Comment);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                Log.d("NetworkError", error.toString());
            }
        })
        {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("post_id",post_id);
                params.put("auth_id", user.getUid());
                params.put("user", getIntent().getStringExtra("auth_id"));
                params.put("type","2");
                params.put("comment",Comment);
                params.put("thumbnail",Constants.STORAGE_URL + getIntent().getStringExtra("post_image"));
                params.put("token",getIntent().getStringExtra("token"));
                return params;
            }
        };
        RequestQueue queue = VolleyQueue.get(this);
        queue.add(stringRequest);
    }

    /**
     * Fetches one page of comments at the current offset for this post and viewer. A JSON array
     * adds its rows to commentModels; offset 0 installs a new adapter over that list, later pages
     * only notify the existing one.
     */
    private void getComments(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stored before parsing: a body of "end" is not a JSON array, so it adds no rows
                // and fails in the catch, yet it is kept here and stops further paging.
                resultresponse=response;
                try {
                    JSONArray array=new JSONArray(response);
                    for(int i=0;i<array.length();i++){
                        JSONObject jsonObject = array.getJSONObject(i);
                        // Each element must carry all seven keys; a missing key ends the loop in
                        // the catch, keeping rows already added from this page but skipping the
                        // adapter update for it.
                        commentModels.add(new CommentModel(jsonObject.getString("comment"),jsonObject.getString("profile_url"),jsonObject.getString("name"),jsonObject.getString("time"),jsonObject.getString("curr_user"),jsonObject.getString("comments_id"),jsonObject.getString("auth_id")));
                    }
                    if(offset==0)
                    {
                        commentAdapter = new CommentAdapter(Comments.this,commentModels,getIntent().getStringExtra("auth_id"));
                        commentRecyclerView.setAdapter(commentAdapter);
                    }
                    else
                    {
                        commentAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Set after success and parse failure alike, so a bad page doesn't hold the flag
                // false.
                loading=true;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The page step is undone, so the next scroll asks for the same page again.
                if(offset>0) offset=offset-offsetincrement;
                // Worked case: a failed request for offset 40 leaves 20, so the next qualifying
                // scroll steps back to 40 and asks for it again.
                loading=true;
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                Log.d("NetworkError", error.toString());
            }
        })
        {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("auth_id",user.getUid());
                params.put("post_id",post_id);
                params.put("offset",String.valueOf(offset));
                return params;
            }
        };
        RequestQueue queue = VolleyQueue.get(this);
        queue.add(stringRequest);
    }

    /**
     * Counts one view of the post for this user; the reply body is ignored, and only a network
     * error is shown.
     */
    private void IncrementView() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, VIEW_INCREMENT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Comments.this, error.toString(), Toast.LENGTH_SHORT).show();
                Log.d("NetworkError", error.toString());
            }
        })
        {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("post_id",getIntent().getStringExtra("post_id"));
                params.put("auth_id",user.getUid());
                return params;
            }
        };
        RequestQueue queue = VolleyQueue.get(this);
        queue.add(stringRequest);
    }

    /**
     * Saves play-when-ready, position and window before releasing so onResume can rebuild at the
     * same point; nulling the field makes a second call do nothing and tells onResume the player
     * is gone.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            player.release();
            player = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow returns the like state and position with result code 100, as the back key
        // does; other items go straight to the superclass.
        releasePlayer();
        switch(item.getItemId())
        {
            case android.R.id.home:
                Intent l = new Intent();
                l.putExtra("isliked",isliked);
                l.putExtra("position",Integer.parseInt(position));
                setResult(100,l);
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets result 100 with the current isliked and the list position so the caller can update its
     * row; the result is set before finish so it reaches the caller.
     */
    @Override
    public void onBackPressed() {
        releasePlayer();
        Intent l = new Intent();
        l.putExtra("isliked",isliked);
        l.putExtra("position",Integer.parseInt(position));
        setResult(100,l);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause or onStop released the player: coming back builds it again where it stopped.
        if (player == null && thumbvideoView != null) {
            // Mirrors the setup in initilizeVideoPosts with the saved state. On the first onResume
            // after onCreate the player already exists, and in image mode thumbvideoView stays
            // null, so neither case builds a new one.
            player = ExoPlayerFactory.newSimpleInstance(this);
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    progressBar.setVisibility(playbackState == Player.STATE_BUFFERING ? View.VISIBLE : View.INVISIBLE);
                }
            });
            thumbvideoView.setPlayer(player);
            player.setPlayWhenReady(playWhenReady);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.seekTo(currentWindow, playbackPosition);
            player.prepare(buildMediaSource(Uri.parse(getProxy().getProxyUrl(Constants.STORAGE_URL + getIntent().getStringExtra("url")))), false, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Before API 24 an activity is soon hidden once paused, so the player goes here; from API
        // 24 multi-window can keep a paused activity on screen, so release waits for onStop.
        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer();
        }
    }

}
