package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** Stand-in for a built link (see FirebaseDynamicLinks). */
public interface ShortDynamicLink {
    Uri getShortLink();
}
