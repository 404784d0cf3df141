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

    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);
        this.toolbar = (Toolbar) findViewById(R.id.create_post_toolbar);
        setSupportActionBar(this.toolbar);
        getSupportFragmentManager().beginTransaction().replace(R.id.create_fragmelayout, new ImageFragment()).commit();
        this.tabLayout = (TabLayout) findViewById(R.id.tabLayout3);
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (position == 0) {
                    CreateActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.create_fragmelayout, new ImageFragment()).commit();
                } else if (position == 1) {
                    CreateActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.create_fragmelayout, new VideoFragment()).commit();
                }
            }

            @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override // com.telrebex.loveeze.PostCreateFragments.ImageFragment.OnFragmentInteractionListener, com.telrebex.loveeze.PostCreateFragments.VideoFragment.OnFragmentInteractionListener
    public void onFragmentInteraction(Uri uri) {
    }
}
