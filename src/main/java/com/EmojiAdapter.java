package com;

import android.content.Context;

import hdvideo.converter_editor.R;

/** The emoji pictures of the watermark's emoji picker; emojiIds is in the grid's order. */
public class EmojiAdapter extends SmileyAdapter {
    public static final int[] emojiIds = {R.drawable.emoji1, R.drawable.emoji2, R.drawable.emoji3,
            R.drawable.emoji4, R.drawable.emoji5, R.drawable.emoji6};

    public EmojiAdapter(Context context) {
        super(context, emojiIds);
    }
}
