/*
 * A text view that collapses long text to five lines and switches between collapsed and full
 * height when tapped. Each constructor registers the view as its own click listener. onTextChanged
 * resets the view to collapsed, and onClick flips between five and unlimited lines. The overridden
 * setMaxLines records the current limit so that getMyMaxLines can report it. For text longer than
 * five lines, a bottom drawable shows an expand-more or expand-less arrow.
 */
package com.telrebex.loveeze.Utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.telrebex.loveeze.R;

public class ExpandableTextView extends AppCompatTextView implements View.OnClickListener {
    private static final int MAX_LINES = 5;

    public ExpandableTextView(@NonNull Context context) {
        super(context);
        setOnClickListener(this);
    }

    public ExpandableTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public ExpandableTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, int lengthBefore, final int lengthAfter) {
        // Posted so the check runs after the new text has been laid out and getLineCount reflects
        // it.
        post(new Runnable() {
            @Override
            public void run() {
                if (getLineCount() > MAX_LINES) {
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_expand_more_black_24dp);

                } else {
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                }
                setMaxLines(MAX_LINES);
            }
        });
    }

    // keeps track of the current max lines, readable via getMyMaxLines()
    private int currentMaxLines = Integer.MAX_VALUE;

    /**
     * Every limit change passes through here so currentMaxLines mirrors the last limit set;
     * onClick reads it to know whether the text is expanded.
     */
    @Override
    public void setMaxLines(int maxLines) {
        currentMaxLines=maxLines;
        super.setMaxLines(maxLines);
    }

    public int getMyMaxLines() {
        return currentMaxLines;
    }

    @Override
    public void onClick(View v) {
        if (getLineCount()>MAX_LINES) {
            // Integer.MAX_VALUE means the text is currently expanded, so this tap collapses it.
            if (getMyMaxLines() == Integer.MAX_VALUE) {
                // limit text to 5 lines
                setMaxLines(MAX_LINES);
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_expand_more_black_24dp);
            } else {
                // show the whole text
                setMaxLines(Integer.MAX_VALUE);
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_expand_less_black_24dp);
            }
        }
    }
}
