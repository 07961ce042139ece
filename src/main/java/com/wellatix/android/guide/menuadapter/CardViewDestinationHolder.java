/*
 * Fills the destination header card: a name label, an image gallery with one dot per image, four
 * navigation buttons and a button that opens the list of other guides. initData does all setup
 * once for each holder, reading three content files through TravelContentRepository: the author
 * file for the name, the item's slideshow file for the images and the item's content file for the
 * buttons. Each step catches its own exceptions, so a failing file leaves only its own part of the
 * card empty. Clicks turn items into Intents through DisplayController and start them from the
 * held Context, which initGallery and onImageReceived also cast to Activity.
 */
package com.wellatix.android.guide.menuadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.content.ImpressionAdapter;
import com.wellatix.android.guide.dialogs.OtherTravelGuidesActivity_Dialog;
import com.wellatix.android.guide.gttg.OtherTravelGuidesActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

public class CardViewDestinationHolder extends RecyclerView.ViewHolder implements ImageReceivedCallback {

    public Gallery galleryName;
    LinearLayout mDotsLayout; //Layout mit den Punkten für die Galerie

    Button mButton1;
    Button mButton2;
    Button mButton3;
    Button mButton4;
    TextView mRZName;
    Button mButtonRZmanage;

    Context mContext;

    ImageView[] mDotsImage; //Array mit ImageViews für die Punkte der Gallery
    /**
     * Set after the first initData and never reset, so a recycled holder keeps showing the first
     * item it was bound to.
     */
    boolean initialized = false;

    public CardViewDestinationHolder(View itemView, Context pContext) {
        super(itemView);
        mContext = pContext;
        galleryName = (Gallery) itemView.findViewById(R.id.card_view_destination_gallery);
        mDotsLayout = (LinearLayout) itemView.findViewById(R.id.image_count_destination);
        mButton1 = (Button) itemView.findViewById(R.id.button_card_destination_1);
        mButton2 = (Button) itemView.findViewById(R.id.button_card_destination_2);
        mButton3 = (Button) itemView.findViewById(R.id.button_card_destination_3);
        mButton4 = (Button) itemView.findViewById(R.id.button_card_destination_4);
        mRZName = (TextView) itemView.findViewById(R.id.card_destination_rz_name);
        mButtonRZmanage = (Button) itemView.findViewById(R.id.button_card_destination_manage);
        initialized = false;
    }



    /**
     * Binds after the first change nothing, even for a different TravelItem.
     */
    void initData(TravelItem pTravelItem){

        if(!initialized){
            try{
                TravelContent aRZDescription =  TravelContentRepository.readContent(mContext, "author.tlc");
                // The name is the category of the first item in the author file. Any failure, such
                // as a missing file or an empty list, falls through to the stored property.
                String aRZName = aRZDescription.getTravelItems().get(0).getCat();

                mRZName.setText(aRZName);
            } catch (Exception e){
                e.printStackTrace();

                String aRZName = TTG_App.loadProp(mContext, TTG_App.PROP_DEST_NAME);
                // The stored name is used only when it is non-null and not the string "0";
                // otherwise the label keeps its layout text.
                if(aRZName!= null && !aRZName.equals("0"))
                    mRZName.setText(TTG_App.loadProp(mContext, TTG_App.PROP_DEST_NAME));
            }

            initGallery(pTravelItem);

            initButtons(pTravelItem);
        }
        // Set even when parts failed, because initGallery and initButtons catch their own
        // exceptions and return normally.
        initialized = true;
    }


