/*
 * animateText stores the full text and runs a 0-to-1 animator; each frame calls setProgress, which
 * shows the leading share of the characters. When the animator ends, the whole text is set and the
 * listener is told. Starting a new animation cancels the running one first.
 */
package hdvideo.converter_editor.CustomText;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.AnimatedTextView;
import com.ProgressAnimationListener;

/**
 * Text view that shows new text by typing it in: the progress, from 0 to 1, is the share of the
 * characters shown.
 */
public class DDTextView extends AnimatedTextView {
    private static final long ANIMATION_MILLIS = 400;

    private CharSequence targetText = "";
    private ProgressAnimationListener animationListener;
    private ValueAnimator animator;

    public DDTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAnimationListener(ProgressAnimationListener progressAnimationListener) {
        animationListener = progressAnimationListener;
    }

    @Override
    public void setProgress(float progress) {
        // Progress is clamped to 0..1 and rounded: 11 characters at 0.5 show 6.
        int shown = Math.round(targetText.length() * Math.max(0f, Math.min(1f, progress)));
        setText(targetText.subSequence(0, shown));
    }

    public void animateText(CharSequence text) {
        if (animator != null) {
            // Cancelling fires the old animator's end listener while targetText still holds the
            // old text, so that text is set in full and the listener is told before the new text
            // takes over.
            animator.cancel();
        }
        // Null becomes empty text, so nothing is shown but the animation still runs and ends.
        targetText = text == null ? "" : text;
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(ANIMATION_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the full text even if the last frame fell short of 1.
                setProgress(1f);
                if (animationListener != null) {
                    animationListener.onAnimationEnd(DDTextView.this);
                }
            }
        });
        animator.start();
    }
}
