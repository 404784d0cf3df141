/*
 * Lists users with their picture, name and user id, and opens the profile screen for a tapped
 * user. Each ViewHolder listens for its own taps and long presses and forwards them to an
 * ItemClicks callback. onBindViewHolder replaces that callback on every bind, so a recycled row
 * always acts for the user bound to it last. The callback uses the bound model rather than the
 * forwarded position and ignores the long-press flag, so both gestures open the same profile.
 */
package com.telrebex.loveeze.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrebex.loveeze.ItemClicks;
import com.telrebex.loveeze.Models.UsersSearchResultModel;
import com.telrebex.loveeze.R;
import com.telrebex.loveeze.UsersProfileActivity;
import com.telrebex.loveeze.Utility.Constants;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FollowingUsersAdapter extends RecyclerView.Adapter<FollowingUsersAdapter.ViewHolder>{

    Activity context;
    ArrayList<UsersSearchResultModel> usersearch;
    int REQ = 100;

    public FollowingUsersAdapter(Activity context, ArrayList<UsersSearchResultModel> usersearch) {
        this.context = context;
        this.usersearch = usersearch;
    }

    @NonNull
    @Override
    public FollowingUsersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_search_result,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FollowingUsersAdapter.ViewHolder holder, final int position) {
         final UsersSearchResultModel usersSearchResultModel = usersearch.get(position);
         // fit with centerInside scales the picture to lie wholly inside the view while keeping
         // its aspect ratio. The blank profile image shows while it loads.
         Picasso.get().load(Constants.STORAGE_URL + usersSearchResultModel.getProfile_url())
                .placeholder(R.drawable.blankprofile)
                .fit()
                .centerInside()
                .into(holder.usr_dp);
         holder.user_name.setText(usersSearchResultModel.getName());
         holder.user_id.setText(usersSearchResultModel.getUserid());
         // Captures this bind's model, not its position, so later moves in the list do not change
         // which profile opens.
         holder.setClickListener(new ItemClicks() {
                 @Override
                 public void onClick(View view, int pos, boolean isLong) {

                     Intent intent = new Intent(context,UsersProfileActivity.class);
                     // The profile screen is keyed by the user's auth id, not by the user id shown
                     // in the row.
                     intent.putExtra("auth_id",usersSearchResultModel.getUser_authid());
                     context.startActivity(intent);

                 }
             });

    }

    @Override
    public int getItemCount() {
        return usersearch.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener, View.OnLongClickListener{

        CircleImageView usr_dp;
        TextView user_name,user_id;
        /**
         * Callback installed by onBindViewHolder; the holder only forwards gestures to it.
         */
        ItemClicks itemClicks;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            usr_dp = itemView.findViewById(R.id.srch_usr_dp);
            user_id = itemView.findViewById(R.id.srch_usr_id);
            user_name = itemView.findViewById(R.id.srch_usr_name);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }
        void setClickListener(ItemClicks itemClicks) {
            this.itemClicks = itemClicks;
        }

        @Override
        public void onClick(View v) {
            // The position may be NO_POSITION during a layout change, but this adapter's callback
            // does not read it.
            itemClicks.onClick(v, getAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            itemClicks.onClick(v, getAdapterPosition(), true);
            // Consumed, so no tap follows when the press is released.
            return true;
        }

    }
}
