/*
 * Hosts post creation with a toolbar and a two-tab layout, swapping an ImageFragment or a
 * VideoFragment into one container as the selected tab changes. The image fragment is placed first
 * without any tab event, and the activity implements both fragments' listener interfaces so either
 * one can attach to it.
 */
package com.telrebex.loveeze;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.telrebex.loveeze.PostCreateFragments.ImageFragment;
import com.telrebex.loveeze.PostCreateFragments.VideoFragment;

public class CreateActivity extends AppCompatActivity implements ImageFragment.OnFragmentInteractionListener, VideoFragment.OnFragmentInteractionListener {
    TabLayout tabLayout;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);
        toolbar = findViewById(R.id.create_post_toolbar);
        setSupportActionBar(toolbar);
        // Puts the image fragment in place before the tab listener exists, so the default first
        // tab has content without a selection callback.
        getSupportFragmentManager().beginTransaction().replace(R.id.create_fragmelayout, new ImageFragment()).commit();
        tabLayout = findViewById(R.id.tabLayout3);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 maps to images and tab 1 to videos; any other position leaves the
                // container unchanged. Each switch replaces the container with a new fragment
                // instance, so the previous fragment's state is not kept.
                int position = tab.getPosition();
                if (position == 0) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.create_fragmelayout, new ImageFragment()).commit();
                } else if (position == 1) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.create_fragmelayout, new VideoFragment()).commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
