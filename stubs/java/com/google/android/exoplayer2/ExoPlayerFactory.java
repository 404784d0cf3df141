package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Stand-in for ExoPlayer's old factory, which no served ExoPlayer still has: it hands on to
 * ExoPlayer 2.14.2's SimpleExoPlayer.Builder.
 */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }
}
