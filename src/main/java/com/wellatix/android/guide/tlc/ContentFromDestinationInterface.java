/*
 * Downloads a destination list from a fixed HTTP service, reshapes it into tlc text and stores it
 * as the app-private file otherDestinations.tlc. Both overloads do the same steps in the same
 * order: build the URL with a language parameter, read the whole response with an 8-second connect
 * and read timeout, put each known key onto its own line, then overwrite the file. They differ
 * only when the download fails. The void overload then opens the main menu activity with an
 * "Internet" extra and returns. The boolean overload returns false and leaves the screen alone.
 */
package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.wellatix.android.guide.helper.MenuHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 * The Class ContentFromDestinationInterface.
 */
public class ContentFromDestinationInterface
{

	/** The timeout. */
	private static final int	TIMEOUT	= 8000;
	
	/** The Constant URL. */
	public static final String URL = "http://guide-dev.example:8080/GoogleMapsServer/service?request_id=destination&platform=android";

	/**
	 * Gets the travel item and safe.
	 * 
	 * @param pContext
	 *                the p context
	 */
	public static void getTravelItemAndSafe(Context pContext)
    {
	String lineread;

	// Starts empty so the first line read is stored without a leading "\n". For example, lines "a"
	// and "b" give "a\nb".
	String linegesamt = "";
	
	// determine language param
	String lang = Locale.getDefault().getLanguage();
	// German stays "de" and every other language becomes "en", so the service is only asked for
	// these two languages.
	lang = (lang != null && !lang.equals("de") ? "en" : lang);
	lang = "&lang="+lang;
	String url_address = URL+lang;
	
	URL url;
	
	try
	{
	    url = new URL(url_address);
	    // Each of the two timeouts is 8000 ms; a server that does not respond within them throws
	    // into the catch below.
	    URLConnection conn = url.openConnection();
	    conn.setReadTimeout(TIMEOUT);
	    conn.setConnectTimeout(TIMEOUT);
	    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	    try
	    {
		while ((lineread = rd.readLine()) != null)
		{
		    if (linegesamt.length() != 0)
		    {
			linegesamt += "\n"+lineread;
		    }
		    else
		    {
			linegesamt += lineread;
		    }
		}
	    }
	    finally
	    {
		// Closed in a finally block so that the stream is released even when readLine throws
		// mid-response.
		rd.close();
	    }
	}
	catch (Exception e)
	{
	    // On any failure the method returns without writing the file, so an existing
	    // otherDestinations.tlc is kept.
	    Log.d("Error", "Internet Connection"+e.getClass().toString()+e.getMessage());
	    
	    // on connection problems go back to the main menu

	    Intent aIntent = new Intent(pContext, MenuHelper.MainMenu);
	    // The menu activity can read this extra to tell that it was opened after a failed
	    // download.
	    aIntent.putExtra("Internet", "Internet Problem");

	    // The context passed in need not be an Activity, so a new task is required to start an
	    // activity from it.
	    aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    try
	    {

		pContext.startActivity(aIntent);
	    }
	    catch (Exception e1)
	    {
		// retry with the activity class inside this application's package
		String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
		// The text from the last dot keeps the dot. For example, class name "a.b.Menu" gives
		// ".Menu", and the retry targets "<this package>.Menu".
		aIntent.setClassName(pContext.getPackageName(), pContext.getPackageName()+classNameforIntent);
		pContext.startActivity(aIntent);
	    }
	    return;
	}

	try
	{

	    // MODE_PRIVATE truncates any existing file, so each successful download replaces the
	    // previous list entirely.
	    FileOutputStream pOutputStream = pContext.openFileOutput("otherDestinations.tlc", Context.MODE_PRIVATE);
	    OutputStreamWriter aOutputStreamWriter = new OutputStreamWriter(pOutputStream, "UTF-8");
	    BufferedWriter aBufferedWriter = new BufferedWriter(aOutputStreamWriter, 4096);

	    // Each key is moved onto its own line before writing; only a whole key before its "=" is
	    // split off, so "screentype=" or "imgbeschreibung=" stay whole.
	    linegesamt = linegesamt.replaceAll("(?<![A-Za-z])headline=", "\nheadline=");
	    linegesamt = linegesamt.replaceAll("(?<![A-Za-z])cat=", "\ncat=");
	    linegesamt = linegesamt.replaceAll("(?<![A-Za-z])beschreibung=", "\nbeschreibung=");
	    linegesamt = linegesamt.replaceAll("(?<![A-Za-z])type=", "\ntype=");
	    // A plain replace with no letter check: every "NEXT=NEXT" marker starts a new line. A key
	    // at the very start of the text also gets a leading newline.
	    linegesamt = linegesamt.replace("NEXT=NEXT", "\nNEXT=NEXT");
	    Log.d("linetowrite", " "+linegesamt);
	    try
	    {
		aBufferedWriter.write(linegesamt);
	    }
	    finally
	    {
		if (aBufferedWriter != null)
		{
		    aBufferedWriter.close();
		}
		if (pOutputStream != null)
		{
		    pOutputStream.close();
		}
	    }
	}
	catch (IOException e)
	{
	    // Write failures are only logged; in this overload the caller is not told.
	    Log.e(TravelContentRepository.class.getName(), "failed to write tlc file: otherDestinations.tlc", e);
	}

    }

