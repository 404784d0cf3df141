/*
 * Lets the user pick one local image and hands its path back to the activity that launched the
 * picker. Images are loaded from their file paths with Picasso, and each bind gives the holder a
 * callback that forwards taps to itemClick. A short tap on a laid-out row toasts the path, puts it
 * in the result as the "url" extra with result code 100, and finishes the host Activity. Long
 * presses are consumed and ignored.
 */
package com.telrebex.loveeze.Adapters;

import android.app.Activity;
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
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.MyViewHolder  > {

    ArrayList<String> images;
    /**
     * Must be an Activity rather than any Context, because picking ends with setResult and finish
     * on it.
     */
    Activity context;

    public ImagePickerAdapter(Activity context, ArrayList<String> images){
        this.images = images;
        this.context = context;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_list,parent,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Picasso.get()
                .load(new File(images.get(position)))
                .into(holder.imageView);

        holder.setClickListener(new ItemClicks() {
            @Override
            public void onClick(View view, int pos, boolean isLong) {
                itemClick(view, pos, isLong);
            }
        });
    }

    private void itemClick(View view, int pos, boolean isLong) {
        // The position is checked before the list is read, because a row that was just removed or
        // not yet laid out reports NO_POSITION.
        if(!isLong && pos != RecyclerView.NO_POSITION) {
            Toast.makeText(context, images.get(pos), Toast.LENGTH_SHORT).show();
            // A bare Intent whose only job is to carry the chosen path back.
            Intent intent = new Intent();
            intent.putExtra("url", images.get(pos));
            // The result code is 100 rather than RESULT_OK, so the caller has to compare against
            // 100 to get the path.
            context.setResult(100, intent);
            context.finish();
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
