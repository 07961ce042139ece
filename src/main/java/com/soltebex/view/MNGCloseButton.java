package com.soltebex.view;

import android.content.Context;

/**
 * The close button of the mediation's own full-screen ads: the in-house SDK's button.
 */
public class MNGCloseButton extends com.soltebex.sdk.MNGCloseButton {

    public MNGCloseButton(Context context) {
        super(context);
    }
}
