/*
 * Shows user search results, each row with a Picasso-loaded avatar, a name and a user id, and
 * opens UsersProfileActivity for a row when it is tapped or long-pressed. The holder registers
 * itself as the click and long-click listener on the whole row and forwards both to an ItemClicks
 * callback, which onBindViewHolder replaces on every bind. Because that callback captures the
 * bound model, a tap opens the profile of the user the row shows at that moment, by that user's
 * auth id.
 */
package com.telrebex.loveeze.Adapters;

import android.content.Context;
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

public class UserSearchAdapter extends RecyclerView.Adapter<UserSearchAdapter.ViewHolder> {

    Context context;
    ArrayList<UsersSearchResultModel> usersearch;

    public UserSearchAdapter(Context context, ArrayList<UsersSearchResultModel> usersearch){
        this.context = context;
        this.usersearch = usersearch;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_search_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final UsersSearchResultModel usersSearchResultModel = usersearch.get(position);
        // The profile path is relative and gets Constants.STORAGE_URL prepended; fit and
        // centerInside scale the image to the avatar view.
        Picasso.get().load(Constants.STORAGE_URL + usersSearchResultModel.getProfile_url())
                .placeholder(R.drawable.blankprofile).fit().centerInside().into(holder.usr_dp);

        holder.user_name.setText(usersSearchResultModel.getName());
        holder.user_id.setText(usersSearchResultModel.getUserid());

        // Taps and long presses both reach this callback, which ignores the position and the
        // long-click flag and acts on the captured model.
        holder.setClickListener(new ItemClicks() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                Intent intent = new Intent(context, UsersProfileActivity.class);
                intent.putExtra("auth_id", usersSearchResultModel.getUser_authid());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return usersearch.size();
    }

    /**
     * Holder that acts as its own click and long-click listener for the whole row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        CircleImageView usr_dp;
        TextView user_name, user_id;
        ItemClicks itemClicks;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            usr_dp = itemView.findViewById(R.id.srch_usr_dp);
            user_id = itemView.findViewById(R.id.srch_usr_id);
            user_name = itemView.findViewById(R.id.srch_usr_name);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Called from each bind, so the callback always matches the item currently shown; it stays
         * unset until the first bind.
         */
        void setClickListener(ItemClicks itemClick){
            this.itemClicks = itemClick;
        }

        @Override
        public void onClick(View v) {
            // Passes the current adapter position and false to mark a plain tap.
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
