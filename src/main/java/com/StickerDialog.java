package com;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

/** A dialog that sits at the bottom of the screen, for the pickers. */
public class StickerDialog extends Dialog {
    public StickerDialog(Context context) {
        super(context);
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
