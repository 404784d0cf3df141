/*
 * Hosts the main tabs in one fragment container and switches them from a bottom navigation bar.
 * Home, search and notifications replace the container's fragment and stay selected. Create and
 * profile start separate activities and return false, so the highlighted tab does not change.
 * Activity results are passed on to whichever fragment is currently in the container.
 */
package com.telrebex.loveeze;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.telrebex.loveeze.Advertisement.Interstitial_Ads;
import com.telrebex.loveeze.NavigationFragments.HomeFragment;
import com.telrebex.loveeze.NavigationFragments.NotificationsFragment;
import com.telrebex.loveeze.NavigationFragments.SearchFragment;

/**
 * Start screen: the feed, search and notifications as fragments under a bottom navigation, which
 * also starts the create and profile screens. Opens on notifications when started from a push
 * message ("notification" extra).
 */
public class MainActivity extends AppCompatActivity implements HomeFragment.OnFragmentInteractionListener {
    BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // FeedAdapter reads the shared interstitial ad, so it is created before any feed loads.
        Interstitial_Ads.getInstance().createInterstitialAd(this);

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Each tap on a tab builds a new fragment instance, so a tab's earlier scroll position or
        // loaded data is not kept.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_home:
                        showFragment(new HomeFragment());
                        return true;
                    case R.id.nav_search:
                        showFragment(new SearchFragment());
                        return true;
                    case R.id.nav_notifications:
                        showFragment(new NotificationsFragment());
                        return true;
                    case R.id.nav_create:
                        startActivity(new Intent(MainActivity.this, CreateActivity.class));
                        // Returning false keeps the previous tab highlighted, because the create
                        // screen opens on top instead of replacing the container.
                        return false;
                    case R.id.nav_profile:
                        Intent intent = new Intent(MainActivity.this, UsersProfileActivity.class);
                        // The profile screen is opened for the signed-in user by passing their uid
                        // as "auth_id"; a user must be signed in here.
                        intent.putExtra("auth_id", FirebaseAuth.getInstance().getCurrentUser().getUid());
                        startActivity(intent);
                        return false;
                }
                // Ids not listed above are ignored and leave the selection unchanged.
                return false;
            }
        });

        if (getIntent().getBooleanExtra("notification", false)) {
            // Selecting the item fires the listener above, which shows NotificationsFragment, so
            // no separate showFragment call is needed on this path.
            bottomNavigationView.setSelectedItemId(R.id.nav_notifications);
        } else {
            showFragment(new HomeFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment is in the container, and commit schedules the change
        // rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, fragment).commit();
    }

    /**
     * The adapters start Comments and profiles from this activity, so their results are handed on
     * to the fragment shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fragment currently in the container receives the result; fragments replaced
        // earlier do not.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Required by HomeFragment.OnFragmentInteractionListener; this activity does nothing with the
     * uri.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
