/*
 * Maps each TravelItem in a list to one of several card layouts and fills the matching
 * RecyclerView holder. getItemViewType turns the item's type string (and, for banners, its screen
 * type) into an int. onCreateViewHolder turns that int into an inflated layout and a holder class.
 * onBindViewHolder then passes the item to the holder by its class rather than by the int. The
 * list and the Context are given once in the constructor, and the Context is passed to most
 * holders.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The values are distinct, so RecyclerView keeps a separate pool of recycled holders for each
     * type. BANNER and BANNER_2_1 build the same holder and layout, but their holders are never
     * reused for each other.
     */
    public static int CARDVIEW_TYPE_NULL = -99;
    public static int CARDVIEW_TYPE_TEXT = 0;
    public static int CARDVIEW_TYPE_IMAGE = 1;
    public static int CARDVIEW_TYPE_GALLERY = 2;
    public static int CARDVIEW_TYPE_LIST_TEASER = 3;
    public static int CARDVIEW_TYPE_DESTINATION = 4;
    public static int CARDVIEW_TYPE_BANNER = 5;
    public static int CARDVIEW_TYPE_MAP = 6;
    public static int CARDVIEW_TYPE_LIST_TEASER_LIGHT = 7;
    public static int CARDVIEW_TYPE_BANNER_2_1 = 8;

    /**
     * Stored as given, with no copy; the adapter reads it at every call, so positions refer to
     * whatever the list holds at that moment.
     */
    private List<TravelItem> travelItems;
    private Context mContext;


    public CardListAdapter(List<TravelItem> travelItems, Context pContext) {
        this.travelItems = travelItems;
        mContext = pContext;
    }


    //Returns the type of the view. This will be callend when the onCreateViewHolder will be called
    @Override
    public int getItemViewType(int position) {

        // Stays NULL only when the item's type is null; every non-null type maps to a real layout
        // further down.
        int aCardViewType = CARDVIEW_TYPE_NULL;

        if(travelItems.get(position).getType() != null){

            // Matching uses equals, so it is exact and case-sensitive; "cards_list_block",
            // "cards_favorite_block" and "cards_myguide_block" all share the list teaser type.
            if(travelItems.get(position).getType().equals("cards_text_block")){

                aCardViewType = CARDVIEW_TYPE_TEXT;

            }else if(travelItems.get(position).getType().equals("cards_image_block")){

                aCardViewType = CARDVIEW_TYPE_IMAGE;

            }else if(travelItems.get(position).getType().equals("cards_gallery_block")){

                aCardViewType = CARDVIEW_TYPE_GALLERY;

            }else if (travelItems.get(position).getType().equals("cards_list_block")
                    || travelItems.get(position).getType().equals("cards_favorite_block")
                    || travelItems.get(position).getType().equals("cards_myguide_block")
                ){

                aCardViewType = CARDVIEW_TYPE_LIST_TEASER;

            }else if(travelItems.get(position).getType().equals("cards_custom_list_block_light")){

                aCardViewType = CARDVIEW_TYPE_LIST_TEASER_LIGHT;

            }else if(travelItems.get(position).getType().equals("cards_main_block")){

                aCardViewType = CARDVIEW_TYPE_DESTINATION;

            }else if(travelItems.get(position).getType().equals("cards_banner_block")){

                // The screen type is compared ignoring case, so "2x1" and "2X1" both give
                // BANNER_2_1 and any other value gives BANNER.
                if (travelItems.get(position).getScreentype().equalsIgnoreCase("2x1"))
                    aCardViewType = CARDVIEW_TYPE_BANNER_2_1;
                else
                    aCardViewType = CARDVIEW_TYPE_BANNER;

            }else if(travelItems.get(position).getType().equals("cards_map_block")){

                aCardViewType = CARDVIEW_TYPE_MAP;

            } else{

                // An unknown non-null type is shown as a text card.
                aCardViewType = CARDVIEW_TYPE_TEXT;
            }
        }

        return aCardViewType;

    }

    //To creat the ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        //Depending on the Type of the view we create the different Viewholder
        if (viewType == CARDVIEW_TYPE_NULL){
            // A bare, empty View for items without a type; onBindViewHolder gives this holder
            // nothing.
            View v = new View(viewGroup.getContext());
            viewHolder = new CardViewNullHolder(v);

        }else if (viewType == CARDVIEW_TYPE_TEXT){
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_text, viewGroup, false);
            viewHolder = new CardViewTextHolder(v);

        }else if (viewType == CARDVIEW_TYPE_IMAGE){
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_image, viewGroup, false);
            viewHolder = new CardViewImageHolder(v, mContext);

        }else if (viewType == CARDVIEW_TYPE_GALLERY){
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_gallery, viewGroup, false);
            viewHolder = new CardViewGalleryHolder(v, mContext);

        }else if (viewType == CARDVIEW_TYPE_LIST_TEASER){
            Log.i("CARDVIEW", "CREATE CARDVIEW_TYPE_LIST_TEASER");
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_list_teaser, viewGroup, false);
            // The plain and light list teasers share one layout, and the boolean passed to the
            // holder is the only difference: false here, true for the light type.
            viewHolder = new CardViewListTeaserHolder(v, mContext, false);

        }else if(viewType == CARDVIEW_TYPE_LIST_TEASER_LIGHT){
            Log.i("CARDVIEW", "CREATE CARDVIEW_TYPE_LIST_TEASER_LIGHT");
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_list_teaser, viewGroup, false);
            viewHolder = new CardViewListTeaserHolder(v, mContext, true);

        }else if(viewType == CARDVIEW_TYPE_DESTINATION){
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_destination, viewGroup, false);
            viewHolder = new CardViewDestinationHolder(v, mContext);

        } else if (viewType == CARDVIEW_TYPE_BANNER || viewType == CARDVIEW_TYPE_BANNER_2_1){
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_banner, viewGroup, false);
            viewHolder = new CardViewBannerHolder(v, mContext);

        }else if (viewType == CARDVIEW_TYPE_MAP){

            // If inflating the map layout or building its holder throws, the error is logged and a
            // text holder is returned for the map type, so the row shows an empty text card
            // instead of crashing the list.
            try {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_map, viewGroup, false);
                viewHolder = new CardViewMapHolder(v, mContext);
            } catch (Exception e){
                Log.e("Wellatix", e.getMessage(), e);
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_text, viewGroup, false);
                viewHolder = new CardViewTextHolder(v);
            }
        } else{
            // DEFAULT TYPE --> Achtung wird eigentlich nie aufgerufen, weil getItemViewType nur vordefinierte Typen liefert
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_type_text, viewGroup, false);
            viewHolder = new CardViewTextHolder(v);

        }

        return viewHolder;
    }

    //This method is called when binding the data to the holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // Dispatch below is by holder class, so text, gallery, map, null-type and map-fallback
        // holders get no item data from this method.
        TravelItem tTravelItem = travelItems.get(position);
        Log.i("CARDVIEW", "CARDVIEW onBindViewHolder " + position + " Typ: " + String.valueOf((viewHolder.getClass())) + "header: " + tTravelItem.getHeadline());

        if(viewHolder instanceof  CardViewListTeaserHolder){
            TravelItem aTravelItem = travelItems.get(position);
            ((CardViewListTeaserHolder) viewHolder).initAdapter(aTravelItem);

        }else if(viewHolder instanceof  CardViewDestinationHolder){

            TravelItem aTravelItem = travelItems.get(position);
            ((CardViewDestinationHolder) viewHolder).initData(aTravelItem);

        }else if(viewHolder instanceof  CardViewImageHolder){

            TravelItem aTravelItem = travelItems.get(position);
            ((CardViewImageHolder) viewHolder).initAdapter(aTravelItem);
        } else if(viewHolder instanceof  CardViewBannerHolder){

            TravelItem aTravelItem = travelItems.get(position);
            ((CardViewBannerHolder) viewHolder).initBanner(aTravelItem);
        }

    }

    //This method returns the number of travel items
    @Override
    public int getItemCount() {

        // A null list gives zero items, so RecyclerView never asks getItemViewType or
        // onBindViewHolder for a position and the null list is never read.
        return travelItems == null ? 0 : travelItems.size();

    }


}
