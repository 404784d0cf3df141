/*
 * Shows posts as thumbnails in two row types and opens the comments screen for a tapped post.
 * getItemViewType picks the type from the model's type text, and onCreateViewHolder inflates the
 * matching layout and holder. onBindViewHolder applies the same test to cast the holder and load
 * the thumbnail. Both holder types launch Comments for a result with request code 500, passing the
 * post's fields and its row index. The myPostsModel field is rewritten by type lookups, binds and
 * taps, so each of them reads the list just before using it.
 */
package com.telrebex.loveeze.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrebex.loveeze.Comments;
import com.telrebex.loveeze.Models.MyPostsModel;
import com.telrebex.loveeze.R;
import com.telrebex.loveeze.Utility.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyPostsAdapter extends RecyclerView.Adapter{

    Activity context;
    ArrayList<MyPostsModel> mypost ;
    MyPostsModel myPostsModel;
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder. Any value
     * other than TYPE_IMAGE gets the video layout.
     */
    int TYPE_IMAGE = 1;
    int TYPE_VIDEO = 2;
    public MyPostsAdapter(Activity context, ArrayList<MyPostsModel> mypost) {
        this.context = context;
        this.mypost = mypost;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType== TYPE_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_image_posts_lists, parent, false);
            return new MyImageHolder(view);
        }
        else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_video_posts_lists, parent, false);
            return new VideoViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Overwrites the shared field, which getItemViewType also writes.
        myPostsModel = mypost.get(position);

        // This is the same test the holder was created by, so the cast matches as long as the
        // row's type has not changed since. Example: type "v" gives 2, so onCreateViewHolder built
        // a VideoViewHolder from the video layout, and the else branch casts to that.
        if (getItemViewType(position) == TYPE_IMAGE) {          // Image Post ViewHolder
             // The thumbnail URL is the storage base plus the post's thumbnail path, with a
             // placeholder shown while it loads.
             Picasso.get()
                    .load(Constants.STORAGE_URL + myPostsModel.getThumbnail())
                    .placeholder(R.drawable.placeholder)
                    .fit()
                    .into(((MyImageHolder)holder).imageView);
        }
        else {                                // Video Post ViewHolder
             // Video rows show only a still thumbnail; the video's URL is passed to Comments on
             // tap.
             Picasso.get()
                    .load(Constants.STORAGE_URL + myPostsModel.getThumbnail())
                    .placeholder(R.drawable.placeholder)
                    .fit()
                    .into(((VideoViewHolder) holder).imageView);
        }
    }



    @Override
    public int getItemCount() {
        return mypost.size();
    }

    @Override
    public int getItemViewType(int position) {
         myPostsModel = mypost.get(position);

         // Only the exact text "i" marks an image post. Any other value, such as "v", is treated
         // as video.
         if(myPostsModel.getType().equals("i"))
              return TYPE_IMAGE;
         else
             return TYPE_VIDEO;

    }

    public class MyImageHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public MyImageHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.my_image_post);
            // The listener is set once per holder, so the post is looked up through the adapter
            // position when tapped.
            imageView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return; // no row until the list's next layout
                        myPostsModel = mypost.get(getAdapterPosition());
                        Intent intent = new Intent(context, Comments.class);
                        intent.putExtra("name", myPostsModel.getName());
                        intent.putExtra("auth_id", myPostsModel.getAuth_id());
                        intent.putExtra("userdp", myPostsModel.getUser_dp());
                        intent.putExtra("caption", myPostsModel.getCaption());
                        intent.putExtra("likes", myPostsModel.getLikes());
                        intent.putExtra("isliked", myPostsModel.getPost_liked());
                        intent.putExtra("comment", myPostsModel.getComments());
                        intent.putExtra("post_image", myPostsModel.getThumbnail());
                        intent.putExtra("post_time", myPostsModel.getTime());
                        intent.putExtra("type", myPostsModel.getType());
                        intent.putExtra("post_id",myPostsModel.getPost_id());
                        intent.putExtra("views",myPostsModel.getViews());
                        intent.putExtra("self",myPostsModel.getSelf());
                        intent.putExtra("token",myPostsModel.getToken());
                        // Row index at tap time, sent as text, e.g. "3" for the fourth row, along
                        // with the post's fields.
                        intent.putExtra("index",String.valueOf(getAdapterPosition()));
                        // Request code 500 lets the launching activity tell this screen's result
                        // apart in onActivityResult.
                        context.startActivityForResult(intent,500);

                  }
            });
        }
    }
    public class VideoViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.my_video_post);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return; // no row until the list's next layout
                    myPostsModel = mypost.get(getAdapterPosition());
                    Intent intent = new Intent(context, Comments.class);
                    intent.putExtra("name", myPostsModel.getName());
                    intent.putExtra("auth_id", myPostsModel.getAuth_id());
                    intent.putExtra("userdp", myPostsModel.getUser_dp());
                    intent.putExtra("caption", myPostsModel.getCaption());
                    intent.putExtra("likes", myPostsModel.getLikes());
                    intent.putExtra("isliked", myPostsModel.getPost_liked());
                    intent.putExtra("comment", myPostsModel.getComments());
                    intent.putExtra("post_image", myPostsModel.getThumbnail());
                    intent.putExtra("post_time", myPostsModel.getTime());
                    intent.putExtra("type", myPostsModel.getType());
                    intent.putExtra("post_id",myPostsModel.getPost_id());
                    intent.putExtra("views",myPostsModel.getViews());
                    // Only video rows pass the media URL. Image rows send just the thumbnail path,
                    // under post_image.
                    intent.putExtra("url",myPostsModel.getUrl());
                    intent.putExtra("self",myPostsModel.getSelf());
                    intent.putExtra("token",myPostsModel.getToken());
                    intent.putExtra("index",String.valueOf(getAdapterPosition()));
                    context.startActivityForResult(intent,500);

                }

              });
        }
    }
}
