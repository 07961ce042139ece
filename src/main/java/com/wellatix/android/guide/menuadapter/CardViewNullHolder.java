/*
 * Holds a card row view without binding or looking up any child.
 */
package com.wellatix.android.guide.menuadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CardViewNullHolder extends RecyclerView.ViewHolder {
    public CardViewNullHolder(View itemView) {
        super(itemView);

    }
}
