package com;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Subclasses own the progress value and report through the listener; the view is made with no
 * default style.
 */
public abstract class AnimatedTextView extends TextView {
    public abstract void setAnimationListener(ProgressAnimationListener progressAnimationListener);
    public abstract void setProgress(float progress);

    public AnimatedTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }
}
