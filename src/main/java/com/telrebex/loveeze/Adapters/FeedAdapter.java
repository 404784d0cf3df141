/*
 * Fills a RecyclerView with posts from a shared list and inserts a Facebook native ad row at every
 * fifth adapter position after the first. getRealPosition maps adapter positions back to list
 * indexes, and getItemCount, getItemViewType and onBindViewHolder all depend on that mapping, so
 * AD_FREQUENCY shapes every row. Taps on a post row do one of several things: flip a like, follow
 * the author, file a report through Volley POST requests, open the author's profile, or open the
 * post's comments screen. Every fifth comments-screen opening goes through a full-screen
 * interstitial first. Several handlers share the postsModel, post_id, auth_id, followB and
 * clickposition fields, so the network methods copy what they need into locals before a request is
 * queued.
 */
package com.telrebex.loveeze.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.telrebex.loveeze.Advertisement.Interstitial_Ads;
import com.telrebex.loveeze.Comments;
import com.telrebex.loveeze.Models.FeedPostsModel;
import com.telrebex.loveeze.R;
import com.telrebex.loveeze.UsersProfileActivity;
import com.telrebex.loveeze.Utility.CountConverter;
import com.telrebex.loveeze.Utility.GetTimeAgo;
import com.telrebex.loveeze.Utility.Constants;
import com.telrebex.loveeze.Utility.VolleyQueue;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter keeps the list reference it is given, so changes to feedPostsModels made elsewhere
 * show only after a notify call. The native ads manager is only read: checked for a loaded state,
 * asked for ads, or told to reload.
 */
