/*
 * Downloads the list of other destinations from a content provider URL built from the device
 * language and the partner id. getTravelContent parses the response directly into a TravelContent.
 * The two getTravelItemAndSafe variants read the raw text, split known keys onto their own lines,
 * and store the result in the private file "otherDestinations.tlc". They differ only in how a
 * failed download is reported: one opens SplashActivity with an "Internet" extra, the other
 * returns false. Each method builds its URL from scratch and shares no state with the others.
 */
package com.wellatix.android.guide.gttg;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class ContentFromDestinationInterface
{

  /**
   * Base query, to which each method appends "&lang=" and "&pid=" parameters.
   */
  public static final String URL = "http://content.example/tmp/content-provider/provider.php?request_id=destinationFull";

  /**
   * Milliseconds, used for both the connect and the read timeout.
   */
  private static final int TIMEOUT = 8000;

  /**
   * Returns null on any failure, because every exception is only logged and content keeps its
   * initial value.
   */
  public static TravelContent getTravelContent(Context pContext)
  {
    TravelContent content = null;
    String url_address = URL;
    String locale = Locale.getDefault().getLanguage();
    // Only German is passed through. Any other language, for example "fr", is requested as "en".
    if (locale != null && !locale.equals("de"))
    {
      locale = "en";
    }
    String lang = "&lang=" + locale;
    url_address = url_address + lang;
    String apiKey = "&pid=" + pContext.getString(R.string.app_partner_id);
    url_address = url_address + apiKey;
    try
    {
      URL url = new URL(url_address);
      URLConnection conn = url.openConnection();
      conn.setReadTimeout(TIMEOUT);
      conn.setConnectTimeout(TIMEOUT);
      content = TravelContentRepository.readContent(conn.getInputStream(), null);

    }
    catch (Exception e)
    {
      Log.d("Error", "Internet Connection " + e.getClass().toString() + e.getMessage());
    }
    return content;
  }

  /**
   * On a network failure this variant shows SplashActivity and returns without touching the stored
   * file. On success it overwrites the file.
   */
  public static void getTravelItemAndSafe(Context pContext)
  {
    String url_address = URL;
    String locale = Locale.getDefault().getLanguage();
    if (locale != null && !locale.equals("de"))
    {
      locale = "en";
    }
    String lang = "&lang=" + locale;
    url_address = url_address + lang;
    String apiKey = "&pid=" + pContext.getString(R.string.app_partner_id);
    url_address = url_address + apiKey;
    String linegesamt = "";
    try
    {
      URL url = new URL(url_address);
      URLConnection conn = url.openConnection();
      conn.setReadTimeout(TIMEOUT);
      conn.setConnectTimeout(TIMEOUT);
      BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      try
      {
        String line;
        // Lines are joined with "\n" only between them, so the lines "a" and "b" become "a\nb",
        // with no leading or trailing newline.
        while ((line = rd.readLine()) != null)
        {
          if (linegesamt.length() != 0)
          {
            linegesamt = linegesamt + "\n" + line;
          }
          else
          {
            linegesamt = linegesamt + line;
          }
        }
      }
      finally
      {
        rd.close();
      }
    }
    catch (Exception e)
    {
      Log.d("Error", "Internet Connection" + e.getClass().toString() + e.getMessage());

      Intent aIntent = new Intent(pContext, SplashActivity.class);
      aIntent.putExtra("Internet", "Internet Problem");
      // FLAG_ACTIVITY_NEW_TASK is needed because pContext may not be an Activity. NO_HISTORY keeps
      // the splash screen off the back stack.
      aIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
      pContext.startActivity(aIntent);
      // Returning here keeps the earlier "otherDestinations.tlc" intact instead of replacing it
      // with empty text.
      return;
    }
    try
    {
      // MODE_PRIVATE truncates, so the file always holds only the latest download.
      FileOutputStream pOutputStream = pContext.openFileOutput("otherDestinations.tlc",
          Context.MODE_PRIVATE);
      OutputStreamWriter aOutputStreamWriter = new OutputStreamWriter(pOutputStream, "UTF-8");
      BufferedWriter aBufferedWriter = new BufferedWriter(aOutputStreamWriter, 4096);
      // The lookbehind stops a key from being split when a letter precedes it. "subcat=" stays
      // whole, while " cat=" or "\ncat=" gets a line break before "cat=". Each record field thus
      // starts on its own line before the text is saved.
      linegesamt = linegesamt.replaceAll("(?<![A-Za-z])headline=", "\nheadline=");
      linegesamt = linegesamt.replaceAll("(?<![A-Za-z])cat=", "\ncat=");
      linegesamt = linegesamt.replaceAll("(?<![A-Za-z])beschreibung=", "\nbeschreibung=");
      linegesamt = linegesamt.replaceAll("(?<![A-Za-z])type=", "\ntype=");
      // A plain replace with no lookbehind, so every "NEXT=NEXT" marker is moved to its own line.
      linegesamt = linegesamt.replace("NEXT=NEXT", "\nNEXT=NEXT");
      Log.d("linetowrite", " " + linegesamt);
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
      Log.e(TravelContentRepository.class.getName(),
          "failed to write tlc file: otherDestinations.tlc", e);
    }
  }

  /**
   * Returns true only when both the download and the file write succeed. Failures never start an
   * activity.
   */
  public static boolean getTravelItemAndSafe(Context pContext, boolean noActivityChange)
  {
    String url_address = URL;
    String locale = Locale.getDefault().getLanguage();
    if (locale != null && !locale.equals("de"))
    {
      locale = "en";
    }
    String lang = "&lang=" + locale;
    url_address = url_address + lang;
    String apiKey = "&pid=" + pContext.getString(R.string.app_partner_id);
    url_address = url_address + apiKey;
    String linegesamt = "";
    try
    {
      URL url = new URL(url_address);
      URLConnection conn = url.openConnection();
      conn.setReadTimeout(TIMEOUT);
      conn.setConnectTimeout(TIMEOUT);
      BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      try
      {
        String line;
        while ((line = rd.readLine()) != null)
        {
          if (linegesamt.length() != 0)
          {
            linegesamt = linegesamt + "\n" + line;
          }
          else
          {
            linegesamt = linegesamt + line;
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
      Log.d("Error", "Internet Connection" + e.getClass().toString() + e.getMessage());
      // Returning before the write phase leaves the previously stored file unchanged.
      return false;
    }
    try
    {
      FileOutputStream pOutputStream = pContext.openFileOutput("otherDestinations.tlc",
          Context.MODE_PRIVATE);
      OutputStreamWriter aOutputStreamWriter = new OutputStreamWriter(pOutputStream, "UTF-8");
      BufferedWriter aBufferedWriter = new BufferedWriter(aOutputStreamWriter, 4096);
      linegesamt = linegesamt.replaceAll("(?<![A-Za-z])headline=", "\nheadline=");
      linegesamt = linegesamt.replaceAll("(?<![A-Za-z])cat=", "\ncat=");
      linegesamt = linegesamt.replaceAll("(?<![A-Za-z])beschreibung=", "\nbeschreibung=");
      linegesamt = linegesamt.replaceAll("(?<![A-Za-z])type=", "\ntype=");
      linegesamt = linegesamt.replace("NEXT=NEXT", "\nNEXT=NEXT");
      Log.d("linetowrite", " " + linegesamt);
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
      Log.e(TravelContentRepository.class.getName(),
          "failed to write tlc file: otherDestinations.tlc", e);
      return false;
    }
    return true;
  }
}
