/*
 * Rebuilds a teaser card on every bind. initAdapter clears it, adds the block's headline, then
 * picks the item list by the block's first type: the watchlist, the "user_data" content, or the
 * .tlc named by the block's content. It then shows at most MAX_ENTRIES rows. Rows and the closing
 * button both open screens through start, which takes the intent from DisplayController and adds
 * the headline as the title. A missing, empty or unreadable list shows a single "none" line
 * instead.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.util.List;

/**
 * Teaser card: the block's headline and its first entries (the block's "<content>.tlc", the
 * watchlist for cards_favorite_block, the user's own guide for cards_myguide_block). A tap on an
 * entry opens it, the button opens the whole list. The light form shows the headlines only.
 */
public class CardViewListTeaserHolder extends RecyclerView.ViewHolder {

    /**
     * Row limit per card; the button to the full list appears only when there are more items than
     * this.
     */
    static final int MAX_ENTRIES = 3;

    Context mContext;
    boolean mLight;
    LinearLayout mLayout;

    public CardViewListTeaserHolder(View itemView, Context pContext, boolean pLight) {
        super(itemView);
        mContext = pContext;
        mLight = pLight;
        mLayout = new LinearLayout(pContext);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        ((ViewGroup) itemView).addView(mLayout);
    }

    void initAdapter(final TravelItem pBlock) {
        // Holders are reused, so all earlier rows and buttons are dropped before the card is
        // rebuilt.
        mLayout.removeAllViews();
        TextView aTitle = new TextView(mContext);
        aTitle.setTextSize(18);
        aTitle.setPadding(10, 10, 10, 10);
        aTitle.setText(pBlock.getHeadline());
        mLayout.addView(aTitle);

        List<TravelItem> aItems = null;
        try {
            // getType returns only the block's first type, so a block whose matching type isn't
            // first falls through to the .tlc branch.
            if ("cards_favorite_block".equals(pBlock.getType()))
                aItems = new WatchlistRepository(mContext).getWatchlist();
            else if ("cards_myguide_block".equals(pBlock.getType()))
                aItems = TravelContentRepository.readContent(mContext, "user_data").getTravelItems();
            else
                aItems = TravelContentRepository.readContent(mContext, pBlock.getContent() + ".tlc", null).getTravelItems();
        } catch (Exception e) {
            // A read error leaves aItems null, so the card shows the empty case below instead of
            // failing the bind.
            e.printStackTrace();
        }
        if (aItems == null || aItems.isEmpty()) {
            TextView aNone = new TextView(mContext);
            aNone.setPadding(10, 10, 10, 10);
            aNone.setText(R.string.content_none);
            mLayout.addView(aNone);
            return;
        }
        // subList covers the first min(3, size) items. For example, 5 items give rows 0 to 2 plus
        // a button, and 2 items give two rows and no button.
        for (final TravelItem aItem : aItems.subList(0, Math.min(MAX_ENTRIES, aItems.size()))) {
            TextView aRow = new TextView(mContext);
            aRow.setPadding(10, 10, 10, 10);
            // The light form, and items without a category, show the headline alone; otherwise the
            // category follows on a second line.
            aRow.setText(mLight || aItem.getCat() == null ? aItem.getHeadline() : aItem.getHeadline() + "\n" + aItem.getCat());
            aRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start(aItem);
                }
            });
            mLayout.addView(aRow);
        }
        // Both conditions are needed: more items than are shown, and a screentype on the block,
        // because the button opens the block itself.
        if (aItems.size() > MAX_ENTRIES && pBlock.getScreentype() != null) {
            Button aAll = new Button(mContext);
            aAll.setText(pBlock.getHeadline());
            aAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start(pBlock);
                }
            });
            mLayout.addView(aAll);
        }
    }

    void start(TravelItem pTravelItem) {
        try {
            Intent aIntent = DisplayController.handle(mContext, pTravelItem);
            // The headline travels as the "tlc.title" extra to the opened screen.
            aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
            mContext.startActivity(aIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
