/*
 * Shows the saved watchlist as a list beside a detail pane and lets the user open, remove or clear
 * entries. onCreate reads the display context from the activity's intent extras and calls init.
 * init loads the items through initAdapter on a background thread, then builds the list through
 * initList on the UI thread. Each removal or clear writes to WatchlistRepository and runs init
 * again. A click resolves an intent through lookupContext; on tablets it either swaps the detail
 * pane or starts an activity, and if a launch fails it retries with other class names.
 */
package com.wellatix.android.guide.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.TravelMenuActivity;
import com.wellatix.android.guide.WatchlistActivity;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Watchlist_Fragment extends ListFragment implements AdapterView.OnItemClickListener {

 /**
  * Menu ids offset from Menu.FIRST so the two stay distinct: MENU_CLEAR is used in the options
  * menu and MENU_REMOVE in the context menu.
  */
 private static final int MENU_CLEAR = Menu.FIRST;
 private static final int MENU_REMOVE = Menu.FIRST + 1;
 private AbstractLocationAwareAdapter mListAdapter;
 private DisplayContext mDisplayContext;
 private WatchlistRepository mWatchlistHandler;
 private boolean mFastScrollEnabled;
 /**
  * Set by initList when the adapter has no rows; onPrepareOptionsMenu then leaves out the clear
  * item.
  */
 private boolean mEmpty = false;
 /**
  * When true, a tablet click on a detail-screen item moves the map fragment in the detail pane to
  * that item instead of replacing the pane; showDetail and items without a location set it false.
  */
 boolean isMapView = false;

 public static Watchlist_Fragment newInstance() {
	return new Watchlist_Fragment();
 }

 @Override
 public void onCreate(Bundle icicle) {
  super.onCreate(icicle);

  // The extras must be non-null here; the display context they carry is passed on to the detail
  // fragments.
  final Bundle b = getActivity().getIntent().getExtras();

  mDisplayContext = (DisplayContext) b.getSerializable("tlc.displaycontext");
  mFastScrollEnabled = true;
  setHasOptionsMenu(true);

  getActivity().setTitle(R.string.m_desc_watchlist);
  // Runs before onCreateView, but the list view is touched only later in the UI-thread callback,
  // once the view exists.
  init();
 }

 @Override
 public void onPrepareOptionsMenu(Menu menu) {
  // Removed first so that repeated prepares never add a second clear item; it is added back only
  // while the list has entries.
  menu.removeItem(MENU_CLEAR);
  if (!mEmpty) {
   menu.add(0, MENU_CLEAR, 0, R.string.watchlist_clear).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
  }
 }

 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  boolean ret;

  switch (item.getItemId()) {
  case MENU_CLEAR:
   clearWatchlist();
   ret = true;
   break;
  default:
   ret = super.onOptionsItemSelected(item);
  }
  return ret;
 }

 @Override
 public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
  menu.add(0, MENU_REMOVE, 0, R.string.watchlist_remove);
  super.onCreateContextMenu(menu, v, menuInfo);
 }

 /**
  * Set when initList highlights the first row; onItemClick then resets that row's background
  * before showing the clicked item.
  */
 TravelItem firstListItem;

 @Override
 public boolean onContextItemSelected(MenuItem item) {
  switch (item.getItemId()) {
  case MENU_REMOVE:
   AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
   // menuInfo.position counts the header row; the adapter index does not.
   int index = menuInfo.position - getListView().getHeaderViewsCount();
   // A negative index means the header row was long-pressed, so nothing is removed. For example,
   // position 3 with one header gives adapter index 2.
   if (index >= 0)
    removeItem(this.mListAdapter.getItem(index));
   break;
  }
  // Super is called even after handling, so its result is returned.
  return super.onContextItemSelected(item);
 }

 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  super.onCreateView(inflater, container, savedInstanceState);
  // Only the list comes from this layout; initList and initFooter look up the progress, text and
  // footer views through the activity.
  return inflater.inflate(R.layout.main, container, false);
 }

 void init() {
  // The spinner is switched off again in the UI-thread callback, after initList.
  getActivity().setProgressBarIndeterminateVisibility(true);

  final Activity activity = getActivity();
  Thread loadThread = new Thread(new Runnable() {
   @Override
   public void run() {
    initAdapter();
    // The activity is taken before loading, as the fragment may be detached by the time loading
    // finishes; a screen left meanwhile has no list to fill.
    activity.runOnUiThread(new Runnable() {
     @Override
     public void run() {
      if (getActivity() == null)
       return;
      initList();
      getActivity().setProgressBarIndeterminateVisibility(false);
     }
    });
   }
  }, "Loading");

  loadThread.start();
 }

 /**
  * A ViewStub replaces itself on inflate, so this can succeed only once per layout.
  */
 void initFooter() {
  final ViewStub aViewStub = (ViewStub) getActivity().findViewById(R.id.footer_stub);
  aViewStub.setLayoutResource(R.layout.footer_text);

  final View aView = aViewStub.inflate();
  final TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
  aTextView.setText(R.string.m_desc_watchlist);

  FooterHelper.adaptHome(getActivity(), aView);
 }

 /**
  * Runs on the loading thread. On failure the error is logged and mListAdapter keeps its previous
  * value.
  */
 void initAdapter() {
  try {
   mWatchlistHandler = new WatchlistRepository(getActivity());
   List<TravelItem> aTravelItems = mWatchlistHandler.getWatchlist();
   // A null watchlist is treated as empty, so the adapter gets zero rows and initList takes its
   // empty branch.
   if (aTravelItems == null) {
    aTravelItems = Collections.emptyList();
   }

   mListAdapter = new MenuScreen3Adapter(getActivity(), R.layout.menu_screen_3, aTravelItems);
  } catch (Exception ex) {
   Log.e(WatchlistActivity.class.getName(), "failed to init watchlist adapter", ex);
  }
 }

 void initList() {
  final ListView aListView = getListView();
  final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
  final View headerview = inflater.inflate(R.layout.favouriten_header, null, false);
  final View del_btn = headerview.findViewById(R.id.del_favs);
  del_btn.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    showDelFavs();
   }
  });

  // init runs again after each removal on the same list view, so the header is added on the first
  // load only, before setAdapter as older list views need.
  if (aListView.getHeaderViewsCount() == 0)
   aListView.addHeaderView(headerview);

  aListView.setAdapter(mListAdapter);
  aListView.setOnItemClickListener(this);

  aListView.setFastScrollEnabled(this.mFastScrollEnabled);

  registerForContextMenu(aListView);

  // Empty case: hides the spinner, turns the progress text into a "no entries" message and puts
  // Empty_Fragment in the detail pane.
  if (mListAdapter.getCount() == 0) {
   final ProgressBar pb = (ProgressBar) getActivity().findViewById(android.R.id.progress);
   pb.setVisibility(View.GONE);
   final TextView aTextView = (TextView) getActivity().findViewById(R.id.progresstext);
   aTextView.setPadding(10, 10, 10, 10);
   aTextView.setBackgroundResource(R.drawable.view_item_bg);

   aTextView.setText(R.string.watchlist_none);
   aListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

   Empty_Fragment frag = Empty_Fragment.newInstance();
   getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, frag).commit();
   mEmpty = true;
  } else {
   // Non-empty case: the first item's detail is shown, with a null display context, and its row is
   // highlighted, so the screen opens with a detail already visible.
   final TravelMenuDetailFragment detail = TravelMenuDetailFragment.newInstance(lookupContext(mListAdapter.getItem(0)), null, false);
   getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, detail).commit();
   mListAdapter.highlightFirstItem(true);
   firstListItem = mListAdapter.getItem(0);
  }

  getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
 }

 @Override
 public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
  Log.d("Watchlistfrag", "onclick: " + position + " ges: " + getListView().getChildCount());
  // getItemAtPosition on the list view counts the header itself, so the raw position is used here,
  // unlike in the context menu.
  final TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);
  if (firstListItem != null) {
   // Child 1 is the first item row after the header while the list is scrolled to its top; this
   // undoes the highlight that initList set.
   getListView().getChildAt(1).setBackgroundDrawable(getResources().getDrawable(R.drawable.list_bg));
  }
  this.showTavelDetail(aTravelItem);
 }

 private void showTavelDetail(final TravelItem aTravelItem) {
  try {
   final Intent aIntent = lookupContext(aTravelItem);

   // A search intent from DisplayController opens the search UI instead of launching a screen.
   if (Intent.ACTION_SEARCH.equals(aIntent.getAction())) {
    getActivity().onSearchRequested();
   } else {
    aIntent.putExtra("tlc.title", aTravelItem.getHeadline());

    try {

     // On tablets, detail-screen intents stay in this activity: the detail pane is swapped or the
     // map moved, and the method returns without calling startActivity. List-screen intents are
     // redirected to their fragment-activity variants. On phones the intent is started unchanged.
     if (TabletHelper.isTablet(getActivity().getApplicationContext())) {
      if (aIntent.getComponent() != null) {
       if (aIntent.getComponent().getClassName() != null) {
        // jeder screen hat ein Detailfragment, bis auf ein paar abweichungen
        Log.d("TravelMenuFragmentActivity", "onItemClick " + aIntent.getComponent().getClassName());

        //suche nach allen listenktivitäten und erzeuge stattdessen fragmentactivities
        if (aIntent.getComponent().getClassName().equals(TravelDetailActivity.class.getName())) {
         if (!aTravelItem.hasLocation()) {

          isMapView = false;

         }

         if (aIntent.getComponent().getClassName().equals(TravelDetailActivity.class.getName())) {
          if (isMapView) {
           if (TabletHelper.isOffline(getActivity())) {

            final TravelMenuOfflineMap_Fragment map = (TravelMenuOfflineMap_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);
            map.showPoint(aTravelItem);
           } else {

            final TravelMenuOnlineMap_Fragment map = (TravelMenuOnlineMap_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);
            map.showPoint(aTravelItem);
           }
           return;
          } else {
           final TravelMenuDetailFragment detail = TravelMenuDetailFragment.newInstance(lookupContext(aTravelItem), mDisplayContext, false);

           getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, detail).commit();
          }

          return;
         }

        } else {

        if (aIntent.getComponent().getClassName().equals(TravelMenuActivity.class.getName())) {

         aIntent.setClass(getActivity(), TravelMenuFragmentActivity.class);
        } else if (aIntent.getComponent().getClassName().equals(WatchlistActivity.class.getName())) {

         aIntent.setClass(getActivity(), WatchlistFragmentActivity.class);
        }
        }
       }
      }
     }
     startActivity(aIntent);
    } catch (Exception e) {
     // retry with the activity class resolved in this app's package, then in the sibling "ttg" package
     try {
      // The substring keeps the leading dot, so "a.b.TravelDetailActivity" gives
      // ".TravelDetailActivity", which is appended to this app's package name.
      String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
      aIntent.setClassName(getActivity().getPackageName(), getActivity().getPackageName() + classNameforIntent);
      startActivity(aIntent);

     } catch (Exception ex) {
      try {
       String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
       // Replaces the last segment of the package name with "ttg". For example, package
       // "x.y.guide" yields class "x.y.ttg.TravelDetailActivity", still looked up in package
       // "x.y.guide".
       aIntent.setClassName(getActivity().getPackageName(), getActivity().getPackageName().substring(0, getActivity().getPackageName().lastIndexOf('.') + 1) + "ttg" + classNameforIntent);
       startActivity(aIntent);
      } catch (Exception o) {
       Log.e(getClass().getName(), "failed", o);
      }
     }
    }
   }
  } catch (Exception e) {

  }
 }

 /**
  * Running init again rebuilds the adapter from the now-empty repository; initList guards against
  * adding the header twice.
  */
 private void clearWatchlist() {
  this.mWatchlistHandler.clearWatchlist();
  init();
 }

 private void removeItem(TravelItem pTravelItem) {
  this.mWatchlistHandler.removeWatchItem(pTravelItem);
  init(); // Probably better to implement the listview to keep all other
  // entries and just remove the required entry...
 }

 /**
  * Returns null when DisplayController throws; callers pass the result on without checking it.
  */
 protected synchronized Intent lookupContext(final TravelItem aTravelItem) {

  Intent aIntent = null;

  if (aIntent == null) {
   try {
    Log.d("package name", getActivity().getPackageName());
    aIntent = DisplayController.handle(getActivity(), getActivity().getApplicationContext(), aTravelItem);

   } catch (Exception ex) {
    Log.e(StartActivity.class.getName(), "failed to show load travelitem context", ex);
   }
  }
  return aIntent;
 }

 public void showDetail(TravelItem travelItem) {
  Intent intent = lookupContext(travelItem);

  // Resetting isMapView makes later tablet clicks replace the detail pane instead of moving a map.
  TravelMenuDetailFragment detailFrag = TravelMenuDetailFragment.newInstance(intent, mDisplayContext, false);
  getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, detailFrag).commit();
  isMapView = false;

 }

 /**
  * Snapshot taken by showDelFavs. The dialog's indices point into this list, so removeItem(int)
  * finds the right entries while the repository changes underneath.
  */
 List<TravelItem> watchlistItems;

 private void showDelFavs() {
  watchlistItems = mWatchlistHandler.getWatchlist();
  String[] items = new String[watchlistItems.size()];
  // Holds boxed Integer indices. Removal uses Integer.valueOf so that it removes by value; a plain
  // int would remove by position.
  final ArrayList selectedItems = new ArrayList();
  for (int i = 0; i < watchlistItems.size(); i++) {
   items[i] = watchlistItems.get(i).getHeadline();
  }

  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

  builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
   @Override
   public void onClick(DialogInterface dialog, int which, boolean isChecked) {

    if (isChecked) {
     selectedItems.add(which);
    } else if (selectedItems.contains(which)) {
     selectedItems.remove(Integer.valueOf(which));
    }
   }
  });

  builder.setPositiveButton(getResources().getString(R.string.watchlist_del), new DialogInterface.OnClickListener() {

   @Override
   public void onClick(DialogInterface dialog, int which) {
    // Each checked index is removed from the repository. Unlike removeItem(TravelItem), this does
    // not run init; instead a fresh Watchlist_Fragment replaces the list container and loads the
    // shortened list.
    for(final int i: (ArrayList<Integer>)selectedItems){
    removeItem(i);
    }
    getActivity().getSupportFragmentManager().beginTransaction().remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview));
    final Watchlist_Fragment watchlistfrag = Watchlist_Fragment.newInstance();
    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.listview, watchlistfrag).commit();
   }
  }).setNegativeButton(getResources().getString(R.string.watchlist_cancel), new DialogInterface.OnClickListener() {
   public void onClick(DialogInterface dialog, int id) {
    dialog.dismiss();
   }
  });

  builder.setTitle(getResources().getString(R.string.watchlist_clear));
  builder.create().show();

 }

 /**
  * Used only by the delete dialog. It indexes the snapshot in watchlistItems, not the adapter.
  */
 private void removeItem(int i) {
  Log.d("mf_Watchlist", "remove item : " + watchlistItems.get(i).getHeadline());
  mWatchlistHandler.removeWatchItem(watchlistItems.get(i));
 }

 /**
  * Drops the checked-row state and the focus from the list view.
  */
 public void clearListSelections() {
  getListView().clearChoices();
  getListView().clearFocus();
 }

}
