package com.telrebex.loveeze;

import android.view.View;

/**
 * Tap and long press on a list row, with the row's adapter position.
 */
public interface ItemClicks {
    void onClick(View view, int position, boolean isLongClick);
}
