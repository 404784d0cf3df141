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
    String user_auth;
    String URL = Constants.FAVOURITE;
    int offset = 0;
    int offsetincrement = 20;
    boolean loading = true;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public static FavouriteFragment newInstance(String param1, String param2) {
        FavouriteFragment fragment = new FavouriteFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.mParam1 = getArguments().getString(ARG_PARAM1);
            this.mParam2 = getArguments().getString(ARG_PARAM2);
            this.user_auth = getArguments().getString("auth_id");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite, container, false);
        this.mAuth = FirebaseAuth.getInstance();
        this.user = this.mAuth.getCurrentUser();
        this.myPostRecyclerView = (RecyclerView) view.findViewById(R.id.favourite_recyclerview);
        this.myPostRecyclerView.setItemViewCacheSize(10);
        this.layoutManager = new GridLayoutManager(getContext(), 3);
        this.myPostRecyclerView.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.item_offset));
        this.myPostRecyclerView.setLayoutManager(this.layoutManager);
        this.myPostRecyclerView.setItemViewCacheSize(20);
        this.myPostRecyclerView.setHasFixedSize(true);
        this.myPostRecyclerView.setDrawingCacheEnabled(true);
        this.myPostRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        this.myPostRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                // Load the next page once the end of the list is visible
                if (visibleItemCount + ((LinearLayoutManager) FavouriteFragment.this.layoutManager).findFirstVisibleItemPosition() >= FavouriteFragment.this.layoutManager.getItemCount() && FavouriteFragment.this.loading && !FavouriteFragment.this.resultresponse.equals("end") && FavouriteFragment.this.myPostsModels.size() >= FavouriteFragment.this.offsetincrement) {
                    FavouriteFragment.this.loading = false;
                    FavouriteFragment.this.offset = FavouriteFragment.this.offset + FavouriteFragment.this.offsetincrement;
                    FavouriteFragment.this.getFavPost();
                }
            }
        });
        this.myPostsModels = new ArrayList<>();
        getFavPost();
        return view;
    }

    private void getFavPost() {
        VolleyQueue.get(getContext()).add(new StringRequest(1, this.URL, new Response.Listener<String>() {
            @Override // com.android.volley.Response.Listener
            public void onResponse(String response) {
                FavouriteFragment.this.resultresponse = response;
                // The page has answered: scrolling may ask for the next one.
                FavouriteFragment.this.loading = true;
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ArrayList arrayList = FavouriteFragment.this.myPostsModels;
                        String thumbnail = jsonObject.getString("thumbnail");
                        String type = jsonObject.getString("type");
                        String authId = jsonObject.getString("auth_id");
                        String postId = jsonObject.getString("post_id");
                        String views = jsonObject.getString("views");
                        String caption = jsonObject.getString("caption");
                        arrayList.add(new MyPostsModel(thumbnail, type, authId, postId, views, caption, jsonObject.getString("time"), jsonObject.getString("share"), jsonObject.getString("url"), jsonObject.getString("Comments"), jsonObject.getString("Likes"), jsonObject.getString("profile_url"), jsonObject.getString("name"), jsonObject.getString("post_liked"), jsonObject.getString("self"), jsonObject.getString("token")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (FavouriteFragment.this.offset == 0) {
                    FavouriteFragment favouriteFragment = FavouriteFragment.this;
                    favouriteFragment.postAdapter = new MyPostsAdapter(favouriteFragment.getActivity(), FavouriteFragment.this.myPostsModels);
                    FavouriteFragment.this.myPostRecyclerView.setAdapter(FavouriteFragment.this.postAdapter);
                    return;
                }
                FavouriteFragment.this.postAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override // com.android.volley.Response.ErrorListener
            public void onErrorResponse(VolleyError error) {
                // The page step is undone, so the next scroll asks for the same page again.
                if (FavouriteFragment.this.offset > 0) {
                    FavouriteFragment.this.offset -= FavouriteFragment.this.offsetincrement;
                }
                FavouriteFragment.this.loading = true;
                Log.d("NetworkError", error.toString());
            }
        }) {
            @Override // com.android.volley.Request
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if (FavouriteFragment.this.user_auth != null) {
                    params.put("auth_id", FavouriteFragment.this.user_auth);
                    params.put("offset", String.valueOf(FavouriteFragment.this.offset));
                    params.put("current_user", FavouriteFragment.this.user.getUid());
                } else {
                    params.put("auth_id", FavouriteFragment.this.user.getUid());
                    params.put("offset", String.valueOf(FavouriteFragment.this.offset));
                    params.put("current_user", FavouriteFragment.this.user.getUid());
                }
                return params;
            }
        });
    }

    public void onButtonPressed(Uri uri) {
        OnFragmentInteractionListener onFragmentInteractionListener = this.mListener;
        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.onFragmentInteraction(uri);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            this.mListener = (OnFragmentInteractionListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override // androidx.fragment.app.Fragment
    public void onDetach() {
        super.onDetach();
        this.mListener = null;
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 500) {
            if (resultCode == 300) {
                int pos = data.getIntExtra("position", 10000);
                this.myPostsModels.remove(pos);
                this.postAdapter.notifyItemRemoved(pos);
                this.postAdapter.notifyDataSetChanged();
            }
            if (resultCode == 100) {
                // Without an author id the fragment shows the signed-in user's favourites.
                if (this.user_auth == null || this.user_auth.equals(this.user.getUid())) {
                    String isliked = data.getStringExtra("isliked");
                    if (isliked.equals("0")) {
                        int pos2 = data.getIntExtra("position", 10000);
                        this.myPostsModels.remove(pos2);
                        this.postAdapter.notifyItemRemoved(pos2);
                        this.postAdapter.notifyDataSetChanged();
                    }
                } else {
                    this.myPostsModels.get(data.getIntExtra("position", 100000)).setPost_liked(data.getStringExtra("isliked"));
                    this.postAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
