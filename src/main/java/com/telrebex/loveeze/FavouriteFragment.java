/*
 * Shows a three-column grid of favourite posts, loaded page by page from the favourites endpoint.
 * offset, loading and resultresponse are shared between the scroll listener and the request
 * callbacks: a scroll near the end advances offset by 20 and fetches, a response appends to
 * myPostsModels and re-enables loading, and an error undoes the step. The first page creates the
 * adapter; later pages only notify it. Results from a screen opened with request code 500 remove
 * or update entries in place.
 */
package com.telrebex.loveeze;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.telrebex.loveeze.Adapters.MyPostsAdapter;
import com.telrebex.loveeze.Models.MyPostsModel;
import com.telrebex.loveeze.Utility.Constants;
import com.telrebex.loveeze.Utility.VolleyQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RecyclerView.LayoutManager layoutManager;
    FirebaseAuth mAuth;
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    private RecyclerView myPostRecyclerView;
    private ArrayList<MyPostsModel> myPostsModels;
    private RecyclerView.Adapter postAdapter;
    String resultresponse;
    FirebaseUser user;
    /**
     * When set from the "auth_id" argument, that user's favourites are shown; when null, the
     * signed-in user's.
     */
    String user_auth;
    String URL = Constants.FAVOURITE;
    /**
     * offset is the start of the page to fetch, moving in steps of offsetincrement; loading is
     * true while another page may be requested.
     */
    int offset = 0;
    int offsetincrement = 20;
    boolean loading = true;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Stores only param1 and param2; the "auth_id" read in onCreate has to be put into the
     * arguments by the caller separately.
     */
    public static FavouriteFragment newInstance(String param1, String param2) {
        FavouriteFragment fragment = new FavouriteFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            user_auth = getArguments().getString("auth_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite, container, false);
        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();
        myPostRecyclerView = view.findViewById(R.id.favourite_recyclerview);
        myPostRecyclerView.setItemViewCacheSize(10);
        // GridLayoutManager extends LinearLayoutManager, which is what lets the scroll listener
        // cast it to find the first visible item.
        layoutManager = new GridLayoutManager(getContext(), 3);
        myPostRecyclerView.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.item_offset));
        myPostRecyclerView.setLayoutManager(layoutManager);
        // This value of 20 replaces the 10 set a few lines above.
        myPostRecyclerView.setItemViewCacheSize(20);
        myPostRecyclerView.setHasFixedSize(true);
        myPostRecyclerView.setDrawingCacheEnabled(true);
        myPostRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        myPostRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                // Load the next page once the end of the list is visible
                if (visibleItemCount + ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() >= layoutManager.getItemCount() && loading && !resultresponse.equals("end") && myPostsModels.size() >= offsetincrement) {
                    // Cleared before the request so further scroll events start no other fetch
                    // until a callback sets it back.
                    loading = false;
                    offset = offset + offsetincrement;
                    getFavPost();
                }
            }
        });
        // The list must exist before the first request, which appends to it, and before the scroll
        // check reads its size.
        myPostsModels = new ArrayList<>();
        getFavPost();
        return view;
    }

    private void getFavPost() {
        VolleyQueue.get(getContext()).add(new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Kept so the scroll listener stops paging once the server answers with "end".
                resultresponse = response;
                // The page has answered: scrolling may ask for the next one.
                loading = true;
                try {
                    // A response that is not a JSON array, such as "end", throws here; the
                    // exception is printed and nothing is added, but the adapter steps below still
                    // run.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Every listed key must be present, or the JSONException ends the loop and
                        // only the items parsed before it are kept.
                        myPostsModels.add(new MyPostsModel(jsonObject.getString("thumbnail"), jsonObject.getString("type"), jsonObject.getString("auth_id"), jsonObject.getString("post_id"), jsonObject.getString("views"), jsonObject.getString("caption"), jsonObject.getString("time"), jsonObject.getString("share"), jsonObject.getString("url"), jsonObject.getString("Comments"), jsonObject.getString("Likes"), jsonObject.getString("profile_url"), jsonObject.getString("name"), jsonObject.getString("post_liked"), jsonObject.getString("self"), jsonObject.getString("token")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the first page creates and attaches the adapter; later pages are appended
                // to the same list the adapter holds, so a change notice is enough.
                if (offset == 0) {
                    postAdapter = new MyPostsAdapter(getActivity(), myPostsModels);
                    myPostRecyclerView.setAdapter(postAdapter);
                    return;
                }
                postAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The page step is undone, so the next scroll asks for the same page again.
                if (offset > 0) {
                    offset -= offsetincrement;
                }
                loading = true;
                Log.d("NetworkError", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // auth_id chooses whose favourites are fetched, while current_user always carries
                // the signed-in user's id.
                if (user_auth != null) {
                    params.put("auth_id", user_auth);
                    params.put("offset", String.valueOf(offset));
                    params.put("current_user", user.getUid());
                } else {
                    params.put("auth_id", user.getUid());
                    params.put("offset", String.valueOf(offset));
                    params.put("current_user", user.getUid());
                }
                return params;
            }
        });
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface; otherwise attaching throws a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 500 is handled; the "position" extra names the grid entry the result
        // refers to.
        if (requestCode == 500) {
            // Result code 300 removes the entry at the returned position from the list and the
            // grid.
            if (resultCode == 300) {
                int pos = data.getIntExtra("position", 10000);
                myPostsModels.remove(pos);
                postAdapter.notifyItemRemoved(pos);
                postAdapter.notifyDataSetChanged();
            }
            if (resultCode == 100) {
                // Without an author id the fragment shows the signed-in user's favourites.
                if (user_auth == null || user_auth.equals(user.getUid())) {
                    String isliked = data.getStringExtra("isliked");
                    // For the signed-in user's own favourites, an isliked value of "0" removes the
                    // post from the grid.
                    if (isliked.equals("0")) {
                        int pos = data.getIntExtra("position", 10000);
                        myPostsModels.remove(pos);
                        postAdapter.notifyItemRemoved(pos);
                        postAdapter.notifyDataSetChanged();
                    }
                } else {
                    // For another user's favourites the post stays, and only its liked flag is
                    // updated from the returned value.
                    myPostsModels.get(data.getIntExtra("position", 100000)).setPost_liked(data.getStringExtra("isliked"));
                    postAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
