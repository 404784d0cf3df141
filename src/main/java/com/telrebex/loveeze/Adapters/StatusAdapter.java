/*
 * Shows a list of notifications, one row per NotificationModel, in three row kinds picked from the
 * model's notification type string: "1" is a like, "2" is a comment, and anything else is a
 * follow. RecyclerView asks getItemViewType for the kind, onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder fills in a bold name, a relative time and Picasso
 * images. Each holder's click handlers read the item at the holder's current adapter position from
 * the shared list. Tapping an avatar opens UsersProfileActivity for the notifying user, and
 * tapping a like or comment post image opens Comments for a result. The constructor keeps the
 * caller's list itself, so changes to it must be followed by the usual adapter notify calls.
 */
package com.telrebex.loveeze.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrebex.loveeze.Comments;
import com.telrebex.loveeze.Models.NotificationModel;
import com.telrebex.loveeze.R;
import com.telrebex.loveeze.UsersProfileActivity;
import com.telrebex.loveeze.Utility.GetTimeAgo;
import com.telrebex.loveeze.Utility.Constants;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Extends the raw adapter type so it can return three holder classes; onBindViewHolder casts the
 * holder to the class picked by the same view type that created it.
 */
public class StatusAdapter extends RecyclerView.Adapter{
    ArrayList<NotificationModel> notificationModels;
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; they only need
     * to differ from each other and are ints, not the notification type strings.
     */
    int TYPE_FOLLOW = 3;
    int TYPE_LIKE = 1;
    int TYPE_COMMENT = 2;
    /**
     * Scratch reference overwritten by getItemViewType, onBindViewHolder and every click handler.
     * It holds only the item touched last, so each handler reloads its item from
     * notificationModels instead of reading this field.
     */
    NotificationModel notificationsModel;
    /**
     * An Activity rather than a plain Context because the post-image handlers call
     * startActivityForResult.
     */
    Activity context;

