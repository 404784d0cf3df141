/*
 * Sends a user search for the typed text and shows the matches in UserSearchAdapter. Both the
 * search button and the keyboard's editor action call search with the trimmed text. Empty text
 * returns before any request is made. Each reply builds a fresh result list and a new adapter,
 * replacing the previous results.
 */
package com.telrebex.loveeze.NavigationFragments;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.telrebex.loveeze.Adapters.UserSearchAdapter;
import com.telrebex.loveeze.Models.UsersSearchResultModel;
import com.telrebex.loveeze.R;
import com.telrebex.loveeze.Utility.Constants;
import com.telrebex.loveeze.Utility.VolleyQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Searches users by the typed text (button or the keyboard's search key); empty text sends nothing.
 */
public class SearchFragment extends Fragment {
    FirebaseUser user;
    EditText searchEdit;
    RecyclerView searchRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        user = FirebaseAuth.getInstance().getCurrentUser();
        searchEdit = view.findViewById(R.id.search_edittext);
        searchRecyclerView = view.findViewById(R.id.search_recyclerview);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ImageButton searchButton = view.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces becomes empty and sends nothing.
                search(searchEdit.getText().toString().trim());
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action calls search, not only the search key.
                search(searchEdit.getText().toString().trim());
                // Returning true marks the action as handled, so the keyboard's default handling
                // for it is skipped.
                return true;
            }
        });
        return view;
    }

    /**
     * text is final so the anonymous request class below can read it in getParams.
     */
    private void search(final String text) {
        if (text.isEmpty()) {
            return;
        }
        VolleyQueue.get(getContext()).add(new StringRequest(Request.Method.POST, Constants.USERSEARCH, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A new list per reply, so results never pile up across searches. If two searches
                // are in flight at once, whichever reply arrives last is the one shown.
                ArrayList<UsersSearchResultModel> results = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each object needs name, userid, auth_id and profile_url; a missing key
                        // ends the loop, keeping the rows already read.
                        results.add(new UsersSearchResultModel(jsonObject.getString("name"), jsonObject.getString("userid"),
                                jsonObject.getString("auth_id"), jsonObject.getString("profile_url")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Replaces any previous adapter, even when parsing failed, so a bad reply clears
                // the old results.
                searchRecyclerView.setAdapter(new UserSearchAdapter(getContext(), results));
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
                // Sent as form fields: the trimmed query under "search" and the searching user's
                // uid under "auth_id".
                params.put("search", text);
                params.put("auth_id", user.getUid());
                return params;
            }
        });
    }
}
