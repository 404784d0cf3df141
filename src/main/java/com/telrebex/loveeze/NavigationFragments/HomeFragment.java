/*
 * Shows a paged feed of posts in a RecyclerView; the posts are fetched by POST with Volley and
 * parsed into FeedPostsModel objects, which FeedAdapter renders along with Facebook native ads.
 * The chip group picks the source: Following and Recommended go through getFeedPosts, which also
 * reads the coin balance, and any other chip goes through getInterestPosts with that chip's text.
 * Both loaders share offset, loading, URL and feedPostsModels. The scroll listener moves offset
 * forward by ten and calls the loader that matches selectedOptions. Each answer either binds a new
 * adapter (offset 0) or appends to the list and refreshes it, and onActivityResult writes a
 * returned like state back into the list.
 */
package com.telrebex.loveeze.NavigationFragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.telrebex.loveeze.Adapters.FeedAdapter;
import com.telrebex.loveeze.EarningActivity;
import com.telrebex.loveeze.Models.FeedPostsModel;
import com.telrebex.loveeze.R;
import com.telrebex.loveeze.Utility.Constants;
import com.telrebex.loveeze.Utility.VolleyQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    /**
     * Bundle keys that newInstance uses to store the two arguments and onCreate uses to read them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    FirebaseAuth mAuth;
    FirebaseUser user;


    ChipGroup feed_chipgroup;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private RecyclerView feedRecyclerView;

    /**
     * Passed to each new FeedAdapter; later pages are added to this list and followed by
     * notifyDataSetChanged instead of a new adapter.
     */
    private ArrayList<FeedPostsModel> feedPostsModels;
    private RecyclerView.Adapter feedpostAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Raw body of the last successful answer; onScrolled stops paging once it equals "end".
     */
    String resultresponse;
    ProgressBar progressBar;
    /**
     * Endpoint that both loaders post to; it starts at the recommend endpoint, and the chip
     * listener reassigns it for each category.
     */
    String URL =Constants.RECOMMEND;
    TextView earningtextview;
    /**
     * False while a page request is in flight so onScrolled cannot start a second one; the
     * listeners set it back to true when the answer or the error arrives.
     */
    private boolean loading = true;
    private Toolbar toolbar;
    /**
     * offset is sent as a request parameter and grows by offsetincrement (10) for each page, so
     * the second page is asked for with offset 10; a chip change sets it back to 0.
     */
    int offset = 0;
    int offsetincrement = 10;

    CollapsingToolbarLayout collapsingToolbarLayout;

    /**
     * selectedOptions is the category (Following, Recommended or Interest) that decides which
     * loader paging calls; selectedChip keeps the raw chip text, which is passed on as the
     * interest name.
     */
    String selectedOptions="Following";
    String selectedChip="Following";
    private NativeAdsManager mNativeAdsManager; //native ads shown in the feed
    /**
     * Coin balance string from the last feed answer, shown in earningtextview.
     */
    String cash;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both arguments in the fragment's Bundle so they are restored with the fragment;
     * onCreate reads them back.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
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
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The user must be signed in, because both loaders call user.getUid() when they build
        // their parameters.
        mAuth=FirebaseAuth.getInstance();
        user=mAuth.getCurrentUser();


        // Asks for one native ad; when it arrives, the listener refreshes the adapter, if one
        // exists yet, so the feed can show it. Ad errors are ignored.
        mNativeAdsManager = new NativeAdsManager(getActivity(), "YOUR_NATIVE_PLACEMENT_ID", 1);
        mNativeAdsManager.loadAds();
        mNativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                if (feedpostAdapter != null) {
                    feedpostAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAdError(AdError adError) {

            }
        });


        // The spinner shows and the list stays hidden until the first answer comes back; the
        // response listeners show the list, while the error listeners only hide the spinner.
        progressBar=view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        feedRecyclerView=view.findViewById(R.id.feed_recyclerview);
        feedRecyclerView.setVisibility(View.INVISIBLE);
        earningtextview=view.findViewById(R.id.earning_textview);
        feed_chipgroup=view.findViewById(R.id.feed_chipgroup);

        collapsingToolbarLayout=view.findViewById(R.id.collapsingtoolbarly);
        collapsingToolbarLayout.setTitleEnabled(false);
        // Installing the toolbar casts getActivity(), so the host must be an AppCompatActivity.
        toolbar=view.findViewById(R.id.toolbar3);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        layoutManager=new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false);



        feedRecyclerView.setLayoutManager(layoutManager);
        // Keeps up to 20 off-screen item views cached; turning off change animations stops
        // refreshed items from cross-fading.
        feedRecyclerView.setItemViewCacheSize(20);
        feedRecyclerView.setDrawingCacheEnabled(true);
        feedRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        SimpleItemAnimator simpleItemAnimator=(SimpleItemAnimator)feedRecyclerView.getItemAnimator();
        simpleItemAnimator.setSupportsChangeAnimations(false);

        feedRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Paging starts when the visible children plus the first visible position reach
                // the item count. Example: with 10 items, first visible position 7 and 3 children
                // on screen, 10 >= 10, so offset goes from 0 to 10 and the next page is requested.
                // A list of fewer than 10 posts never pages, and both a pending request (loading
                // false) and an "end" answer block paging.
                int visibleitemcount=recyclerView.getChildCount();
                int totalitemcount = layoutManager.getItemCount();
                int firstVisibleItemPosition=((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();

                if(loading && (visibleitemcount + firstVisibleItemPosition) >= totalitemcount && !resultresponse.equals("end") && feedPostsModels.size() >= offsetincrement)
                {

                    loading = false;

                    offset=offset+offsetincrement;

                    // Recommended and Following share getFeedPosts because URL already holds their
                    // endpoint; any other category sends the chip text to getInterestPosts.
                    if (selectedOptions.equals("Recommended") || selectedOptions.equals("Following")) {
                        getFeedPosts();
                    }
                    else{
                        getInterestPosts(selectedChip);
                    }

                }
            }
        });

        // Opens EarningActivity from the balance text.
        earningtextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(), EarningActivity.class);
                getContext().startActivity(intent);
            }
        });

        feed_chipgroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, int i) {
                // findViewById returns null for View.NO_ID, which is the id passed when the
                // checked chip is cleared, so nothing reloads in that case.
                Chip chip = chipGroup.findViewById(i);
                 if (chip != null) {
                     // The previous feed's answers still in flight would land in the new list.
                     VolleyQueue.get(getContext()).cancelAll(HomeFragment.this);
                     selectedChip=chip.getText().toString();
                     // Every branch resets the list and sets offset to 0 and hides the list behind
                     // the spinner, so the answer takes the offset-0 path and binds a fresh
                     // adapter. Any chip text other than Following or Recommended is taken as an
                     // interest name.
                     switch (chip.getText().toString()) {
                         case "Following":

                             selectedOptions="Following";
                             feedPostsModels = new ArrayList<>();
                             URL=Constants.FEED;
                             offset=0;
                             feedRecyclerView.setVisibility(View.INVISIBLE);
                             progressBar.setVisibility(View.VISIBLE);
                             getFeedPosts();

                             break;

                         case "Recommended":

                             selectedOptions="Recommended";
                             feedPostsModels = new ArrayList<>();
                             URL=Constants.RECOMMEND;
                             offset=0;
                             feedRecyclerView.setVisibility(View.INVISIBLE);
                             progressBar.setVisibility(View.VISIBLE);
                             getFeedPosts();
                             break;


                         default:
                             selectedOptions="Interest";
                             feedPostsModels = new ArrayList<>();
                             URL=Constants.INTEREST;
                             offset=0;
                             feedRecyclerView.setVisibility(View.INVISIBLE);
                             progressBar.setVisibility(View.VISIBLE);
                             getInterestPosts(chip.getText().toString());
                             break;
                     }
                 }


            }
        });

        // The first load uses getFeedPosts with the starting URL.
        feedPostsModels=new ArrayList<>();
        getFeedPosts();
        return view;
    }


    /**
     * Interest answers are a bare JSON array of posts, without the coin balance that the feed
     * answer carries.
     */
    private void getInterestPosts(final String interest) {

        // Set here as well as in onScrolled, so the first page after a chip change also blocks
        // paging until it returns.
        loading = false;

        StringRequest stringRequest=new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        resultresponse=response;
                        progressBar.setVisibility(View.GONE);
                        feedRecyclerView.setVisibility(View.VISIBLE);

                        try {
                            // A missing key throws JSONException, which ends the loop: posts
                            // parsed before it stay in the list and later ones are dropped. A body
                            // that is not an array, such as "end", reaches the same catch and adds
                            // nothing.
                            JSONArray jsonArray = new JSONArray(response);
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                FeedPostsModel feedPostsModel = new FeedPostsModel(
                                        jsonObject.getString("auth_id"),
                                        jsonObject.getString("post_id"),
                                        jsonObject.getString("views"),
                                        jsonObject.getString("type"),
                                        jsonObject.getString("caption"),
                                        jsonObject.getString("time"),
                                        jsonObject.getString("share"),
                                        jsonObject.getString("url"),
                                        jsonObject.getString("thumbnail"),
                                        jsonObject.getString("Comments"),
                                        jsonObject.getString("Likes"),
                                        jsonObject.getString("profile_url"),
                                        jsonObject.getString("name"),
                                        jsonObject.getString("post_liked"),
                                        jsonObject.getString("following_feed"),
                                        jsonObject.getString("following"),
                                        false,
                                        jsonObject.getString("token")
                                );
                                feedPostsModels.add(feedPostsModel);
                            }

                            // offset 0 means the first page of a category, so a new adapter is
                            // bound; later pages are appended to the list and the current adapter
                            // is refreshed.
                            if(offset==0){
                                feedpostAdapter=new FeedAdapter(getActivity(),feedPostsModels,mNativeAdsManager);
                                feedRecyclerView.setAdapter(feedpostAdapter);

                            }
                            else{
                                feedpostAdapter.notifyDataSetChanged();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reset whether parsing worked or not, so one malformed page does not stop
                        // paging for good.
                        loading = true;



                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        // The page step is undone, so the next scroll asks for the same page again.
                        if(offset>0) offset=offset-offsetincrement;
                        loading = true;
                        // isAdded guards the Toast, since getContext returns null once the
                        // fragment has been detached.
                        if(isAdded()){
                            Toast.makeText(getContext(), "Ne", Toast.LENGTH_SHORT).show();
                            Log.d("NetworkError", error.toString());
                        }

                    }
                })
        {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it writes the request body, so offset is read at send
                // time. It sends the user id, the offset and the interest name as form fields.
                Map<String, String> params = new HashMap<String, String>();
                params.put("auth_id", user.getUid());
                params.put("offset", String.valueOf(offset));
                params.put("interest",interest);
                return params;
            }
        };
        // The tag lets the chip listener cancel this request with cancelAll(HomeFragment.this).
        stringRequest.setTag(this);
        RequestQueue requestQueue= VolleyQueue.get(getContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Feed answers are a JSON object: "coin" holds the balance, and "feed" holds the array of
     * posts, which is read here as a string and parsed again.
     */
    private void getFeedPosts() {

        loading = false;

        StringRequest stringRequest=new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        resultresponse=response;
                        progressBar.setVisibility(View.GONE);
                        feedRecyclerView.setVisibility(View.VISIBLE);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            cash=jsonObject.getString("coin");

                            // Example: a coin value of "0.5" is shown as "$ 0.5000".
                            float cashbalance= Float.parseFloat(cash);
                            earningtextview.setText(String.format("$ %.4f", cashbalance));

                            JSONArray jsonArray = new JSONArray(jsonObject.getString("feed"));
                            for(int i=0;i<jsonArray.length();i++){
                                // jsonObject is reused for each post once the coin and the feed
                                // have been read from the outer object.
                                jsonObject = jsonArray.getJSONObject(i);
                                FeedPostsModel feedPostsModel = new FeedPostsModel(
                                        jsonObject.getString("auth_id"),
                                        jsonObject.getString("post_id"),
                                        jsonObject.getString("views"),
                                        jsonObject.getString("type"),
                                        jsonObject.getString("caption"),
                                        jsonObject.getString("time"),
                                        jsonObject.getString("share"),
                                        jsonObject.getString("url"),
                                        jsonObject.getString("thumbnail"),
                                        jsonObject.getString("Comments"),
                                        jsonObject.getString("Likes"),
                                        jsonObject.getString("profile_url"),
                                        jsonObject.getString("name"),
                                        jsonObject.getString("post_liked"),
                                        jsonObject.getString("following_feed"),
                                        jsonObject.getString("following"),
                                        false,
                                        jsonObject.getString("token")
                                );
                                feedPostsModels.add(feedPostsModel);
                            }

                            if(offset==0){
                                feedpostAdapter=new FeedAdapter(getActivity(),feedPostsModels,mNativeAdsManager);
                                feedRecyclerView.setAdapter(feedpostAdapter);

                            }
                            else{
                                feedpostAdapter.notifyDataSetChanged();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loading = true;



                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        // Same rollback as in getInterestPosts: after a failure at offset 20 it
                        // goes back to 10, so the next scroll asks for that page again.
                        if(offset>0) offset=offset-offsetincrement;
                        loading = true;
                        if(isAdded()){
                            Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
                            Log.d("NetworkError", error.toString());
                        }

                    }
                })
        {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Same form fields as the interest request, without the interest name.
                params.put("auth_id", user.getUid());
                params.put("offset", String.valueOf(offset));
                return params;
            }
        };
        stringRequest.setTag(this);
        RequestQueue requestQueue= VolleyQueue.get(getContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Passes a Uri to the host activity while it is attached; mListener is null after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the 200/100 pair is handled. The extras carry the post's position in
        // feedPostsModels and its new like state, which is stored and then shown by refreshing the
        // adapter.
        if(requestCode==200 && resultCode==100){

            FeedPostsModel feedPostsModel;

            feedPostsModel = feedPostsModels.get(data.getIntExtra("position", 100000));

            feedPostsModel.setPost_liked(data.getStringExtra("isliked"));

            feedpostAdapter.notifyDataSetChanged();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