public class FeedAdapter extends RecyclerView.Adapter {
    Activity context;
    Dialog dialog;
    /**
     * Holds only posts and no ad entries, so every index into it must first pass through
     * getRealPosition.
     */
    public ArrayList<FeedPostsModel> feedPostsModels;
    /**
     * Scratch field overwritten by binding, view-type lookups, click handlers, the follow response
     * loop and startPostIntent. Anything that must outlive one call copies it into a local first.
     */
    public FeedPostsModel postsModel;
    /**
     * Button of the most recent follow tap. follow() copies it so the reply styles the button that
     * was actually tapped.
     */
    Button followB;
    /**
     * Read once in the constructor, so every request sends the uid of the user who was signed in
     * when the adapter was built.
     */
    FirebaseUser user;
    FirebaseAuth auth;
    Intent intent;
    /**
     * clickposition is the list index (not adapter position) of the post whose comments screen is
     * pending. It is set before an interstitial is shown so the dismiss callback opens the right
     * post. The TYPE_ values are the view types returned by getItemViewType.
     */
    int clickposition,
    TYPE_IMAGE = 1,
    TYPE_VIDEO = 2,
    TYPE_AD = 3;
    /**
     * post_id is the post of the last like or unlike tap, and auth_id is the author of the last
     * follow tap. Both are set by click handlers just before the request methods copy them. The
     * endpoint URLs all come from Constants.
     */
    String post_id,URL = Constants.INSERTLIKE,
        DELETE_URL = Constants.DELETELIKE,
        REPORT = Constants.REPORT,
        FOLLOWURL = Constants.FOLLOW,
        auth_id;
    /**
     * Pulled from only while isLoaded() is true. An invalidated ad makes the bind code call
     * loadAds on it again.
     */
    private NativeAdsManager fbNativeManager;
    /**
     * Native ads already shown, in the order they were pulled. An ad row that is rebound after
     * scrolling reuses its ad instead of taking a new one from the manager.
     */
    private List<NativeAd> mAdItems;
    /**
     * count tallies comments-screen openings across every row of both post types. AD_FREQUENCY
     * sets both the spacing of ad rows and how often the interstitial is tried.
     */
    int count = 0,AD_FREQUENCY = 5;
    /**
     * Taken from the Interstitial_Ads singleton. The click handlers check isAdLoaded before each
     * show, so it may still be unloaded when the adapter is built.
     */
    InterstitialAd interstitialAd;
    //Facebook Ads
    Interstitial_Ads interstitial_ads;
    /**
     * Only stores its inputs and looks up the signed-in user and the interstitial; no views or
     * requests are created here.
     */
    public FeedAdapter(Activity context, ArrayList<FeedPostsModel> feedPostsModels, NativeAdsManager fbNativeManager) {
        this.context = context;
        this.feedPostsModels = feedPostsModels;
        this.fbNativeManager = fbNativeManager;
        this.mAdItems = new ArrayList<>();
        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();
        //Facebook Ad
        interstitialAd = Interstitial_Ads.getInstance().getInterstitialAd();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            // Showing an interstitial defers the post opening until this callback fires. It then
            // reads clickposition, which the tapping handler set before calling show.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                startPostIntent(clickposition);
                // Requests the next interstitial right after dismissal. Without this call the
                // adapter never asks for another, and every later fifth tap would find isAdLoaded
                // false and skip straight to the post.
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        // Image and video rows use separate holder classes because their layouts use different
        // view ids, even though they bind the same post fields.
        if(viewType == TYPE_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_image_list, parent, false);
            return new ViewHolder(view);
        }
        else if(viewType == TYPE_VIDEO){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_thumbnail, parent, false);
            return new VideoViewHolder(view);
        }
        else{
            // The cast requires native_feed's root element to be a NativeAdLayout. Any other root
            // would make creating an ad row throw.
            NativeAdLayout view = (NativeAdLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.native_feed, parent, false);
            return new AdViewHolder(view);
        }
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

            //For Image
            if (holder.getItemViewType() == TYPE_IMAGE) {
                final ViewHolder viewHolder = (ViewHolder) holder;
                // The shared postsModel is set here and then read by the rest of this branch.
                // Nothing in this branch triggers another bind that could overwrite it midway.
                postsModel = feedPostsModels.get(getRealPosition(position));

                // Liked state is a string flag: "1" draws the red heart, and any other value,
                // including "0" set by an unlike, draws the black one.
                if (postsModel.getPost_liked().equals("1")) {
                    viewHolder.likeButton.setImageResource(R.drawable.ic_favorite_red_24dp);
                } else {
                    viewHolder.likeButton.setImageResource(R.drawable.ic_favorite_black_24dp);
                }

                //if user already follow the person
                if (!postsModel.getFollowing_feed().equals("true")) {
                    viewHolder.followButton.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.followButton.setVisibility(View.GONE);
                }
                //if user clicked follow
                if (postsModel.getFollowing_clicked()) {
                    viewHolder.followButton.setText("FOLLOWING");
                    viewHolder.followButton.setTextColor(Color.BLACK);
                    viewHolder.followButton.setBackgroundColor(Color.WHITE);
                    viewHolder.followButton.setEnabled(false);
                } else {
                    viewHolder.followButton.setText("FOLLOW");
                    viewHolder.followButton.setTextColor(Color.BLUE);
                    viewHolder.followButton.setEnabled(true);
                }

                // Image addresses are built by appending the stored path to Constants.STORAGE_URL.
                // The placeholder drawable shows until Picasso finishes loading into the view.
                Picasso.get().load(Constants.STORAGE_URL + postsModel.getUser_dp()).placeholder(R.drawable.blankprofile).fit().centerInside().into(viewHolder.userDp);
                Picasso.get().load(Constants.STORAGE_URL + postsModel.getThumbnail()).placeholder(R.drawable.placeholder).fit().centerInside().into(viewHolder.postImage);

                viewHolder.name.setText(postsModel.getName());
                // Views, likes and comments each pass through CountConverter before the unit word
                // is appended. The like count is not adjusted locally when the heart is tapped.
                viewHolder.view.setText(new CountConverter().Convert(postsModel.getViews()) + " Views");
                viewHolder.like.setText(new CountConverter().Convert(postsModel.getLikes()) + " Likes");
                viewHolder.comment.setText(new CountConverter().Convert(postsModel.getComments()) + " Comments");
                viewHolder.time.setText(new GetTimeAgo().getpostTime(postsModel.getTime()));

                // A caption equal to the text "null" counts as no caption and hides the view. Any
                // other caption is shown, and visibility is reset in both branches because the
                // holder may be reused.
                if (postsModel.getCaption().equals("null")) {
                    viewHolder.caption.setVisibility(View.GONE);
                } else {
                    viewHolder.caption.setVisibility(View.VISIBLE);
                    viewHolder.caption.setText(postsModel.getCaption());
                }

            //For video
        }else if(holder.getItemViewType() == TYPE_VIDEO){

            // Same binding as an image row, except the post's thumbnail goes into the video
            // thumbnail view; no video is loaded in the feed itself.
            final VideoViewHolder viewHolder = (VideoViewHolder) holder;
            postsModel = feedPostsModels.get(getRealPosition(position));

            if (postsModel.getPost_liked().equals("1")) {
                viewHolder.likeButton.setImageResource(R.drawable.ic_favorite_red_24dp);
            } else {
                viewHolder.likeButton.setImageResource(R.drawable.ic_favorite_black_24dp);
            }

            //if user already follow the person
            if (!postsModel.getFollowing_feed().equals("true")) {
                viewHolder.followButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.followButton.setVisibility(View.GONE);
            }

            //if user clicked follow
            if (postsModel.getFollowing_clicked()) {
                viewHolder.followButton.setText("FOLLOWING");
                viewHolder.followButton.setTextColor(Color.BLACK);
                viewHolder.followButton.setBackgroundColor(Color.WHITE);
                viewHolder.followButton.setEnabled(false);
            } else {
                viewHolder.followButton.setText("FOLLOW");
                viewHolder.followButton.setTextColor(Color.BLUE);
                viewHolder.followButton.setEnabled(true);
            }

            Picasso.get().load(Constants.STORAGE_URL + postsModel.getUser_dp()).placeholder(R.drawable.blankprofile).fit().centerInside().into(viewHolder.userDp);
            Picasso.get().load(Constants.STORAGE_URL + postsModel.getThumbnail()).placeholder(R.drawable.placeholder).fit().centerInside().into(viewHolder.thumbnail);
            viewHolder.name.setText(postsModel.getName());
            viewHolder.like.setText(new CountConverter().Convert(postsModel.getLikes()) + " Likes");
            viewHolder.comment.setText(new CountConverter().Convert(postsModel.getComments()) + " Comments");
            viewHolder.view.setText(new CountConverter().Convert(postsModel.getViews()) + " Views");
            viewHolder.time.setText(new GetTimeAgo().getpostTime(postsModel.getTime()));
            if (postsModel.getCaption().equals("null")) {
                viewHolder.caption.setVisibility(View.GONE);
            } else {
                viewHolder.caption.setVisibility(View.VISIBLE);
                viewHolder.caption.setText(postsModel.getCaption());
            }

        //For Facebook Ad
        }else{
            // Ad content is bound only after the manager has loaded. Until then the row keeps its
            // current state, which for a freshly created holder means ad_unit is still hidden.
            if (fbNativeManager.isLoaded()) {
               final AdViewHolder viewHolder = (AdViewHolder) holder;
               viewHolder.ad_unit.setVisibility(View.VISIBLE);  //Show advertisement
                NativeAd ad;

                // Ad row p uses cache slot p/5 - 1, so rows 5, 10 and 15 use slots 0, 1 and 2.
                // When the slot already exists, for example after scrolling back up, the cached ad
                // is reused; otherwise the manager's next ad is taken.
                if (mAdItems.size() > position / AD_FREQUENCY - 1) {
                    ad = mAdItems.get(position / AD_FREQUENCY - 1);
                } else {
                    ad = fbNativeManager.nextNativeAd();
                    // A valid new ad is appended to the cache. An invalidated one makes the
                    // manager reload, and this bind leaves ad set to null, so only the now-visible
                    // empty container is shown.
                    if(!ad.isAdInvalidated()){
                        mAdItems.add(ad);
                    }else {
                        fbNativeManager.loadAds();
                        ad = null;
                    }
                }

                //Ad details
                viewHolder.adChoicesContainer.removeAllViews();
                if (ad != null) {

                        // The sponsored label is fixed text. The call-to-action button is made
                        // invisible, not gone, when the ad has no call to action, so the row
                        // layout keeps its shape.
                        viewHolder.tvAdTitle.setText(ad.getAdvertiserName());
                        viewHolder.tvAdBody.setText(ad.getAdBodyText());
                        viewHolder.tvAdSocialContext.setText(ad.getAdSocialContext());
                        viewHolder.tvAdSponsoredLabel.setText("Sponsored");
                        viewHolder.btnAdCallToAction.setText(ad.getAdCallToAction());
                        viewHolder.btnAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                        // Create the AdOptionsView
                        AdOptionsView adOptionsView = new AdOptionsView(context, ad, viewHolder.nativeAdLayout);
                        viewHolder.adChoicesContainer.addView(adOptionsView, 0); // Add the AdOptionsView to the UI

                        // Only the icon, media view and call-to-action button are passed as
                        // clickable views. Taps on the title, body or social-context text are not
                        // registered with the ad.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(viewHolder.ivAdIcon);
                        clickableViews.add(viewHolder.mvAdMedia);
                        clickableViews.add(viewHolder.btnAdCallToAction);

                        // Registering the required views can be done directly from the ad object
                        ad.registerViewForInteraction(
                                viewHolder.nativeAdLayout,
                                viewHolder.mvAdMedia,
                                viewHolder.ivAdIcon,
                                clickableViews);

                }

            }
        }
    }

    /**
     * Subtracts the number of ad rows at or before the position. With AD_FREQUENCY 5, positions
     * 0–4 map to 0–4, 6 maps to 5 and 11 maps to 9. The method is meant for post positions; an ad
     * position such as 5 would yield 4, the post just before it.
     */
    private int getRealPosition(int position) {
        return AD_FREQUENCY == 0 ? position : position - position / AD_FREQUENCY;
    }

    @Override
    public int getItemViewType(int position) {

        // Every multiple of AD_FREQUENCY except 0 is an ad row, so the list always starts with a
        // post and ads sit at 5, 10, 15 and so on.
        int displacement = position % AD_FREQUENCY;
        if(displacement == 0 && position != 0){
            return TYPE_AD;
        }else {
            postsModel = feedPostsModels.get(getRealPosition(position));
            // Only the type string "i" yields an image row; every other value, including unknown
            // ones, is shown as a video row.
            if (postsModel.getType().equals("i")) {
                return TYPE_IMAGE;
            } else {
                return TYPE_VIDEO;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds ceil((size - 5) / 4) ad rows, written as (size - 2) / (AD_FREQUENCY - 1), and adds
        // none for five posts or fewer. Each post then gets a row and the last row is always a
        // post. Examples: 6 posts give 1 ad and 7 rows, with row 6 mapping to post 5. 10 posts
        // give 8/4 = 2 ads and 12 rows, with ads at 5 and 10 and row 11 mapping to post 9.
        return feedPostsModels.size() + (feedPostsModels.size() > 0 && AD_FREQUENCY > 0
                && feedPostsModels.size() > AD_FREQUENCY ? (feedPostsModels.size() - 2) / (AD_FREQUENCY - 1) : 0);
    }

    //Facebook Ad ViewHolder
    public class AdViewHolder extends RecyclerView.ViewHolder{
        /**
         * Views of one native ad row, looked up by id inside the NativeAdLayout root. The media
         * views serve as the ad's main media and icon during registration.
         */
        TextView tvAdTitle;
        TextView tvAdBody;
        TextView tvAdSocialContext;
        TextView tvAdSponsoredLabel;
        Button btnAdCallToAction;
        LinearLayout adChoicesContainer;
        MediaView mvAdMedia;
        MediaView ivAdIcon;
        NativeAdLayout nativeAdLayout;
        LinearLayout ad_unit;

        /**
         * ad_unit starts hidden and becomes visible only when onBindViewHolder finds the manager
         * loaded. An ad row created before ads arrive therefore shows nothing.
         */
        public AdViewHolder(NativeAdLayout view) {
            super(view);
            this.nativeAdLayout = view;
            mvAdMedia = view.findViewById(R.id.native_ad_media);
            tvAdTitle = view.findViewById(R.id.native_ad_title);
            tvAdBody = view.findViewById(R.id.native_ad_body);
            tvAdSocialContext = view.findViewById(R.id.native_ad_social_context);
            tvAdSponsoredLabel = view.findViewById(R.id.native_ad_sponsored_label);
            btnAdCallToAction = view.findViewById(R.id.native_ad_call_to_action);
            ivAdIcon = view.findViewById(R.id.native_ad_icon);
            adChoicesContainer = view.findViewById(R.id.ad_choices_container);
            ad_unit = view.findViewById(R.id.ad_unit);
            ad_unit.setVisibility(View.GONE);
        }
    }

    //Image ViewHolder
    public class ViewHolder  extends RecyclerView.ViewHolder {
        /**
         * Views of one image post row. liketextview and comnttextview are extra tap targets whose
         * handlers repeat those of the like and comment buttons.
         */
        TextView name,caption,like,comment,view,liketextview,comnttextview,time;
        CircleImageView userDp;
        ImageView  postImage;
        Button followButton;
        ImageButton likeButton,menu_button,commentButton;

        /**
         * Listeners are attached once per holder, but the holder is reused for different posts.
         * Each handler therefore looks up its post through getAdapterPosition at tap time rather
         * than keeping a model.
         */
        public ViewHolder(@NonNull View view) {
            super(view);
            name = view.findViewById(R.id.feedUsername);
            caption = view.findViewById(R.id.feedCaption);
            like = view.findViewById(R.id.like_textview);
            time = view.findViewById(R.id.post_time_textview);
            liketextview = view.findViewById(R.id.liketextview);
            comnttextview = view.findViewById(R.id.commenttextview);
            this.view = view.findViewById(R.id.feedviews);
            comment = view.findViewById(R.id.comment_textview);
            userDp = view.findViewById(R.id.feedUserdp);
            postImage = view.findViewById(R.id.feed_imageview);
            followButton = view.findViewById(R.id.feed_follow_button);
            likeButton = view.findViewById(R.id.feedLikeButton);
            menu_button = view.findViewById(R.id.image_feed_menu_button);
            commentButton = view.findViewById(R.id.feedCommentButton);

            // Opens the author's profile with request code 500, passing only the author's auth_id.
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return; // no row until the list's next layout
                    postsModel = feedPostsModels.get(getRealPosition(getAdapterPosition()));
                    Intent intent = new Intent(context,UsersProfileActivity.class);
                    intent.putExtra("auth_id",postsModel.getAuth_id());
                    context.startActivityForResult(intent,500);
                }
            });

            userDp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    postsModel = feedPostsModels.get(getRealPosition(getAdapterPosition()));
                    Intent intent = new Intent(context,UsersProfileActivity.class);
                    intent.putExtra("auth_id",postsModel.getAuth_id());
                    context.startActivityForResult(intent,500);
                }
            });

            // Flips the flag, swaps the icon at once for instant feedback, then notifyItemChanged
            // rebinds the row from the flipped flag. post_id is set before either request method
            // runs because both copy the field when called.
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    postsModel = feedPostsModels.get(getRealPosition(getAdapterPosition()));
                    if(postsModel.getPost_liked().equals("1")){
                        likeButton.setImageResource(R.drawable.ic_favorite_black_24dp);
                        postsModel.setPost_liked("0");
                        notifyItemChanged(getAdapterPosition());
                        post_id = postsModel.getPost_id();
                        deleteLike();
                    }else {
                        likeButton.setImageResource(R.drawable.ic_favorite_red_24dp);
                        postsModel.setPost_liked("1");
                        notifyItemChanged(getAdapterPosition());
                        post_id = postsModel.getPost_id();
                        // Passes the author's id and token so the server can attribute the like
                        // and reach the author; the thumbnail is sent in full form by insertLike.
                        insertLike(postsModel.getAuth_id(),postsModel.getThumbnail(),postsModel.getName(),postsModel.getUsertoken());
                    }
                }
            });
            // Same toggle as the heart button. It flips the heart icon held by this holder, not
            // the text view that was tapped.
            liketextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    postsModel = feedPostsModels.get(getRealPosition(getAdapterPosition()));
                    if(postsModel.getPost_liked().equals("1")){
                        likeButton.setImageResource(R.drawable.ic_favorite_black_24dp);
                        postsModel.setPost_liked("0");
                        notifyItemChanged(getAdapterPosition());
                        post_id = postsModel.getPost_id();
                        deleteLike();
                    }else {
                        likeButton.setImageResource(R.drawable.ic_favorite_red_24dp);
                        postsModel.setPost_liked("1");
                        notifyItemChanged(getAdapterPosition());
                        post_id = postsModel.getPost_id();
                        insertLike(postsModel.getAuth_id(),postsModel.getThumbnail(),postsModel.getName(),postsModel.getUsertoken());
                    }
                }
            });

            // Every tap here raises the shared count. On the 5th, 10th and later multiples, if an
            // interstitial is loaded it is shown and the post opens only on dismissal. If no ad is
            // loaded on the 5th tap, the post opens directly and the next ad attempt comes on the
            // 10th.
            commentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    count++;
                    clickposition = getRealPosition(getAdapterPosition());
                    if (interstitialAd.isAdLoaded() && (count % AD_FREQUENCY) == 0) {
                        interstitialAd.show();
                    }else {
                        startPostIntent(clickposition);
                    }
                }
            });

            // Same counting and routing as the comment button, sharing one count with all other
            // rows and tap targets.
            comnttextview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    count++;
                    clickposition = getRealPosition(getAdapterPosition());
                    if (interstitialAd.isAdLoaded() && (count % AD_FREQUENCY) == 0) {
                        interstitialAd.show();
                    }else {
                        startPostIntent(clickposition);
                    }
                }
            });

            // The menu offers only reporting: any item tapped opens the report dialog, because the
            // item itself is never checked.
            menu_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    postsModel = feedPostsModels.get(getRealPosition(getAdapterPosition()));
                    final FeedPostsModel reported = postsModel; // binds overwrite the shared field
                    PopupMenu menu = new PopupMenu(context,menu_button);
                    menu.getMenuInflater().inflate(R.menu.followingfeedmenu,menu.getMenu());
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The dialog is kept in a field so reportContent can dismiss it on
                            // success. Opening a second report replaces the reference with the
                            // newer dialog.
                            dialog = new Dialog(context);
                            dialog.setContentView(R.layout.content_report_dialog);
                            dialog.setTitle("Report");
                            final RadioGroup reportType = dialog.findViewById(R.id.reportradioGroup);
                            Button submitbutton = dialog.findViewById(R.id.report_submit_button);
                            final EditText feedback = dialog.findViewById(R.id.reported_feedback);
                            submitbutton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // -1 is RadioGroup's value when no button is checked; the
                                    // dialog stays open with a prompt in that case.
                                    if(reportType.getCheckedRadioButtonId() == -1){
                                        Toast.makeText(context,"Select at least one option",Toast.LENGTH_SHORT).show();

                                    }else {
                                        int selectedReport = reportType.getCheckedRadioButtonId();
                                        // The report type sent is the visible label of the checked
                                        // radio button, looked up inside the dialog by its checked
                                        // id.
                                        RadioButton radioButton = dialog.findViewById(selectedReport);
                                        reportContent(radioButton.getText().toString(),feedback.getText().toString(),reported.getPost_id());
                                    }
                                }
                            });
                            dialog.show();
                            // Returning false tells the popup menu the click was not consumed by
                            // this listener.
                            return false;
                        }
                    });
                    menu.show();
                }
            });

            // The post image leads to the comments screen, counted and possibly routed through the
            // interstitial like the comment button.
            postImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    count++;
                    clickposition = getRealPosition(getAdapterPosition());
                    if (interstitialAd.isAdLoaded() && (count % AD_FREQUENCY) == 0) {
                        interstitialAd.show();
                    }else {
                        startPostIntent(clickposition);
                    }
                }
            });

            // The clicked flag is set on tap, before the server answers. auth_id and followB must
            // be assigned before follow(), which copies both.
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    postsModel = feedPostsModels.get(getRealPosition(getAdapterPosition()));
                    auth_id = postsModel.getAuth_id();
                    followB = followButton;
                    postsModel.setFollowing_clicked(true);                      //Set follow that we have clicked the follow button
                    follow(postsModel.getUsertoken());
                }
            });
        }
    }

    //Video ViewHolder
    public class VideoViewHolder  extends  RecyclerView.ViewHolder {
        /**
         * Views of one video post row; the ids differ from the image layout, but the fields serve
         * the same roles, with thumbnail standing in for postImage.
         */
        TextView name,caption,like,comment,view,vidliketextview,vidcmnttextview,time;
        CircleImageView userDp;
        ImageView  thumbnail;
        Button followButton;
        ImageButton likeButton,menu_button,commentButton;

        /**
         * Attaches the same set of handlers as the image holder, resolving the post at tap time
         * through getAdapterPosition and getRealPosition.
         */
        public VideoViewHolder(@NonNull View view) {
            super(view);
            name = view.findViewById(R.id.thumbfeedUsername);
            caption = view.findViewById(R.id.thumbfeedCaption);
            like = view.findViewById(R.id.thumblike_textview);
            vidliketextview = view.findViewById(R.id.vidlktxt);
            vidcmnttextview = view.findViewById(R.id.vidcmnttxt);
            time = view.findViewById(R.id.thumbpost_time_textview);
            this.view = view.findViewById(R.id.video_feed_view);
            comment = view.findViewById(R.id.thumbcomment_textview);
            followButton = view.findViewById(R.id.thumbfeed_follow_button);
            userDp = view.findViewById(R.id.thumbfeedUserdp);
            thumbnail = view.findViewById(R.id.thumbfeed_imageview);
            likeButton = view.findViewById(R.id.thumbfeedLikeButton);
            menu_button = view.findViewById(R.id.thumbimage_feed_menu_button);
            commentButton = view.findViewById(R.id.thumbfeedCommentButton);


            // Tapping the thumbnail opens the comments screen, where the post's url and type are
            // passed along, rather than playing anything in the feed.
            thumbnail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return; // no row until the list's next layout
                    count++;
                    clickposition = getRealPosition(getAdapterPosition());
                    if (interstitialAd.isAdLoaded() && (count % AD_FREQUENCY) == 0) {
                        interstitialAd.show();
                    }else {
                        startPostIntent(clickposition);
                    }
                }
            });

            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    postsModel = feedPostsModels.get(getRealPosition(getAdapterPosition()));
                    Intent intent = new Intent(context,UsersProfileActivity.class);
                    intent.putExtra("auth_id",postsModel.getAuth_id());
                    context.startActivityForResult(intent,500);
                }
            });

            userDp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    postsModel = feedPostsModels.get(getRealPosition(getAdapterPosition()));
                    Intent intent = new Intent(context,UsersProfileActivity.class);
                    intent.putExtra("auth_id",postsModel.getAuth_id());
                    context.startActivityForResult(intent,500);
                }
            });

            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    postsModel = feedPostsModels.get(getRealPosition(getAdapterPosition()));
                    if(postsModel.getPost_liked().equals("1")){
                        likeButton.setImageResource(R.drawable.ic_favorite_black_24dp);
                        postsModel.setPost_liked("0");
                        notifyItemChanged(getAdapterPosition());
                        post_id = postsModel.getPost_id();
                        deleteLike();
                    }else {
                        likeButton.setImageResource(R.drawable.ic_favorite_red_24dp);
                        postsModel.setPost_liked("1");
                        notifyItemChanged(getAdapterPosition());
                        post_id = postsModel.getPost_id();
                        insertLike(postsModel.getAuth_id(),postsModel.getThumbnail(),postsModel.getName(),postsModel.getUsertoken());
                    }
                }
            });
            vidliketextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    postsModel = feedPostsModels.get(getRealPosition(getAdapterPosition()));
                    if(postsModel.getPost_liked().equals("1")){
                        likeButton.setImageResource(R.drawable.ic_favorite_black_24dp);
                        postsModel.setPost_liked("0");
                        notifyItemChanged(getAdapterPosition());
                        post_id = postsModel.getPost_id();
                        deleteLike();
                    }else {
                        likeButton.setImageResource(R.drawable.ic_favorite_red_24dp);
                        postsModel.setPost_liked("1");
                        notifyItemChanged(getAdapterPosition());
                        post_id = postsModel.getPost_id();
                        insertLike(postsModel.getAuth_id(),postsModel.getThumbnail(),postsModel.getName(),postsModel.getUsertoken());
                    }
                }
            });

            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    count++;
                    clickposition = getRealPosition(getAdapterPosition());
                    if (interstitialAd.isAdLoaded() && (count % AD_FREQUENCY) == 0) {
                        interstitialAd.show();
                    }else {
                        // Recomputes the same list index already stored in clickposition and
                        // passes it on.
                        startPostIntent(getRealPosition(getAdapterPosition()));
                    }
                }
            });

            vidcmnttextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    count++;
                    clickposition = getRealPosition(getAdapterPosition());
                    if (interstitialAd.isAdLoaded() && (count % AD_FREQUENCY) == 0) {
                        interstitialAd.show();
                    }else {
                        startPostIntent(getRealPosition(getAdapterPosition()));
                    }
                }
            });
            // Report flow identical to the image row; the local copy keeps the report aimed at
            // this post while the dialog is open.
            menu_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    postsModel = feedPostsModels.get(getRealPosition(getAdapterPosition()));
                    final FeedPostsModel reported = postsModel; // binds overwrite the shared field
                    PopupMenu menu = new PopupMenu(context,menu_button);
                    menu.getMenuInflater().inflate(R.menu.followingfeedmenu,menu.getMenu());
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            dialog = new Dialog(context);
                            dialog.setContentView(R.layout.content_report_dialog);
                            dialog.setTitle("Report");
                            final RadioGroup reportType = dialog.findViewById(R.id.reportradioGroup);
                            Button submitbutton = dialog.findViewById(R.id.report_submit_button);
                            final EditText feedback = dialog.findViewById(R.id.reported_feedback);
                            submitbutton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if(reportType.getCheckedRadioButtonId() == -1){
                                        Toast.makeText(context,"Select at least one option",Toast.LENGTH_SHORT).show();

                                    }else {
                                        int selectedReport = reportType.getCheckedRadioButtonId();
                                        RadioButton radioButton = dialog.findViewById(selectedReport);
                                        reportContent(radioButton.getText().toString(),feedback.getText().toString(),reported.getPost_id());
                                    }
                                }
                            });
                            dialog.show();
                            return false;
                        }
                    });
                    menu.show();
                }
            });
            // Same follow flow as the image row: flag first, then fields, then the request.
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    postsModel = feedPostsModels.get(getRealPosition(getAdapterPosition()));
                    auth_id = postsModel.getAuth_id();
                    followB = followButton;
                    postsModel.setFollowing_clicked(true);                      //Set follow that we have clicked the follow button
                    follow(postsModel.getUsertoken());
                }
            });
        }
    }

    /**
     * Sends a type "3" request carrying the author, the current user's uid as follower, and the
     * author's token. On success every post by that author in the list is flagged as followed, the
     * tapped button is restyled, and notifyDataSetChanged redraws every row from the flags. On
     * failure only a toast and a log entry appear.
     */
    private void follow(final String token) {
        // The tapped row's author and button, kept for this request: a later tap sets the fields anew.
        final String auth_id = this.auth_id;
        final Button followB = this.followB;
        RequestQueue queue = VolleyQueue.get(context);
        StringRequest request = new StringRequest(Request.Method.POST, FOLLOWURL, new Response.Listener<String>() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onResponse(String response) {
                // Scans the whole list because one author can have several posts in the feed.
                // Matching is by auth_id string equality against the copied author id.
                for(int i=0;i<feedPostsModels.size();i++){

                    postsModel = feedPostsModels.get(i);
                    if(postsModel.getAuth_id().equals(auth_id)){
                        postsModel.setFollowing_clicked(true);
                    }
                }
                followB.setText("FOLLOWING");
                followB.setTextColor(Color.BLACK);
                // The tapped button is styled directly so it changes even before the full rebind;
                // the rebind then applies the clicked style set in onBindViewHolder.
                followB.setBackgroundColor(followB.getContext().getResources().getColor(R.color.colorAccent));
                followB.setEnabled(false);
                notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context,error.toString(),Toast.LENGTH_SHORT).show();
                Log.d("NetworkError",error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("auth_id",auth_id);
                params.put("type","3");
                params.put("follower",user.getUid());
                params.put("token",token);
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Only a reply body of exactly "200" closes the dialog and thanks the user. Any other reply
     * leaves the dialog open with no message, so the user can submit again.
     */
    private void reportContent(final String report_type, final String report_feedback, final String reportpost_id) {
        RequestQueue queue = VolleyQueue.get(context);
        StringRequest request = new StringRequest(Request.Method.POST, REPORT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.equals("200")){
                    dialog.dismiss();
                    Toast.makeText(context,"Thank you for Reporting, We will review this post and possibly remove if found any violations ",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context,error.toString(),Toast.LENGTH_SHORT).show();
                Log.d("NetworkError",error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                // The reporter's uid, the chosen label, the free-text feedback (possibly empty)
                // and the post id are sent as form parameters.
                params.put("auth_id",user.getUid());
                params.put("report_type",report_type);
                params.put("report_feedback",report_feedback);
                params.put("post_id",reportpost_id);
                return params;
            }
        };
        queue.add(request);
    }



    /**
     * The reply body is ignored: the row already shows the liked state, and a failure only shows a
     * toast while the local flag stays "1". The name argument is accepted but not sent.
     */
    public void insertLike(final String auth_id, final String post_thumbnail, final String name, final String token) {
        final String post_id = this.post_id; // the tapped post's id, read now and not when Volley sends
        RequestQueue queue = VolleyQueue.get(context);
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context,error.toString(),Toast.LENGTH_SHORT).show();
                Log.d("NetworkError",error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                // auth_id is the liker's uid and user is the post's author. The thumbnail is sent
                // as a full address by prefixing STORAGE_URL.
                params.put("auth_id",user.getUid());
                params.put("user",auth_id);
                params.put("type","1");
                params.put("post_id",post_id);
                params.put("thumbnail",Constants.STORAGE_URL + post_thumbnail);
                params.put("token",token);
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Mirror of insertLike for removing a like. It sends only the current uid and the copied post
     * id, and ignores the reply.
     */
    private void deleteLike() {
        final String post_id = this.post_id; // the tapped post's id, read now and not when Volley sends
        RequestQueue queue = VolleyQueue.get(context);
        StringRequest request = new StringRequest(Request.Method.POST, DELETE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context,error.toString(),Toast.LENGTH_SHORT).show();
                Log.d("NetworkError",error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("auth_id",user.getUid());
                params.put("post_id",post_id);
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Expects a list index, not an adapter position; every caller converts with getRealPosition
     * first. The post's fields are copied into extras, with index sent as the list index in string
     * form and self fixed to "false". Request code 200 is kept separate from the 500 used for
     * profile openings.
     */
    public void startPostIntent(int adapterPosition){
        postsModel = feedPostsModels.get(adapterPosition);
        intent = new Intent(context, Comments.class);
        intent.putExtra("name",postsModel.getName());
        intent.putExtra("auth_id",postsModel.getAuth_id());
        intent.putExtra("userdp",postsModel.getUser_dp());
        intent.putExtra("caption",postsModel.getCaption());
        intent.putExtra("likes",postsModel.getLikes());
        intent.putExtra("isliked",postsModel.getPost_liked());
        intent.putExtra("comment",postsModel.getComments());
        intent.putExtra("post_image",postsModel.getThumbnail());
        intent.putExtra("post_time",postsModel.getTime());
        intent.putExtra("type",postsModel.getType());
        intent.putExtra("post_id",postsModel.getPost_id());
        intent.putExtra("views",postsModel.getViews());
        intent.putExtra("url",postsModel.getUrl());
        intent.putExtra("self","false");
        intent.putExtra("index",String.valueOf(adapterPosition));
        intent.putExtra("token",postsModel.getUsertoken());
        context.startActivityForResult(intent,200);
    }

}
