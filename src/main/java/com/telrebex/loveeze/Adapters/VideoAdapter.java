/*
 * Shows a list of video items from Postmodel data and, when one is tapped, starts Uploadpost with
 * that video's data, its size and the post type "Video". Glide loads each thumbnail straight from
 * getData without any base URL. The holder forwards taps and long presses to an ItemClicks
 * callback set on every bind, which hands them to itemClick. That method alone decides what
 * happens and looks the item up by position.
 */
package com.telrebex.loveeze.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telrebex.loveeze.ItemClicks;
import com.telrebex.loveeze.Models.Postmodel;
import com.telrebex.loveeze.R;
import com.telrebex.loveeze.Uploadpost;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {
    ArrayList<Postmodel> videos;
    Context context;

    public VideoAdapter(Context context, ArrayList<Postmodel> videos){
        this.videos = videos;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        final Postmodel postmodel = videos.get(position);
        // Glide is tied to the adapter's Context, and the data value is used as given, with no
        // STORAGE_URL prefix, unlike the Picasso loads in the other adapters.
        Glide.with(context).load(postmodel.getData()).into(holder.imageView);

        // The callback captures no model; it passes the holder's position on to itemClick, which
        // reloads the item from videos.
        holder.setClickListener(new ItemClicks() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                itemClick(view, position, isLongClick);
            }
        });
    }

    /**
     * Only plain taps act, and long presses are ignored. The position comes from
     * getAdapterPosition at tap time, so it indexes the list as it stands at that moment; while
     * the list is being updated it is NO_POSITION and the tap does nothing.
     */
    private void itemClick(View view, int position, boolean isLongClick){
        if (!isLongClick && position != RecyclerView.NO_POSITION){
            // For example, a tap on the third row gives position 2, and that Postmodel's data goes
            // out as "thumbnail" together with its size.
            Postmodel postmodel = videos.get(position);
            Intent intent = new Intent(context, Uploadpost.class);
            intent.putExtra("thumbnail", postmodel.getData());
            intent.putExtra("post_type","Video");
            intent.putExtra("size",postmodel.getSize());
            context.startActivity(intent);
        }


    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Holder that registers itself for taps and long presses on the whole row and forwards both to
     * the callback given to setClickListener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView imageView;
        ItemClicks itemClicks;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.video_list_view);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Replaced on every bind, so it always routes to itemClick for the current adapter.
         */
        void setClickListener(ItemClicks itemClick){
            this.itemClicks = itemClick;
        }

        @Override
        public void onClick(View v) {
            // Sends false as isLongClick, so itemClick treats this as a tap.
            itemClicks.onClick(v, getAdapterPosition(),false);
        }

        @Override
        public boolean onLongClick(View v) {
            itemClicks.onClick(v, getAdapterPosition(), true);
            // Consumed, so no tap follows when the press is released.
            return true;
        }
    }
}
