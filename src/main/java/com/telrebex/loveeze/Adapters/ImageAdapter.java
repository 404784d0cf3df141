/*
 * Shows local image files, given as file paths, and starts the post upload screen for a tapped
 * image. Binding loads each path from disk with Picasso, resized to fit the view, and gives the
 * holder a callback that sends the gesture to itemClick. There the position is checked and the
 * path is read from the list at tap time. A short tap toasts the path and starts Uploadpost with
 * that path as the thumbnail and "image" as the post type. A long press is consumed and does
 * nothing.
 */
package com.telrebex.loveeze.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrebex.loveeze.ItemClicks;
import com.telrebex.loveeze.R;
import com.telrebex.loveeze.Uploadpost;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {

    /**
     * File paths, not URLs; each one is wrapped in a File for Picasso.
     */
    private ArrayList<String> images;
    Context context;

    public ImageAdapter(Context context, ArrayList<String> images){
         this.images = images;
         this.context = context;
    }
    @NonNull
    @Override
    public ImageAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_list,parent,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageAdapter.MyViewHolder holder, int position) {

        Picasso.get()
                .load(new File(images.get(position)))
                .fit()
                .into(holder.imageView);

       holder.setClickListener(new ItemClicks() {
           @Override
           public void onClick(View view, int pos, boolean isLong) {
               itemClick(view, pos, isLong);
           }
       });
    }

    private void itemClick(View view, int pos, boolean isLong) {
         // NO_POSITION arrives when the row was removed or the list is waiting for layout. Reading
         // the list then would fail, so the tap is dropped.
         if(!isLong && pos != RecyclerView.NO_POSITION) {
             Toast.makeText(context, images.get(pos), Toast.LENGTH_SHORT).show();
             Intent intent = new Intent(context,Uploadpost.class);
             // Uploadpost receives the path itself under "thumbnail" and the literal "image" under
             // "post_type".
             intent.putExtra("thumbnail",images.get(pos));
             intent.putExtra("post_type","image");
             context.startActivity(intent);
         }
    }


    @Override
    public int getItemCount() {
        return images.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder  implements  View.OnClickListener, View.OnLongClickListener{

        public ImageView imageView;
        ItemClicks itemClicks;
        public MyViewHolder(@NonNull View itemView){
            super(itemView);

            imageView = itemView.findViewById(R.id.image_list_view);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);


        }
        void setClickListener(ItemClicks itemClicks) {
            this.itemClicks = itemClicks;
        }

        @Override
        public void onClick(View v) {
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
