/*
 * Shows a three-column grid of the device's image paths and hands the whole list to
 * ImagePickerAdapter, which handles taps and returns the chosen path. The list comes from
 * ImageFragment.getImagePaths, so this screen and the create screen's image tab read the same
 * MediaStore query in the same newest-first order.
 */
package com.telrebex.loveeze;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrebex.loveeze.Adapters.ImagePickerAdapter;
import com.telrebex.loveeze.PostCreateFragments.ImageFragment;

/**
 * Lets the user choose a video's cover from the device's images. A tap returns result code 100
 * with the path under "url" (see ImagePickerAdapter).
 */
public class ImagePickerActivity extends AppCompatActivity {
    Toolbar toolbar;
    private RecyclerView imageRecyclerView;
    private RecyclerView.Adapter imageAdapter;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        toolbar = findViewById(R.id.image_picker_toolbar);
        setSupportActionBar(toolbar);

        imageRecyclerView = findViewById(R.id.image_picker_recyclerview);
        // Three columns, matching the image tab of the create screen.
        layoutManager = new GridLayoutManager(this, 3);
        imageRecyclerView.setLayoutManager(layoutManager);

        // The paths are read once, synchronously, while the screen is created, so images added
        // while it is open appear only after it is recreated; with no media the grid is simply
        // empty.
        imageAdapter = new ImagePickerAdapter(this, ImageFragment.getImagePaths(this));
        imageRecyclerView.setAdapter(imageAdapter);
    }
}
