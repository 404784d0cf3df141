/*
 * Fetches the signed-in user's notifications once when the view is created and shows them in
 * StatusAdapter. A single POST carries the user's auth_id. The reply is parsed into
 * NotificationModel objects collected in a field list, and a new adapter is attached when the
 * reply arrives. The progress bar is hidden whether the request succeeds or fails.
 */
package com.telrebex.loveeze.NavigationFragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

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
import com.telrebex.loveeze.Adapters.StatusAdapter;
import com.telrebex.loveeze.Models.NotificationModel;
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
 * The signed-in user's notifications (likes, comments, follows), newest first, in StatusAdapter.
 */
public class NotificationsFragment extends Fragment {
    FirebaseUser user;
    RecyclerView notificationRecyclerView;
    ProgressBar progressBar;
    /**
     * Created once per fragment instance; each response appends to it instead of replacing it.
     */
    ArrayList<NotificationModel> notificationModels = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        user = FirebaseAuth.getInstance().getCurrentUser();
        progressBar = view.findViewById(R.id.notifications_progress);
        notificationRecyclerView = view.findViewById(R.id.notification_recyclerview);
        notificationRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Called after the progress bar and RecyclerView are bound, because both callbacks use
        // those views.
        getNotifications();
        return view;
    }

    private void getNotifications() {
        // Sends a POST to Constants.NOTIFICATION with the form fields from getParams; the reply
        // must be a JSON array.
        VolleyQueue.get(getContext()).add(new StringRequest(Request.Method.POST, Constants.NOTIFICATION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden first, so the spinner goes away even if parsing later fails.
                progressBar.setVisibility(View.GONE);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Every one of the nineteen keys must be present in each object, or
                        // getString throws and the loop stops with the earlier rows kept. Values
                        // are passed in the constructor's order; note that "profile_url" becomes
                        // user_dp and "post_userdp" becomes post_userDp.
                        notificationModels.add(new NotificationModel(
                                jsonObject.getString("notification_type"),
                                jsonObject.getString("name"),
                                jsonObject.getString("profile_url"),
                                jsonObject.getString("user_auth_id"),
                                jsonObject.getString("notification_time"),
                                jsonObject.getString("post_id"),
                                jsonObject.getString("auth_id"),
                                jsonObject.getString("post_username"),
                                jsonObject.getString("post_userdp"),
                                jsonObject.getString("caption"),
                                jsonObject.getString("Likes"),
                                jsonObject.getString("Comments"),
                                jsonObject.getString("post_liked"),
                                jsonObject.getString("thumbnail"),
                                jsonObject.getString("time"),
                                jsonObject.getString("type"),
                                jsonObject.getString("views"),
                                jsonObject.getString("url"),
                                jsonObject.getString("token")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Attached even after a parse error, so a partly parsed reply shows the rows read
                // before the failure, and an unparsable one shows an empty list.
                notificationRecyclerView.setAdapter(new StatusAdapter(getActivity(), notificationModels));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error no adapter is set, so the list stays blank and the failure is only
                // logged.
                progressBar.setVisibility(View.GONE);
                Log.d("NetworkError", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The backend selects notifications by this uid, read from the user captured in
                // onCreateView.
                params.put("auth_id", user.getUid());
                return params;
            }
        });
    }
}
