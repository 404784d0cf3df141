/*
 * Shows one user's profile, chosen by the auth_id extra. onCreate puts a FavouriteFragment with
 * the same auth_id into the fragment container, then getProfile posts auth_id and the signed-in
 * uid to USERPROFILE. The JSON answer fills the name, the user id and the round picture. Activity
 * results are passed on to the fragment in the container, and onFragmentInteraction, required by
 * the fragment's listener interface, does nothing.
 */
package com.telrebex.loveeze;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.squareup.picasso.Picasso;
import com.telrebex.loveeze.Utility.Constants;
import com.telrebex.loveeze.Utility.VolleyQueue;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's profile (extra "auth_id"): name, id and picture, and the posts the user liked in
 * FavouriteFragment, which gets the results of the Comments screens it opens (request 500).
 */
public class UsersProfileActivity extends AppCompatActivity implements FavouriteFragment.OnFragmentInteractionListener {
    FirebaseUser user;
    String auth_id;
    TextView name, userid;
    CircleImageView profiledp;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_profile);
        toolbar = findViewById(R.id.profile_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        user = FirebaseAuth.getInstance().getCurrentUser();
        // Can be another user's id or the signed-in user's own. It is passed both to the fragment
        // and to the profile request.
        auth_id = getIntent().getStringExtra("auth_id");
        name = findViewById(R.id.profile_name);
        userid = findViewById(R.id.profile_userid);
        profiledp = findViewById(R.id.profile_dp);

        FavouriteFragment favouriteFragment = new FavouriteFragment();
        Bundle args = new Bundle();
        args.putString("auth_id", auth_id);
        favouriteFragment.setArguments(args);
        // replace removes any fragment already in the container, such as one restored after
        // recreation, so one favourites list is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.profile_fragment_container, favouriteFragment).commit();
        getProfile();
    }

    private void getProfile() {
        VolleyQueue.get(this).add(new StringRequest(Request.Method.POST, Constants.USERPROFILE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    name.setText(jsonObject.getString("name"));
                    userid.setText(jsonObject.getString("userid"));
                    // profile_url is a path relative to STORAGE_URL; blankprofile shows while the
                    // picture loads.
                    Picasso.get().load(Constants.STORAGE_URL + jsonObject.getString("profile_url")).placeholder(R.drawable.blankprofile).into(profiledp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("NetworkError", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("auth_id", auth_id);
                // getUid requires a signed-in user; the viewer's uid is sent with the profile's
                // id.
                params.put("current_user", user.getUid());
                return params;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The lookup is by container id, so the result goes to whichever fragment is there now;
        // with no fragment it is dropped.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.profile_fragment_container);
        if (fragment != null) {
            // Forwarded for every request code and result code.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
