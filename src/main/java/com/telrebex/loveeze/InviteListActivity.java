/*
 * Loads the list of users who joined with the signed-in user's invite and shows it with
 * FollowingUsersAdapter. onCreate builds the toolbar and list, then getInvitedUsers sends one POST
 * through the shared Volley queue. The JSON array in the reply is turned into
 * UsersSearchResultModel rows, and the adapter is attached only when a reply arrives. The up arrow
 * closes the screen.
 */
package com.telrebex.loveeze;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.telrebex.loveeze.Adapters.FollowingUsersAdapter;
import com.telrebex.loveeze.Models.UsersSearchResultModel;
import com.telrebex.loveeze.Utility.Constants;
import com.telrebex.loveeze.Utility.VolleyQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The users who joined with the signed-in user's invite; a tap opens their profile.
 */
public class InviteListActivity extends AppCompatActivity {
    /**
     * Read once in onCreate; getParams uses its uid when Volley builds the request body.
     */
    FirebaseUser user;
    RecyclerView inviteRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_list);
        Toolbar toolbar = findViewById(R.id.invite_list_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        user = FirebaseAuth.getInstance().getCurrentUser();
        inviteRecyclerView = findViewById(R.id.invite_recyclerview);
        inviteRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Runs last, after the layout manager is set, because the response callback only attaches
        // an adapter to the existing RecyclerView.
        getInvitedUsers();
    }

    private void getInvitedUsers() {
        // The POST to Constants.REFERUSER carries the form fields from getParams below, and its
        // reply is expected to be a JSON array of user objects.
        VolleyQueue.get(this).add(new StringRequest(Request.Method.POST, Constants.REFERUSER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<UsersSearchResultModel> users = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Each object must have name, userid, auth_id and profile_url. A missing key
                    // throws JSONException, which ends the loop but keeps the rows already added;
                    // for example, if the third of five objects lacks "userid", two rows are
                    // shown.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        users.add(new UsersSearchResultModel(jsonObject.getString("name"), jsonObject.getString("userid"),
                                jsonObject.getString("auth_id"), jsonObject.getString("profile_url")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error, so the list shows whatever was parsed, possibly
                // nothing.
                inviteRecyclerView.setAdapter(new FollowingUsersAdapter(InviteListActivity.this, users));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error nothing is attached and the list stays blank; the
                // error is only logged.
                Log.d("NetworkError", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The backend picks the invited users by this single auth_id field.
                params.put("auth_id", user.getUid());
                return params;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home because setDisplayHomeAsUpEnabled
        // was turned on in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
