/*
 * Lets the user preview a picked image or video, add a caption and, for a video, pick a cover
 * image, then publish the post. The upload button calls uploadFile, which stores the file in
 * Firebase Storage, then for a video stores the cover. uploadPost is called after those uploads
 * succeed and sends the storage paths, caption and type to UPLOADPOST through the shared Volley
 * queue. onActivityResult sets coverPath, which a video needs before it can be uploaded.
 * failureListener and the Volley error listener both hide the progress bar and show the error; an
 * answer of "200" closes the screen.
 */
package com.telrebex.loveeze;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.telrebex.loveeze.Utility.Constants;
import com.telrebex.loveeze.Utility.VolleyQueue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads one post. Extras: "thumbnail" is the local file path, "post_type" is "image" or
 * "Video" ("size" also comes with a video but is not used here). The file (and for a video the
 * chosen cover image) is put into storage under posts/<uid>/, then the storage paths are sent to
 * UPLOADPOST as url and thumbnail.
 */
public class Uploadpost extends AppCompatActivity {
    /** Request code for ImagePickerActivity; it answers with result code 100 and the path in "url". */
    static final int PICK_COVER = 101;

    Toolbar toolbar;
    ImageView preview, cover;
    EditText captionEdit;
    Button coverButton, uploadButton;
    ProgressBar progressBar;
    FirebaseAuth auth;
    FirebaseUser user;
    StorageReference mFirebaseStorage;

    String path;
    String post_type;
    boolean isVideo;
    /** Local path of the chosen cover image; null until one is picked. */
    String coverPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadpost);
        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();
        // Root reference of the storage bucket; uploadFile adds the object paths with child().
        mFirebaseStorage = FirebaseStorage.getInstance("gs://YOUR_STORAGE_BUCKET").getReference();

        toolbar = findViewById(R.id.upload_toolbar);
        setSupportActionBar(toolbar);

        path = getIntent().getStringExtra("thumbnail");
        post_type = getIntent().getStringExtra("post_type");
        // The match is exact and case-sensitive, so a post_type of "video" or null is treated as
        // an image.
        isVideo = "Video".equals(post_type);

        preview = findViewById(R.id.upload_preview);
        cover = findViewById(R.id.upload_cover);
        captionEdit = findViewById(R.id.upload_caption);
        coverButton = findViewById(R.id.upload_cover_button);
        uploadButton = findViewById(R.id.upload_button);
        progressBar = findViewById(R.id.upload_progress);
        progressBar.setVisibility(View.GONE);

        // A video preview is loaded by Glide from the path string, and an image by Picasso from a
        // File. The cover controls are hidden for an image because an image serves as its own
        // thumbnail.
        if (isVideo) {
            Glide.with(this).load(path).into(preview);
            coverButton.setVisibility(View.VISIBLE);
        } else {
            Picasso.get().load(new File(path)).into(preview);
            coverButton.setVisibility(View.GONE);
            cover.setVisibility(View.GONE);
        }

        coverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Uploadpost.this, ImagePickerActivity.class);
                // The picked path comes back through onActivityResult under PICK_COVER.
                startActivityForResult(intent, PICK_COVER);
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uploadFile builds the video's thumbnail path from coverPath and uploads that
                // file, so a video must not reach it while coverPath is null.
                if (isVideo && coverPath == null) {
                    Toast.makeText(Uploadpost.this, "Choose a cover image first", Toast.LENGTH_SHORT).show();
                } else {
                    uploadFile();
                }
            }
        });
    }

    /**
     * Puts the post's file into storage; a video's cover follows, then the post is sent. An image
     * uses its own path as thumbnail.
     */
    private void uploadFile() {
        // The bar stays visible until uploadPost gets an answer or a storage upload fails.
        progressBar.setVisibility(View.VISIBLE);
        // One timestamp names both objects, so the cover sits next to its video. With uid u1, time
        // 5000, video clip.mp4 and cover c.png, the paths are posts/u1/5000.mp4 and
        // posts/u1/5000_cover.png.
        long time = System.currentTimeMillis();
        final String url = "posts/" + user.getUid() + "/" + time + extension(path);
        final String thumbnail = isVideo
                ? "posts/" + user.getUid() + "/" + time + "_cover" + extension(coverPath)
                : url;

        // The cover upload starts inside the first success callback, so the post is sent after
        // both files are stored. A failure at either step goes to failureListener, and nothing is
        // posted.
        mFirebaseStorage.child(url).putFile(Uri.fromFile(new File(path))).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                if (isVideo) {
                    mFirebaseStorage.child(thumbnail).putFile(Uri.fromFile(new File(coverPath))).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            uploadPost(url, thumbnail);
                        }
                    }).addOnFailureListener(failureListener);
                } else {
                    uploadPost(url, thumbnail);
                }
            }
        }).addOnFailureListener(failureListener);
    }

    /**
     * Shared by both storage uploads. It hides the progress bar while the upload button stays
     * usable, so the user can tap it again.
     */
    private final OnFailureListener failureListener = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("UploadError", e.toString());
        }
    };

    /** The file's extension with its dot (".jpg"), or "" when the file name has none. */
    private String extension(String filePath) {
        // getName drops the folders first, so a dot in a directory does not count: /a.b/clip gives
        // "" and /x/clip.mp4 gives ".mp4".
        String name = new File(filePath).getName();
        int dot = name.lastIndexOf('.');
        // lastIndexOf takes the final dot, so a.tar.gz gives ".gz", and a name like .hidden gives
        // the whole name.
        return dot >= 0 ? name.substring(dot) : "";
    }

    private void uploadPost(final String url, final String thumbnail) {
        // The caption is read when the post is sent, after the uploads, so text typed while the
        // files upload is included.
        final String caption = captionEdit.getText().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UPLOADPOST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                // An exact body of "200" is the sole success case. Any other body keeps the screen
                // open with its inputs, and the upload can be tried again.
                if (response.equals("200")) {
                    Toast.makeText(Uploadpost.this, "Uploaded", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(Uploadpost.this, "Upload failed", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                Log.d("NetworkError", error.toString());
            }
        })
        {
            // Volley calls this when it builds the request body, so the values are those captured
            // above.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("auth_id", user.getUid());
                // The post type is sent as a single letter: "v" for a video and "i" for an image.
                params.put("type", isVideo ? "v" : "i");
                // An empty caption is sent as the text "null".
                params.put("caption", caption.equals("") ? "null" : caption);
                params.put("url", url);
                params.put("thumbnail", thumbnail);
                return params;
            }
        };
        // Taken from the application context, so a finished activity is not held by the queue.
        RequestQueue queue = VolleyQueue.get(getApplicationContext());
        queue.add(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ImagePickerActivity answers with result code 100 and the chosen path under "url".
        if (requestCode == PICK_COVER && resultCode == 100) {
            coverPath = data.getStringExtra("url");
            // The cover view is shown here once a cover exists; for images it stays hidden from
            // onCreate.
            cover.setVisibility(View.VISIBLE);
            Picasso.get().load(new File(coverPath)).into(cover);
        }
    }
}
