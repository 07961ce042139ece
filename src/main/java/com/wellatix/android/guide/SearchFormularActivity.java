/*
 * Builds a search form at runtime from the items of the DisplayContext passed in the launching
 * Intent, adding one inflated row per item whose screentype is label, single, multiple, text or
 * checkfree. Each row writes the user's input back into its own TravelItem: chosen values and text
 * go into contact data, multi-select check states into cat, and the checkbox into business hours.
 * The send button passes the main TravelItem and the DisplayContext, whose items now carry those
 * values, as extras to SearchPropertiesActivity. onCreate must read the extras before calling
 * init, because init builds every row from mDisplayContext.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class SearchFormularActivity extends Activity implements OnClickListener{
    public DisplayContext mDisplayContext;
    private TravelItem mTravelItem;
    private String mTitle;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);     
             
    	// Window features must be requested before setContentView, which happens later in init;
    	// the progress indicator is switched on and off there.
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);   	
    		
    	
    	// The hide_title string resource decides between a title-less window and an action bar
    	// with up navigation.
    	if(getString(R.string.hide_title).equals("yes")){
            requestWindowFeature(Window.FEATURE_NO_TITLE);
    	}
    	else{
        	// getBoolean returns false when the key is absent, so up navigation is shown unless
        	// the caller sets DISABLE_HOME to true.
        	boolean showHome =  getIntent().getExtras().getBoolean("DISABLE_HOME");
	        if(getActionBar()!=null && !showHome){
		        getActionBar().setHomeButtonEnabled(true);
		        getActionBar().setDisplayHomeAsUpEnabled(true);
	        }
    	}
    	        
        final Bundle aBundle =  getIntent().getExtras();
        mTravelItem = (TravelItem)aBundle.get("tlc.travelitem");
        mTitle = mTravelItem.getHeadline();
        mDisplayContext = (DisplayContext)aBundle.getSerializable("tlc.displaycontext");
    	setTitle(mTitle);
        // Runs last, since init reads mDisplayContext and the row listeners write into the items
        // it holds.
        init();                        
    }      
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    }
    
	@Override
	protected void onResume() {	
		super.onResume();
	}
       
    /**
     * Rows appear in the order of getAllItems; items whose screentype is null or not one of the
     * five handled values get no row.
     */
    void init() {
    	setContentView(R.layout.main_search_formular);
    	 	 
    	LinearLayout aViewStub = (LinearLayout)findViewById(R.id.search_content);
       	LayoutInflater inflater = LayoutInflater.from(this);    	
    	
    	List<TravelItem> aTravelItems = mDisplayContext.getAllItems();
    	
    	for (TravelItem aTravelItem : aTravelItems) {
    		if (aTravelItem.getScreentype()!=null  && aTravelItem.getScreentype().equals("label"))
    			addLabel(inflater, aViewStub, aTravelItem);
    		else if (aTravelItem.getScreentype()!=null  && aTravelItem.getScreentype().equals("single"))
    			addSingleSelect(inflater, aViewStub, aTravelItem);
    		else if (aTravelItem.getScreentype()!=null  && aTravelItem.getScreentype().equals("multiple"))
    			addMultipleSelect(inflater, aViewStub, aTravelItem);
    		else if (aTravelItem.getScreentype()!=null  && aTravelItem.getScreentype().equals("text"))
    			addTextField(inflater, aViewStub, aTravelItem,this);
    		else if (aTravelItem.getScreentype()!=null  && aTravelItem.getScreentype().equals("checkfree"))
    			addCheckField(inflater, aViewStub, aTravelItem, this);
    	}
    	
    	// Removing and re-adding the send button moves it after all rows just inflated into the
    	// same container, so it always stays last.
    	Button searchButton = (Button) findViewById(R.id.send);
    	searchButton.setOnClickListener(this);
    	aViewStub.removeView(searchButton);    	
    	aViewStub.addView(searchButton);
    	
		// The worker thread only posts the hide call back to the UI thread, so the indicator shows
		// until that posted runnable runs.
		setProgressBarIndeterminateVisibility(true);
		 new Thread(new Runnable() {  
             public void run() {  
            	    runOnUiThread(new Runnable() {
						public void run() {
							setProgressBarIndeterminateVisibility(false);
						}
					});
             }  
		 }, "Loading and calculate").start();
		
		 // Focusing the button keeps a text row from taking initial focus, which would make its
		 // focus listener force the soft keyboard open.
		 searchButton.requestFocus();
    }
    
    /**
     * Label rows show only the item's headline and record no input.
     */
    private void addLabel(LayoutInflater pInflater, LinearLayout pViewStub, TravelItem pTravelItem) {
    	View aView = pInflater.inflate(R.layout.component_property_search_label, pViewStub, false);    	
    	TextView aTextView = (TextView) aView.findViewById(R.id.component_label);    	
    	aTextView.setText(pTravelItem.getHeadline());    	
    	pViewStub.addView(aView);
    }

    /**
     * Text rows keep contact data equal to the whole current text, since each change copies the
     * full field content.
     */
    private void addTextField(LayoutInflater pInflater, LinearLayout pViewStub, final TravelItem pTravelItem, final Activity pActivity) {
    	View aView = pInflater.inflate(R.layout.component_property_search_textfield, pViewStub, false);    	
    	final EditText aEditText = (EditText) aView.findViewById(R.id.component_textfiled);

    	aEditText.addTextChangedListener(new TextWatcher() {	
			public void afterTextChanged(Editable s) {
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				pTravelItem.setContactData(s.toString());
			}
    	});
    	
    	aEditText.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				 // Focus gain forces the soft keyboard open and focus loss hides it for this
				 // field's window.
				 if (v.equals(aEditText)) {
                     if (hasFocus) {
                    	 ((InputMethodManager)pActivity.getSystemService(Service.INPUT_METHOD_SERVICE)).showSoftInput(aEditText, InputMethodManager.SHOW_FORCED);
                     }
                     else {
                    	 ((InputMethodManager)pActivity.getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(aEditText.getWindowToken(), 0);
                     }
				 }
            }    		
    	});
		
    	final TextView aTextView = (TextView) aView.findViewById(R.id.component_textfiled_headline); 
    	aTextView.setText(pTravelItem.getHeadline());    
    	pViewStub.addView(aView);
    }
    
    /**
     * Check-free rows hold an arrival date and a night count, stored in contact data as
     * year#month#day#nights with the zero-based Calendar month, so the third month is stored as 2.
     * The two Calendars are shared by the date dialog and the nights spinner listeners.
     */
    private void addCheckField(LayoutInflater pInflater, LinearLayout pViewStub, final TravelItem pTravelItem, final Activity pActivity) {
    	View aView = pInflater.inflate(R.layout.component_property_search_checkfree, pViewStub, false);    	
    	final Button aButton = (Button) aView.findViewById(R.id.component_arrival_value);
    	final TextView  aDepartureTextView = (TextView) aView.findViewById(R.id.component_departure_value);
    	final Spinner	aSpinner = (Spinner) aView.findViewById(R.id.component_night_spinner);
        
    	final     Calendar cArrival = Calendar.getInstance();
        final     Calendar cDeparture = Calendar.getInstance();
        
    	// Starts as today with one night, so the spinner listener can parse the stored date before
    	// the user picks one.
    	pTravelItem.setContactData(cArrival.get(Calendar.YEAR)+"#"+cArrival.get(Calendar.MONTH)+"#"+cArrival.get(Calendar.DAY_OF_MONTH)+"#"+1);
    	final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
    	dateFormat.format(cArrival.getTime());   
       	aButton.setText(dateFormat.format(cArrival.getTime()));
       	
       	    	
       	aButton.setOnClickListener(new View.OnClickListener() {
       	    public void onClick(View v) {
       	    	// Seeds the picker from the stored date, so reopening it shows the last chosen
       	    	// arrival rather than today.
       	    	if( pTravelItem.getContactData() != null  && pTravelItem.getContactData().length() > 0) {
       	    		String[] aDateArray = pTravelItem.getContactData().split("#");
       	    		cArrival.set(Integer.parseInt(aDateArray[0]),Integer.parseInt(aDateArray[1]),Integer.parseInt(aDateArray[2]));
       	    	}
       	    	
       	    	int mYear = cArrival.get(Calendar.YEAR);
       	    	int mMonth = cArrival.get(Calendar.MONTH);
       	    	int mDay   = cArrival.get(Calendar.DAY_OF_MONTH);
       	    	
       	        DatePickerDialog dialog = new DatePickerDialog(pActivity,
       	                new DatePickerDialog.OnDateSetListener() {
       	                    public void onDateSet(DatePicker view, int year, int monthOfYear,
       	                            int dayOfMonth) {       	                    	
       	                    	// Spinner position 0 means one night, position 1 two nights, and
       	                    	// so on.
       	                    	int nights = aSpinner.getSelectedItemPosition()+1;
       	                    	
       	                    	cArrival.set(year,monthOfYear,dayOfMonth);
       	                    	// Calendar is lenient by default, so day plus nights rolls into
       	                    	// the next month: day 30 plus 3 nights in a 30-day month resolves
       	                    	// to day 3 of the following month.
       	                    	cDeparture.set(year,monthOfYear,dayOfMonth+nights);
       	                    	
       	                    	aButton.setText(dateFormat.format(cArrival.getTime()));
       	                    	aDepartureTextView.setText(dateFormat.format(cDeparture.getTime()));
       	                    	pTravelItem.setContactData(year+"#"+monthOfYear+"#"+dayOfMonth+"#"+nights);
       	                    }
       	                }, mYear, mMonth, mDay);
       	        dialog.show();
       	    }
       	});
               
        // Night counts come from the array resource; only the selected position is read, never the
        // entry text.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.search_formular_night_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        aSpinner.setAdapter(adapter);
        
        // A Spinner also reports its initial selection after layout, which fills the departure
        // text with the stored arrival plus one night before any user action.
        aSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				int nights = pos+1;
				String[] aDateArray = pTravelItem.getContactData().split("#");
				// Departure is derived from the stored date fields: stored month 0, day 31 with
				// position 2 gives day 34, which normalizes to the third day of month 1.
				cDeparture.set(Integer.parseInt(aDateArray[0]),Integer.parseInt(aDateArray[1]),Integer.parseInt(aDateArray[2])+nights);
				// Contact data is rebuilt from cArrival, which matches the stored date because the
				// date dialog updates both together.
				pTravelItem.setContactData(cArrival.get(Calendar.YEAR)+"#"+cArrival.get(Calendar.MONTH)+"#"+cArrival.get(Calendar.DAY_OF_MONTH)+"#"+nights);
				aDepartureTextView.setText(dateFormat.format(cDeparture.getTime()));
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
                      
       	CheckBox aCheckbox = (CheckBox) aView.findViewById(R.id.component_checkbox);
       	// Business hours holds the text true or false and is written only when the box is toggled.
       	aCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
       	    @Override
       	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
       	        if (isChecked) {
       	            pTravelItem.setBusinessHours("true");
       	        } else {
       	            pTravelItem.setBusinessHours("false");
       	        }
       	    }
       	});
       	
    	TextView aTextView = (TextView) aView.findViewById(R.id.component_checkfree_headline);    	
    	aTextView.setText(pTravelItem.getHeadline());    	
    	pViewStub.addView(aView);
    }
    
    /**
     * Single-select rows prepend a no-selection entry to the options, so spinner position pos maps
     * to types index pos - 1.
     */
    private void addSingleSelect(LayoutInflater pInflater, LinearLayout pViewStub, final TravelItem pTravelItem) {
    	View aView = pInflater.inflate(R.layout.component_property_search_single_select, pViewStub, false);
    	Spinner spinner = (Spinner) aView.findViewById(R.id.component_single_select);

    	// A description of A#B becomes the no-selection text followed by A and B; choosing B,
    	// position 2, stores types[1].
    	String aKeyArray[] =(SearchFormularActivity.this.getString(R.string.search_formular_select_no)+"#"+pTravelItem.getDescription()).split("#");
    	
    	ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, aKeyArray);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinner.setAdapter(adapter);
    	
    	spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				Log.d("SearchFormularActivity", "SearchFormularActivity: onItemSelected - Index: "+pos);
				String aValuesArray[] = pTravelItem.getTypes();
				// The no-selection entry clears contact data instead of reading types.
				if ( pos == 0)
					pTravelItem.setContactData("");
				else
					pTravelItem.setContactData(aValuesArray[pos-1]);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}    		
    	});
    	
    	TextView aTextView = (TextView) aView.findViewById(R.id.component_single_select_headline);    	
    	aTextView.setText(pTravelItem.getHeadline());    	
    	pViewStub.addView(aView);
    }

    /**
     * Multiple-select rows use a dialog; cat keeps each option's checked state as true#false#...,
     * and contact data keeps the chosen type values each followed by #.
     */
    private void addMultipleSelect(LayoutInflater pInflater, final LinearLayout pViewStub, final TravelItem pTravelItem) {
    	final View aView = pInflater.inflate(R.layout.component_property_search_multiple_select, pViewStub, false);
    	final Button aButton = (Button) aView.findViewById(R.id.btn_select); 
    	
    	// One builder is reused for every click; title, items and buttons are set again each time
    	// before create.
    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);

    	final OnClickListener aButtonListener = new View.OnClickListener() {
            public void onClick(View v) {
        	    builder.setTitle(pTravelItem.getHeadline());
        	    
            	String[] filter_names    = pTravelItem.getDescription().split("#");
        	    String[] filter_selected = null;
        	    // Restores the previous check states from cat; without stored cat every option
        	    // starts unchecked.
        	    if (pTravelItem.getCat()!=null) {
        	    	filter_selected =  pTravelItem.getCat().split("#");
        	    	Log.d("SearchFormular", "Filter selected: "+ pTravelItem.getCat());
        	    }
        	    
        	    // The dialog writes toggles into this array in place, so the OK handler reads the
        	    // final selection from it without using the item listener.
        	    final boolean[] filterSet = new boolean[filter_names.length];
        	    for (int i=0;i<filterSet.length;i++) {
        	    	if (filter_selected != null) 
        	    		filterSet[i]=Boolean.parseBoolean(filter_selected[i]);
        	    	else
        	    		filterSet[i] = false;        	  
        	    }
        	    
        	    builder.setMultiChoiceItems(filter_names, filterSet,
        	        new DialogInterface.OnMultiChoiceClickListener() {
        	            public void onClick(DialogInterface dialog, int which,
        	                    boolean isChecked) {
        	                //This devil is executed anytime any item is highlighted/clicked
        	                 
        	            }

        	        }); 
        	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

        	        public void onClick(DialogInterface dialog, int which) {
        	        	// Builds the comma-separated summary of the chosen option names shown
        	        	// under the button.
        	        	String aSelectedString = "";
        	        	
        	        	// Both fields are cleared and rebuilt from scratch so earlier selections
        	        	// never accumulate.
        	        	pTravelItem.setCat("");
        	        	pTravelItem.setContactData("");
        	        	String aValuesArray[] = pTravelItem.getTypes();
        	            for (int i=0;i<filterSet.length;i++) {
        	            	if (filterSet[i] == true) {
        	            		// Names A#B#C, types a, b, c and checks true, false, true give
        	            		// contact data a#c#, cat true#false#true# and summary A, C.
        	            		pTravelItem.setContactData(pTravelItem.getContactData()+aValuesArray[i]+"#");
        	            		if (aSelectedString.length()>0)
        	            			aSelectedString+=", ";
        	            		aSelectedString += filter_names[i];
        	            	}
            	            pTravelItem.setCat(pTravelItem.getCat()+filterSet[i]+"#");
        	            }
        	            
        	            // The summary view is shown only when at least one option is checked, and
        	            // hidden otherwise.
        	            TextView aTextView= (TextView)aView.findViewById(R.id.component_multiple_select_slected);
        	            if (aSelectedString.length()>0) {
        	            	aTextView.setText(aSelectedString);
        	            	aTextView.setVisibility(View.VISIBLE);
        	            }
        	            else {
        	            	aTextView.setVisibility(View.GONE);
        	            }
        	        }

        	    });
        	    
        	    final AlertDialog alert = builder.create();
        	    alert.show();        	    
            }
    	};
    	aButton.setOnClickListener(aButtonListener);
    	
    	TextView aTextView = (TextView) aView.findViewById(R.id.component_multiple_select_headline);    	
    	aTextView.setText(pTravelItem.getHeadline());    	
    	pViewStub.addView(aView);
    }

    /**
     * Inflates the footer stub with the footer text layout, shows the title in it and lets
     * FooterHelper adjust the home control.
     */
    void initFooter() {
    	final ViewStub aViewStub = (ViewStub)findViewById(R.id.footer_stub);
    	aViewStub.setLayoutResource(R.layout.footer_text);
    	final View aView = aViewStub.inflate();

    	TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
    	aTextView.setText(mTitle);

    	FooterHelper.adaptHome(this, aView);
    }

	/**
	 * Only the send button is handled; the search is started with the query extra hotel, and every
	 * item is logged after startActivity returns.
	 */
	public void onClick(View v) {
    	if (v.getId()==R.id.send)  {
    		Log.d("SearchFormular", "SearchFormular: button klick");
    		Intent aIntent = new Intent(this, SearchPropertiesActivity.class);
    		aIntent.putExtra("tlc.travelitem",mTravelItem);
    		aIntent.putExtra("tlc.displaycontext",mDisplayContext);
    		aIntent.putExtra("query","hotel");
    		startActivity(aIntent);
    		
    		List<TravelItem> aTravelItems = mDisplayContext.getAllItems();
    		for (TravelItem aTravelItem : aTravelItems) {
    			Log.d("SearchFormular", "SearchFormular Item: "+aTravelItem.toString());
    		}
    	} 
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.travel_menu_actionbar, menu);
        // The search entry is hidden on this screen while the booking and nearby entries are
        // shown.
        menu.findItem(R.id.action_bar_search).setVisible(false);
        menu.findItem(R.id.menu_in_der_naehe).setVisible(true);
        menu.findItem(R.id.menu_buchen).setVisible(true);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Home simply finishes, returning to whatever activity is beneath.
		if (item.getItemId() == android.R.id.home) {
    		finish();
    	}
	    else if (item.getItemId() == R.id.menu_buchen) {
    		try {
    			// Looks up the entry by content code in the action bar items resource and lets
    			// DisplayController build the Intent; any exception is printed and no screen is
    			// opened.
    			TravelItem aActionBarItem = TravelContentRepository.readContent(getResources(), R.raw.action_bar_items, null).getTravelItemFromContentCode("menu_buchen");
    			Intent aIntent = DisplayController.handle(this, getApplicationContext(), aActionBarItem);
    			startActivity(aIntent);
    			
    			
    		}catch (Exception e) {
    			e.printStackTrace();
    		}
		}
	    else if (item.getItemId() == R.id.menu_in_der_naehe) {		    	    	
    		try {
    			// Same lookup as the booking entry, using the nearby content code.
    			TravelItem aActionBarItem = TravelContentRepository.readContent(getResources(), R.raw.action_bar_items, null).getTravelItemFromContentCode("menu_in_der_naehe");
    			Intent aIntent = DisplayController.handle(this, getApplicationContext(), aActionBarItem);
    			startActivity(aIntent);
    		}catch (Exception e) {
    			e.printStackTrace();
    		}					
	    } 
	    // The superclass is called for every item, including those already handled above.
	    return super.onMenuItemSelected(featureId, item);
	}
}
