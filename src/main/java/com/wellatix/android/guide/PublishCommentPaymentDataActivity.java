/*
 * Edits how the author wants to be paid: either by PayPal with an email address, or by bank
 * transfer with account owner, IBAN and BIC. The data lives in the same
 * "publishCommentSharedPreferences" file as the contact form. The saved mode picks which of two
 * panels is shown and whose fields are loaded. The radio handler switches panels, reloads that
 * panel's saved values and stores the new mode at once. onConfirmClicked saves the mode plus only
 * the chosen panel's fields, so the other panel's stored values stay as they were.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

public class PublishCommentPaymentDataActivity extends Activity {

	/**
	 * This is the same file name as on the contact data screen, which writes the email, first-name
	 * and last-name keys read here.
	 */
	private final String SHARED_PREFERENCES_FILENAME = "publishCommentSharedPreferences";
	
	private String mAuthorEmail;

	private String mAuthorPaymentOwner;
	private String mAuthorIBAN;
	private String mAuthorBIC;

	/**
	 * When true, the PayPal panel is shown; when false, the bank panel is shown. It is persisted
	 * as the string "true" or "false".
	 */
	private boolean mAuthorIsPaypalPayment;
	private boolean mAuthorIsPayPalEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * The stored mode defaults to PayPal, so a first visit shows the PayPal panel with an empty
	 * email and an unticked checkbox.
	 */
	private void init() {

		setContentView(R.layout.main_publish_comment_paymentdata);
		
		// get payment data from shared preferences
		
		mAuthorIsPaypalPayment = getSavedAuthorIsPaypalPayment();
		
		// check and init corresponding layers
		if(mAuthorIsPaypalPayment){
			RadioButton rb = (RadioButton) findViewById(R.id.radio_paypal);
	        rb.setChecked(true);
	        findViewById(R.id.paypal_layout).setVisibility(View.VISIBLE);
	        findViewById(R.id.iban_layout).setVisibility(View.GONE);
	        mAuthorEmail = getSavedAuthorEmail();
			mAuthorIsPayPalEmail = getSavedAuthorIsPayPalEmail();
			((EditText) findViewById(R.id.author_comment_email_editText)).setText(mAuthorEmail);
			
			((CheckBox) findViewById(R.id.author_comment_ispaypal_email_checkbox)).setChecked(mAuthorIsPayPalEmail);
			
		}else{
			//write content of default layer		
			findViewById(R.id.paypal_layout).setVisibility(View.GONE);
			findViewById(R.id.iban_layout).setVisibility(View.VISIBLE);
			RadioButton rb = (RadioButton) findViewById(R.id.radio_iban);
	        rb.setChecked(true);
			// The bank panel's owner falls back to the saved first and last names, while IBAN and
			// BIC come back null when they were never saved.
			mAuthorPaymentOwner = getSavedAuthorPaymentOwner();
			mAuthorIBAN = getSavedAuthorIban();
			mAuthorBIC = getSavedAuthorBic();
			((EditText) findViewById(R.id.author_comment_paymentowner_editText)).setText(mAuthorPaymentOwner);
			((EditText) findViewById(R.id.author_comment_iban_editText)).setText(mAuthorIBAN);
			((EditText) findViewById(R.id.author_comment_bic_editText)).setText(mAuthorBIC);
			
		}

	}
	
	public void onConfirmClicked(View v) {
		
		// The mode is taken from the PayPal button alone, so any state where it is not checked is
		// saved as bank transfer.
		mAuthorIsPaypalPayment = ((RadioButton) findViewById(R.id.radio_paypal)).isChecked();
		saveAuthorIsPayPalPayment();
		
		// Only the visible panel's views are read and saved, so edits left in the hidden panel are
		// not written.
		if (mAuthorIsPaypalPayment){
			mAuthorEmail = ((EditText) findViewById(R.id.author_comment_email_editText)).getText().toString();
	
			mAuthorIsPayPalEmail = ((CheckBox) findViewById(R.id.author_comment_ispaypal_email_checkbox)).isChecked();
			
			// save changes on device
			saveAuthorEmail();
			saveAuthorIsPayPalEmail();
		}else{
			mAuthorPaymentOwner = ((EditText) findViewById(R.id.author_comment_paymentowner_editText)).getText().toString();
			mAuthorIBAN = ((EditText) findViewById(R.id.author_comment_iban_editText)).getText().toString();
			mAuthorBIC = ((EditText) findViewById(R.id.author_comment_bic_editText)).getText().toString();
			
			// save changes on device
			saveAuthorPaymentOwner();
			saveAuthorIban();
			saveAuthorBic();
		}

		finish();

	}
	
	/**
	 * Switching panels reloads that panel's fields from preferences, so text typed there and not
	 * confirmed is replaced by the stored values. The mode is written at once, even if confirm is
	 * never pressed.
	 */
	public void onRadioButtonClicked(View view) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    // Check which radio button was clicked
	    switch(view.getId()) {
	        case R.id.radio_iban:
	            if (checked) {
	    			findViewById(R.id.paypal_layout).setVisibility(View.GONE);
	    			findViewById(R.id.iban_layout).setVisibility(View.VISIBLE);
	    			mAuthorPaymentOwner = getSavedAuthorPaymentOwner();
	    			mAuthorIBAN = getSavedAuthorIban();
	    			mAuthorBIC = getSavedAuthorBic();
	    			((EditText) findViewById(R.id.author_comment_paymentowner_editText)).setText(mAuthorPaymentOwner);
	    			((EditText) findViewById(R.id.author_comment_iban_editText)).setText(mAuthorIBAN);
	    			((EditText) findViewById(R.id.author_comment_bic_editText)).setText(mAuthorBIC);
					mAuthorIsPaypalPayment = false;
					saveAuthorIsPayPalPayment();
	            }
	                break;
	        case R.id.radio_paypal:
	            if (checked) {
	    			findViewById(R.id.paypal_layout).setVisibility(View.VISIBLE);
	    			findViewById(R.id.iban_layout).setVisibility(View.GONE);
	    			mAuthorEmail = getSavedAuthorEmail();
	    			mAuthorIsPayPalEmail = getSavedAuthorIsPayPalEmail();
	    			((EditText) findViewById(R.id.author_comment_email_editText)).setText(mAuthorEmail);
					
	    			((CheckBox) findViewById(R.id.author_comment_ispaypal_email_checkbox)).setChecked(mAuthorIsPayPalEmail);
					mAuthorIsPaypalPayment = true;
					saveAuthorIsPayPalPayment();
	            }
	                break;

	    }
	}
	
	/*
	 * email
	 */
	private String getSavedAuthorEmail() {
		SharedPreferences prefs = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
		String authorEmail = prefs.getString("author_comment_email", "");
		return authorEmail;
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
		String firstname = prefs.getString("author_comment_firstname", "");
		return firstname;
	}

	/*
	 * lastname
	 */
	private String getSavedAuthorLastname() {
		SharedPreferences prefs = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
		String lastname = prefs.getString("author_comment_lastname", "");
		return lastname;
	}
	
	/*
	 * payment data
	 */
	
	private void saveAuthorIsPayPalPayment(){
		// Flags are stored as strings, and the getters below treat any stored value other than
		// "false" as true.
		SharedPreferences.Editor e = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE).edit();
		if(mAuthorIsPaypalPayment){
			e.putString("author_comment_is_paypal_payment", "true");
		}else{
			e.putString("author_comment_is_paypal_payment", "false");
		}
		
		e.commit();
		
	}
	
	private void saveAuthorIsPayPalEmail(){
		SharedPreferences.Editor e = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE).edit();
		if(mAuthorIsPayPalEmail){
			e.putString("author_comment_is_paypal_email", "true");
		}else{
			e.putString("author_comment_is_paypal_email", "false");
		}
		
		e.commit();
		
	}
	
	private void saveAuthorPaymentOwner(){
		SharedPreferences.Editor e = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE).edit();
			e.putString("author_comment_paymentowner", mAuthorPaymentOwner);
			e.commit();		
	}

	
	public void saveAuthorIban(){
		
		SharedPreferences.Editor e = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE).edit();
		e.putString("author_comment_iban", mAuthorIBAN);
		e.commit();		
	}
	
	public void saveAuthorBic(){
		
		SharedPreferences.Editor e = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE).edit();
		e.putString("author_comment_bic", mAuthorBIC);
		e.commit();		
	}
	
	private String getSavedAuthorBic(){
		
		SharedPreferences prefs = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
		// Unlike the other getters here, IBAN and BIC default to null instead of an empty string
		// when the key is absent.
		String bic = prefs.getString("author_comment_bic", null);
		return bic;
	}
	
	private String getSavedAuthorIban(){
		SharedPreferences prefs = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
		String iban = prefs.getString("author_comment_iban", null);
		return iban;
	}
	
	private String getSavedAuthorPaymentOwner(){
		SharedPreferences prefs = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
		String paymentowner = prefs.getString("author_comment_paymentowner", "");
		
		// An empty owner is replaced by the first and last names joined with one space. For
		// example, "A" and "B" give "A B", and with neither saved the result is a single space.
		// That value is shown but not stored until confirm.
		if (paymentowner.equals("")) {
			paymentowner = getSavedAuthorFirstname() + " " + getSavedAuthorLastname();
		}
		
		return paymentowner;
	}
	
	
	private boolean getSavedAuthorIsPaypalPayment(){
		SharedPreferences prefs = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
		// A missing key reads as "true", which makes PayPal the default mode.
		String ispaypalpayment = prefs.getString("author_comment_is_paypal_payment", "true");
		if (ispaypalpayment.equals("false")){
			return false;
		}else{
			return true;
		}

	}
	
	private boolean getSavedAuthorIsPayPalEmail(){
		SharedPreferences prefs = getSharedPreferences(
				SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
		// A missing key reads as "false", so the checkbox starts unticked.
		String ispaypalemail = prefs.getString("author_comment_is_paypal_email", "false");
		if (ispaypalemail.equals("false")){
			return false;
		}else{
			return true;
		}

	}
}
