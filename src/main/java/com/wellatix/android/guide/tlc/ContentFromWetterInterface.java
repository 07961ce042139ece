/*
 * Fetches weather content for one code from a fixed HTTP service and saves it as a tlc file under
 * the current content-code directory in the app's files folder. Returns false if either the
 * download or the write fails, and true only after both succeed.
 */
package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.util.Log;

import com.wellatix.android.guide.gttg.TTG_App;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 * The Class ContentFromWetterInterface.
 */
public class ContentFromWetterInterface
{


	/** The Constant TIMEOUT. */
	private static final int	TIMEOUT	= 8000;

	/** The Constant URL. */
	public static final String URL = "http://content-service.example:8099/GuideService/service";

    
	/**
	 * Gets the travel item and safe.
	 * 
	 * @param pContext
	 *                the p context
	 * @param code
	 *                the code
	 * @param noActivityChange
	 *                the no activity change
	 * @return true, if successful
	 */
	public static boolean getTravelItemAndSafe(Context pContext, String code, boolean noActivityChange)
    {
	String lineread;

	String linegesamt = "";
	URL url;

	// The code is appended unencoded, and the device language is sent as is, for example "fr",
	// without being reduced to de or en.
	String url_address = URL + "?request_id=wetter&code=" + code;
	String locale = Locale.getDefault().getLanguage();
	url_address = url_address + "&lang=" + locale;

	try
	{
	    url = new URL(url_address);

	    URLConnection conn = url.openConnection();
	    conn.setReadTimeout(TIMEOUT);
	    conn.setConnectTimeout(TIMEOUT);
	    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	    // Lines are joined with no separator, so any line breaks in the response are lost before
	    // the key splitting below.
	    while ((lineread = rd.readLine()) != null)
	    {
		linegesamt += lineread;
	    }
	    rd.close();
	    Log.d("Response: ", linegesamt);
	}
	catch (Exception e)
	{
	    Log.d("Error", "Internet Connection" + e.getClass().toString() + e.getMessage());
	return false;
	}

	try
	{
	    String currentContentCode = TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE);
	    // For example, content code "abc" and code "BER" give "abc/ber.tlc", the lowercase name
	    // that DisplayContext reads for weather screens.
	    String pFilenameNew = currentContentCode + "/" + code.toLowerCase() + ".tlc";
	    // A missing content-code directory makes this throw an IOException, which is logged, and
	    // the method returns false.
	    FileOutputStream pOutputStream = new FileOutputStream (new File (pContext.getFilesDir (), pFilenameNew));
	    OutputStreamWriter aOutputStreamWriter = new OutputStreamWriter(pOutputStream, "UTF-8");
	    BufferedWriter aBufferedWriter = new BufferedWriter(aOutputStreamWriter, 4096);

	    // Plain replaces split every occurrence, even inside longer keys. For example,
	    // "screentype=" becomes "screen" followed by a new line starting "type=".
	    linegesamt = linegesamt.replace("headline=", "\nheadline=");
	    linegesamt = linegesamt.replace("cat=", "\ncat=");
	    linegesamt = linegesamt.replace("beschreibung=", "\nbeschreibung=");
	    linegesamt = linegesamt.replace("type=", "\ntype=");
	    linegesamt = linegesamt.replace("NEXT=NEXT", "\nNEXT=NEXT");
	    aBufferedWriter.write(linegesamt);

	    if (aBufferedWriter != null)
	    {
		aBufferedWriter.close();
	    }
	    if (pOutputStream != null)
	    {
		pOutputStream.close();

	    }
	}
	catch (IOException e)
	{
	    Log.e(TravelContentRepository.class.getName(), "failed to write tlc file: " + code + ".tlc", e);
	    // Unlike the destination download, a write failure here is reported to the caller.
	    return false;
	}

	return true;
    }
}