	/**
	 * Gets the travel item and safe.
	 * 
	 * @param pContext
	 *                the p context
	 * @param noActivityChange
	 *                the no activity change
	 * @return true, if successful
	 */
	public static boolean getTravelItemAndSafe(Context pContext, boolean noActivityChange)
    {
	String lineread;

	String linegesamt = "";

	// determine language param
	String lang = Locale.getDefault().getLanguage();
	// Same language rule as the other overload: anything but "de" becomes "en".
	lang = (lang != null && !lang.equals("de") ? "en" : lang);
	lang = "&lang="+lang;
	String url_address = URL+lang;
	
	URL url;
	try
	{
	    url = new URL(url_address);

	    URLConnection conn = url.openConnection();
	    conn.setReadTimeout(TIMEOUT);
	    conn.setConnectTimeout(TIMEOUT);
	    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	    try
	    {
		while ((lineread = rd.readLine()) != null)
		{
		    if (linegesamt.length() != 0)
		    {
			linegesamt += "\n"+lineread;
		    }
		    else
		    {
			linegesamt += lineread;
		    }
		}
	    }
	    finally
	    {
		rd.close();
	    }
	    Log.d("Response: ", linegesamt);
	}
	catch (Exception e)
	{
	    Log.d("Error", "Internet Connection"+e.getClass().toString()+e.getMessage());
	// Returns before the file is opened, so a previously saved otherDestinations.tlc stays
	// untouched.
	return false;
	}

	try
	{

	    FileOutputStream pOutputStream = pContext.openFileOutput("otherDestinations.tlc", Context.MODE_PRIVATE);
	    OutputStreamWriter aOutputStreamWriter = new OutputStreamWriter(pOutputStream, "UTF-8");
	    BufferedWriter aBufferedWriter = new BufferedWriter(aOutputStreamWriter, 4096);

	    linegesamt = linegesamt.replaceAll("(?<![A-Za-z])headline=", "\nheadline=");
	    linegesamt = linegesamt.replaceAll("(?<![A-Za-z])cat=", "\ncat=");
	    linegesamt = linegesamt.replaceAll("(?<![A-Za-z])beschreibung=", "\nbeschreibung=");
	    linegesamt = linegesamt.replaceAll("(?<![A-Za-z])type=", "\ntype=");
	    // Same splitting as the other overload; the lookbehinds keep keys such as "screentype="
	    // whole.
	    linegesamt = linegesamt.replace("NEXT=NEXT", "\nNEXT=NEXT");
	    try
	    {
		aBufferedWriter.write(linegesamt);
	    }
	    finally
	    {
		if (aBufferedWriter != null)
		{
		    aBufferedWriter.close();
		}
		if (pOutputStream != null)
		{
		    pOutputStream.close();
		}
	    }
	}
	catch (IOException e)
	{
	    Log.e(TravelContentRepository.class.getName(), "failed to write tlc file: otherDestinations.tlc", e);

	}
	// True reports only a successful download; a failed write is logged above and still ends here.
	return true;
    }
}
