/*
 * Shows a form for the author's name, email, postal address and gender, backed by the private
 * shared preferences file "publishCommentSharedPreferences". init reads each value through its
 * getSaved method into a field and copies it into the matching view. onConfirmClicked reads the
 * views back into the fields, calls every save method and closes the screen. The radio handler
 * saves the gender at once, outside the confirm path. The same file and the email, first-name and
 * last-name keys are also read by PublishCommentPaymentDataActivity, so values saved here show up
 * there.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

public class PublishCommentContactDataActivity extends Activity {

	/**
	 * This name must match the one used by the payment data screen, or the shared email and name
	 * keys would not line up.
	 */
	private final String SHARED_PREFERENCES_FILENAME = "publishCommentSharedPreferences";
	
	private String mAuthorName;
	private String mAuthorEmail;
	private String mAuthorFirstname;
	private String mAuthorLastname;
	private String mAuthorStreet;
	private String mAuthorPlz;
	private String mAuthorCity;
	private String mAuthorLand;
	private String mAuthorGender;
	
	
	/**
	 * All setup happens in init, so the form is refilled from preferences on every creation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {

		setContentView(R.layout.main_publish_comment_contactdata);
		
		// get contact data from shared preferences
		mAuthorName = getSavedAuthorName();
		// Every getter defaults to an empty string, so a first visit shows blank fields and an
		// empty gender rather than null.
		mAuthorEmail = getSavedAuthorEmail();
		mAuthorFirstname = getSavedAuthorFirstname();
		mAuthorLastname = getSavedAuthorLastname();
		mAuthorStreet = getSavedAuthorStreet();
		mAuthorPlz = getSavedAuthorPlz();
		mAuthorCity = getSavedAuthorCity();
		mAuthorLand = getSavedAuthorLand();
		mAuthorGender = getSavedAuthorGender();

		// select correct radio button
		if(mAuthorGender.equals("male")){
			// A stored gender of "" or any value other than the three known ones leaves all radio
			// buttons unchecked.
			RadioButton rb = (RadioButton) findViewById(R.id.radio_male);
	        rb.setChecked(true);
		}else if(mAuthorGender.equals("female")){
			RadioButton rb = (RadioButton) findViewById(R.id.radio_female);
	        rb.setChecked(true);		
		}else if(mAuthorGender.equals("unspecified")){
			RadioButton rb = (RadioButton) findViewById(R.id.radio_unspecified);
	        rb.setChecked(true);
		}
		
		// set editTexts with corresponding data
		((EditText) findViewById(R.id.author_comment_firstname_editText))
		.setText(mAuthorFirstname);
		((EditText) findViewById(R.id.author_comment_lastname_editText))
		.setText(mAuthorLastname);
		((EditText) findViewById(R.id.author_comment_street_editText))
		.setText(mAuthorStreet);
		((EditText) findViewById(R.id.author_comment_plz_editText))
		.setText(mAuthorPlz);
		((EditText) findViewById(R.id.author_comment_city_editText))
		.setText(mAuthorCity);
		((EditText) findViewById(R.id.author_comment_land_editText))
		.setText(mAuthorLand);
		((EditText) findViewById(R.id.author_comment_email_editText))
		.setText(mAuthorEmail);
		((EditText) findViewById(R.id.author_comment_name_editText))
		.setText(mAuthorName);

	}

	/**
	 * All views are read back and replace the loaded values, so clearing a field overwrites its
	 * earlier saved value with "".
	 */
	public void onConfirmClicked(View v) {

		mAuthorFirstname = ((EditText) findViewById(R.id.author_comment_firstname_editText))
				.getText().toString();
		mAuthorLastname = ((EditText) findViewById(R.id.author_comment_lastname_editText))
				.getText().toString();
		mAuthorStreet = ((EditText) findViewById(R.id.author_comment_street_editText))
				.getText().toString();
		mAuthorPlz = ((EditText) findViewById(R.id.author_comment_plz_editText))
				.getText().toString();
		mAuthorCity = ((EditText) findViewById(R.id.author_comment_city_editText))
				.getText().toString();
		mAuthorLand = ((EditText) findViewById(R.id.author_comment_land_editText))
				.getText().toString();
		mAuthorEmail = ((EditText) findViewById(R.id.author_comment_email_editText))
				.getText().toString();
		mAuthorName = ((EditText) findViewById(R.id.author_comment_name_editText))
				.getText().toString();
		
		// If no radio button is checked, mAuthorGender keeps the value loaded in init or set by
		// onRadioButtonClicked.
		if (((RadioButton) findViewById(R.id.radio_male)).isChecked()) {
			mAuthorGender = "male";
		}
		if (((RadioButton) findViewById(R.id.radio_female)).isChecked()) {
			mAuthorGender = "female";
		}
		if (((RadioButton) findViewById(R.id.radio_unspecified)).isChecked()) {
			mAuthorGender = "unspecified";
		}
		
		// Each save opens its own editor and commits synchronously, so nine separate writes finish
		// before the screen closes.
		saveAuthorFirstname();
		saveAuthorLastname();
		saveAuthorStreet();
		saveAuthorPlz();
		saveAuthorCity();
		saveAuthorLand();
		saveAuthorEmail();
		saveAuthorName();
		saveAuthorGender();	
		// Closing only after every commit means a screen that reads these preferences next sees
		// the new values.
		finish();

	}
	
	/*
	 * name
	 */
	private String getSavedAuthorName() {
		// Each getter opens the same private file and returns the stored string, or "" when the
		// key is absent.
		SharedPreferences prefs = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
		return prefs.getString("author_comment_name", "");
	}

	/**
	 * Each save method writes only its own key from the matching field, so the field must be
	 * updated before the call, as both click handlers do.
	 */
	private void saveAuthorName() {
		SharedPreferences.Editor e = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE).edit();
		e.putString("author_comment_name", mAuthorName);
		e.commit();
	}
	
	/*
	 * email
	 */
	private String getSavedAuthorEmail() {
		SharedPreferences prefs = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
		return prefs.getString("author_comment_email", "");
	}

	private void saveAuthorEmail() {
		SharedPreferences.Editor e = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE).edit();
		e.putString("author_comment_email", mAuthorEmail);
		e.commit();
	}

	/*
	 * firstname
	 */
	private String getSavedAuthorFirstname() {
		SharedPreferences prefs = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
		return prefs.getString("author_comment_firstname", "");
	}

	private void saveAuthorFirstname() {
		SharedPreferences.Editor e = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE).edit();
		e.putString("author_comment_firstname", mAuthorFirstname);
		e.commit();
	}

	/*
	 * lastname
	 */
	private String getSavedAuthorLastname() {
		SharedPreferences prefs = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
		return prefs.getString("author_comment_lastname", "");
	}

	private void saveAuthorLastname() {
		SharedPreferences.Editor e = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE).edit();
		e.putString("author_comment_lastname", mAuthorLastname);
		e.commit();
	}
	
	/*
	 * street
	 */
	private String getSavedAuthorStreet() {
		SharedPreferences prefs = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
		return prefs.getString("author_comment_street", "");
	}

	private void saveAuthorStreet() {
		SharedPreferences.Editor e = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE).edit();
		e.putString("author_comment_street", mAuthorStreet);
		e.commit();
	}
	
	/*
	 * plz
	 */
	private String getSavedAuthorPlz() {
		SharedPreferences prefs = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
		return prefs.getString("author_comment_plz", "");
	}

	private void saveAuthorPlz() {
		SharedPreferences.Editor e = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE).edit();
		e.putString("author_comment_plz", mAuthorPlz);
		e.commit();
	}
	
	/*
	 * city
	 */
	private String getSavedAuthorCity() {
		SharedPreferences prefs = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
		return prefs.getString("author_comment_city", "");
	}

	private void saveAuthorCity() {
		SharedPreferences.Editor e = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE).edit();
		e.putString("author_comment_city", mAuthorCity);
		e.commit();
	}
	
	/*
	 * land
	 */
	private String getSavedAuthorLand() {
		SharedPreferences prefs = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
		return prefs.getString("author_comment_land", "");
	}

	private void saveAuthorLand() {
		SharedPreferences.Editor e = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE).edit();
		e.putString("author_comment_land", mAuthorLand);
		e.commit();
	}

	/*
	 * gender
	 */
	private String getSavedAuthorGender() {
		SharedPreferences prefs = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
		return prefs.getString("author_comment_gender", "");
	}

	private void saveAuthorGender() {
		SharedPreferences.Editor e = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE).edit();
		e.putString("author_comment_gender", mAuthorGender);
		e.commit();
	}
	
	/**
	 * The gender is stored immediately, so leaving without confirming still keeps the new choice,
	 * while the text fields are saved only by onConfirmClicked.
	 */
	public void onRadioButtonClicked(View view) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    // Check which radio button was clicked
	    switch(view.getId()) {
	        // Only a click that leaves the button checked is saved, and any other view id matches
	        // no case and does nothing.
	        case R.id.radio_male:
	            if (checked) {
	            	mAuthorGender = "male";
	            	saveAuthorGender();
	            }
	                break;
	        case R.id.radio_female:
	            if (checked) {
	            	mAuthorGender = "female";
	            	saveAuthorGender();
	            }
	                break;
	        case R.id.radio_unspecified:
	            if (checked) {
	            	mAuthorGender = "unspecified";
	            	saveAuthorGender();
	            }
	                break;
	    }
	}
}