    private void initButtons(TravelItem pTravelItem){

            // Wired before the content file is read, so this button works even when the other four
            // cannot be set up.
            mButtonRZmanage.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOtherTravelGuidesActivity();
                }
            });

            try{
            // Requires at least four items. With fewer, get() throws, and the remaining buttons
            // stay unset.
            TravelContent aTabContent =  TravelContentRepository.readContent(mContext, pTravelItem.getContent() + ".tlc", null);
            // Each listener captures aTabContent and reads its item at click time, so button n
            // always opens item n - 1 of this same content.
            mButton1.setText(aTabContent.getTravelItems().get(0).getHeadline());

            mButton1.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNextScreen(aTabContent.getTravelItems().get(0));
                }
            });

            mButton2.setText(aTabContent.getTravelItems().get(1).getHeadline());
            mButton2.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startNextScreen(aTabContent.getTravelItems().get(1));
                }
            });

            mButton3.setText(aTabContent.getTravelItems().get(2).getHeadline());
            mButton3.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startNextScreen(aTabContent.getTravelItems().get(2));
                }
            });

            mButton4.setText(aTabContent.getTravelItems().get(3).getHeadline());
            mButton4.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startNextScreen(aTabContent.getTravelItems().get(3));
                }
            });

            } catch (Exception e){
                e.printStackTrace();
            }

    }


    /**
     * Any exception while building or starting the Intent is printed, and the tap does nothing.
     */
    void startNextScreen(TravelItem pTabItem0){

        try{
            android.content.Intent aIntent = DisplayController.handle(mContext, pTabItem0);
            mContext.startActivity(aIntent);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    void showOtherTravelGuidesActivity(){
        // A TravelItem built in code that describes the destination-change screen; DisplayContext
        // loads content for it before the Intent is built.
        TravelItem ti = new TravelItem();
        ti.setContent("destination_change");
        ti.setHeadline(mContext.getString(R.string.load_travel_content));
        ti.setScreentype("menu_screen_destination_change");

        DisplayContext aDisplayContext = new DisplayContext(ti);
        try {
            aDisplayContext.loadContent(mContext);
        } catch (Exception e) {
            // Fehler beim Laden wird bewusst ignoriert
        }

        Intent aIntent = new Intent(mContext, OtherTravelGuidesActivity.class);

        // Tablets get the dialog variant of the activity; the extras are the same for both.
        if (TabletHelper.isTablet(mContext)) {
            aIntent = new Intent(mContext, OtherTravelGuidesActivity_Dialog.class);
        }

        aIntent.putExtra("tlc.displaycontext", aDisplayContext);
        aIntent.putExtra("tlc.travelitem", aDisplayContext.getOneItem());
        // The title goes in as a string resource id, not as text.
        aIntent.putExtra("tlc.title", R.string.all_travel_destinations);

        mContext.startActivity(aIntent);
    }


    private void initGallery(TravelItem pTravelItem){

        try {

            //Wir bestimmen die Hoehe unseres Displays
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            //Die Bilder der Gallery stehen im Slideshow tlc file --> jetzt dazu den inhalt bestimmen
            TravelContent aImagesContent =  TravelContentRepository.readContent(mContext, pTravelItem.getSlideshow()+".tlc", null);
            // The image height is the screen height divided by 1.7, so 1920 px gives 1129. The
            // holder passes itself as the callback, so loaded images come back through
            // onImageReceived.
            ImpressionAdapter mAdapter = new ImpressionAdapter(mContext, aImagesContent.getTravelItems(), R.layout.card_gallery_item , this, mContext.getResources(), 600, (int) (displaymetrics.heightPixels / 1.7), true);

            galleryName.setAdapter(mAdapter);
            // The gallery is set to the same height that was given to the adapter, so the row fits
            // the images.
            galleryName.getLayoutParams().height =  (int) (displaymetrics.heightPixels / 1.7);

            galleryName.setSelection(0, true);

        }
        catch(Exception e){
            e.printStackTrace();
        }


        // Runs outside the try. If the adapter was never set, there are no dots to build.
        if (galleryName.getAdapter() == null)
            return;
        // One dot per gallery item; the array is sized once here and used by the selection
        // listener below.
        int mDotsCount = galleryName.getAdapter().getCount();
        mDotsImage = new ImageView[mDotsCount];

        //Wir loeschen erstmal eventuelle Views die es gibt, da wir irgendwie hier 2x landen
        mDotsLayout.removeAllViews();

        //Fuer jedes Bild einen Punkt anlegen
        for (int i = 0; i < mDotsCount; i++) {
            mDotsImage[i] = new ImageView(mContext);
            mDotsImage[i].setImageResource(R.drawable.gallery_dot);
            mDotsLayout.addView(mDotsImage[i]);
        }

        // The first dot starts active to match setSelection(0) above.
        if (mDotsImage!= null && mDotsImage.length > 0)
            mDotsImage[0].setImageResource(R.drawable.gallery_dot_active);

        //Wenn auf  ein neues Element gedrueckt wird
        galleryName.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected( AdapterView parent, View view, int pos, long id )
            {
                //Alle Punkte wieder graeu oder weiss machen
                for (int i = 0; i < galleryName.getAdapter().getCount(); i++ ){
                    // All dots are reset and then the dot at pos is marked. This relies on the
                    // adapter still having the count that was used to size mDotsImage.
                    mDotsImage[i].setImageResource(R.drawable.gallery_dot);
                }
                //Aktives Bild schwarz machen
                mDotsImage[pos].setImageResource(R.drawable.gallery_dot_active);
            }

            @Override
            public void onNothingSelected( AdapterView arg0 ) {}
        } );

    }


//------------------------------------------------------
// *** BEGIN interface ImageReceivedCallback methode
//------------------------------------------------------
    @Override
    public void onConnectionError(Exception pE) {}

    /**
     * The displayer is a Runnable posted to the UI thread, because views may only be changed
     * there; this needs mContext to be an Activity.
     */
    @Override
    public void onImageReceived(ImageDisplayer pImageDisplayer) {
        ((Activity) mContext).runOnUiThread(pImageDisplayer);
    }

    //------------------------------------------------------
    // *** END interface methode
    //------------------------------------------------------


}
