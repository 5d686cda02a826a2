package com;

/** Told when an AnimatedTextView's animation has shown its whole text. */
public interface ProgressAnimationListener {
    void onAnimationEnd(AnimatedTextView view);
}