    public StatusAdapter(Activity context, ArrayList<NotificationModel> notificationModels){
        this.notificationModels = notificationModels;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Follow rows get their own layout and MyViewHolder. Like and comment rows share
        // like_notification, which is why LikeViewHolder and CommentViewHolder look up the same
        // lknotification ids. Any code other than TYPE_FOLLOW or TYPE_LIKE falls through to the
        // comment holder.
        if (viewType == TYPE_FOLLOW){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.follow_notification, parent, false);
            return new MyViewHolder(view);
        }else if (viewType == TYPE_LIKE){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.like_notification, parent, false);
            return new LikeViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.like_notification, parent, false);
            return new CommentViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loads the row's model; the getItemViewType calls below overwrite the same field with the
        // same item, so it still holds this row when each branch reads it.
        notificationsModel = notificationModels.get(position);
        if ((getItemViewType(position) == TYPE_LIKE)){
            // The name is wrapped in <b> and parsed by Html.fromHtml, so a name of Ann renders as
            // a bold "Ann" followed by plain " Likes your post".
            String like = "<b>"+notificationsModel.getName()+"</b>"+" Likes your post";
            LikeViewHolder likeViewHolder = (LikeViewHolder)holder;
            likeViewHolder.notificationSubject.setText(Html.fromHtml(like));
            // GetTimeAgo turns the stored notification time into the relative text shown under the
            // subject.
            likeViewHolder.notificationTime.setText(new GetTimeAgo().getpostTime(notificationsModel.getNotification_time()));
            // Both image paths are relative and get Constants.STORAGE_URL prepended; the
            // placeholder shows until the Picasso load completes.
            Picasso.get().load(Constants.STORAGE_URL + notificationsModel.getUser_dp())
                    .placeholder(R.drawable.blankprofile).fit().centerInside().into(likeViewHolder.userdp);
            Picasso.get().load(Constants.STORAGE_URL + notificationsModel.getThumbnail())
                    .placeholder(R.drawable.placeholder).fit().centerInside().into(likeViewHolder.post_image);

        }else if((getItemViewType(position) == TYPE_FOLLOW)){
            String subject = "<b>"+notificationsModel.getName()+"</b>"+" Follows you";
            MyViewHolder myViewHolder =  (MyViewHolder)holder;
            myViewHolder.notificationSubject.setText(Html.fromHtml(subject));
            myViewHolder.notificationTime.setText(new GetTimeAgo().getpostTime(notificationsModel.getNotification_time()));
            // Follow rows have no post image, and the avatar is loaded without fit() and
            // centerInside(), unlike in the other two kinds.
            Picasso.get().load(Constants.STORAGE_URL + notificationsModel.getUser_dp())
                    .placeholder(R.drawable.blankprofile).into(myViewHolder.userdp);
        }else if (getItemViewType(position) == TYPE_COMMENT){
            String comment = "<b>"+notificationsModel.getName()+"</b>"+" Comments on your post";
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            commentViewHolder.notificationSubject.setText(Html.fromHtml(comment));
            commentViewHolder.notificationTime.setText(new GetTimeAgo().getpostTime(notificationsModel.getNotification_time()));
            Picasso.get().load(Constants.STORAGE_URL + notificationsModel.getUser_dp())
                    .placeholder(R.drawable.blankprofile).fit().centerInside().into(commentViewHolder.userdp);
            Picasso.get().load(Constants.STORAGE_URL + notificationsModel.getThumbnail())
                    .placeholder(R.drawable.placeholder).fit().centerInside().into(commentViewHolder.post_image);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type must not be null, because equals is called on it; any other value, including an
        // empty string, counts as a follow.
        notificationsModel = notificationModels.get(position);
        if (notificationsModel.getNotification_type().equals("1")){
            return TYPE_LIKE;
        }else if (notificationsModel.getNotification_type().equals("2")){
            return  TYPE_COMMENT;
        }else {
            return TYPE_FOLLOW;
        }
    }

    @Override
    public int getItemCount() {
        return notificationModels.size();
    }

    /**
     * Holder for follow rows. Only the avatar is clickable, and its listener is set once per
     * holder, so it looks the item up by position at click time instead of capturing one.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView notificationSubject, notificationTime;
        public CircleImageView userdp;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            notificationSubject = itemView.findViewById(R.id.notification_subject);
            notificationTime = itemView.findViewById(R.id.notification_time);
            userdp = itemView.findViewById(R.id.notification_dp);

            userdp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the row this holder shows now, which after
                    // recycling may differ from the row it was created for.
                    notificationsModel = notificationModels.get(getAdapterPosition());
                    Intent intent = new Intent(context, UsersProfileActivity.class);
                    intent.putExtra("auth_id",notificationsModel.getUser_auth_id());
                    context.startActivity(intent);
                }
            });
        }

    }
    /**
     * Holder for like rows with two click targets: the avatar opens the notifying user's profile
     * by user_auth_id, and the post image opens Comments for the post.
     */
    public class LikeViewHolder extends RecyclerView.ViewHolder{
        public TextView notificationSubject, notificationTime;
        public ImageView post_image;
        public CircleImageView userdp;

        public LikeViewHolder(@NonNull View itemView) {
            super(itemView);

            notificationSubject = itemView.findViewById(R.id.lknotification_subject);
            notificationTime = itemView.findViewById(R.id.lknotification_time);
            userdp = itemView.findViewById(R.id.lknotification_dp);
            post_image = itemView.findViewById(R.id.lknotification_post);

            userdp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notificationsModel = notificationModels.get(getAdapterPosition());
                    Intent intent = new Intent(context, UsersProfileActivity.class);
                    intent.putExtra("auth_id",notificationsModel.getUser_auth_id());
                    context.startActivity(intent);
                }
            });
            post_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notificationsModel = notificationModels.get(getAdapterPosition());
                    // Copies the post's details from the model into extras; "auth_id" here comes
                    // from getAuth_id, while the avatar handler sends getUser_auth_id under the
                    // same key.
                    Intent intent = new Intent(context, Comments.class);
                    intent.putExtra("name",notificationsModel.getPost_username());
                    intent.putExtra("auth_id",notificationsModel.getAuth_id());
                    intent.putExtra("userdp", notificationsModel.getPost_userDp());
                    intent.putExtra("caption", notificationsModel.getCaption());
                    intent.putExtra("likes", notificationsModel.getLikes());
                    intent.putExtra("isliked",notificationsModel.getPost_liked());
                    intent.putExtra("comment",notificationsModel.getComments());
                    intent.putExtra("post_image",notificationsModel.getThumbnail());
                    intent.putExtra("post_time",notificationsModel.getTime());
                    intent.putExtra("type", notificationsModel.getType());
                    intent.putExtra("views",notificationsModel.getViews());
                    intent.putExtra("post_id",notificationsModel.getPost_id());
                    intent.putExtra("url", notificationsModel.getUrl());
                    // "self" is always the string "true" from this adapter, and "index" is the row
                    // position as a String, for example "4" for the fifth row.
                    intent.putExtra("self","true");
                    intent.putExtra("index", String.valueOf(getAdapterPosition()));
                    intent.putExtra("token", notificationsModel.getToken());
                    // Started for a result with request code 200, which is what requires the
                    // Activity held in context.
                    context.startActivityForResult(intent, 200);
                }

            });
        }
    }
    /**
     * Same views and handlers as LikeViewHolder on the shared like_notification layout; only the
     * subject text set in onBindViewHolder tells the two kinds apart.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder{
        public TextView notificationSubject, notificationTime;
        public ImageView post_image;
        public CircleImageView userdp;

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);

            notificationSubject = itemView.findViewById(R.id.lknotification_subject);
            notificationTime = itemView.findViewById(R.id.lknotification_time);
            userdp = itemView.findViewById(R.id.lknotification_dp);
            post_image = itemView.findViewById(R.id.lknotification_post);

            userdp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notificationsModel = notificationModels.get(getAdapterPosition());
                    Intent intent = new Intent(context, UsersProfileActivity.class);
                    intent.putExtra("auth_id",notificationsModel.getUser_auth_id());
                    context.startActivity(intent);
                }
            });
            post_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the item by current position, as in the like holder, and sends the
                    // same set of extras and request code.
                    notificationsModel = notificationModels.get(getAdapterPosition());
                    Intent intent = new Intent(context, Comments.class);
                    intent.putExtra("name",notificationsModel.getPost_username());
                    intent.putExtra("auth_id",notificationsModel.getAuth_id());
                    intent.putExtra("userdp", notificationsModel.getPost_userDp());
                    intent.putExtra("caption", notificationsModel.getCaption());
                    intent.putExtra("likes", notificationsModel.getLikes());
                    intent.putExtra("isliked",notificationsModel.getPost_liked());
                    intent.putExtra("comment",notificationsModel.getComments());
                    intent.putExtra("post_image",notificationsModel.getThumbnail());
                    intent.putExtra("post_time",notificationsModel.getTime());
                    intent.putExtra("type", notificationsModel.getType());
                    intent.putExtra("views",notificationsModel.getViews());
                    intent.putExtra("post_id",notificationsModel.getPost_id());
                    intent.putExtra("url", notificationsModel.getUrl());
                    intent.putExtra("self","true");
                    intent.putExtra("index", String.valueOf(getAdapterPosition()));
                    intent.putExtra("token", notificationsModel.getToken());
                    context.startActivityForResult(intent, 200);
                }
            });
        }
    }
}
