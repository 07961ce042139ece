/*
 * Holds a card row whose one bound child, the text view, is looked up once at construction so
 * binding code can set its text directly.
 */
package com.wellatix.android.guide.menuadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wellatix.android.guide.R;

public class CardViewTextHolder extends  RecyclerView.ViewHolder{

    public TextView textName;
    public CardViewTextHolder( View itemView) {
        super(itemView);
        textName = (TextView) itemView.findViewById(R.id.card_view_text);
    }

}
