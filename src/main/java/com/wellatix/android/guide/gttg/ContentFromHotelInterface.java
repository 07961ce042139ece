/*
 * Fetches hotel content from a provider, either by a code or by booking number plus zip. The
 * response is stored as hotel.tlc in a subdirectory of the internal files directory named after
 * the "contentcode=" value the server returns, and that code is saved with TTG_App.saveProp.
 * getHotelImageAndSafe later reads the stored code and writes img_hotel.jpg into the same
 * directory, so a successful callUrl must come first. Results are status strings: a response
 * containing "status=" is returned unchanged, "status=7000" signals a network or write failure,
 * and "status=200" signals that the file was saved.
 */
package com.wellatix.android.guide.gttg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.tlc.TravelContentRepository;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ContentFromHotelInterface
{

    public static final String URL_CODE = "https://provider.example/provider.php?request_id=get_content_per_code&mode=tlc";
    public static final String URL_DATA = "https://provider.example/provider.php?request_id=get_content_per_booking_data&mode=tlc";

    private static final int TIMEOUT = 8000;

    public static String getTravelItemAndSafe(Context pContext, String code, boolean noActivityChange)
    {
        String url_address = URL_CODE;
        // The code is appended as given, without URL encoding.
        url_address = url_address + "&code=" + code;
        
        String apiKey = "&pid=" + pContext.getString(R.string.app_partner_id);
        url_address = url_address + apiKey;

        
        return callUrl(url_address, pContext, noActivityChange);
    }

    public static String getTravelItemFromDataAndSafe(Context pContext, String pZip, String pNumber, boolean noActivityChange)
    {
        String url_address = URL_DATA;
        // Booking number and zip are appended as given, without URL encoding.
        url_address = url_address + "&bookingnumber=" + pNumber + "&zip=" + pZip;
        String apiKey = "&pid=" + pContext.getString(R.string.app_partner_id);
        url_address = url_address + apiKey;
        return callUrl(url_address,pContext, noActivityChange);
    }

    private static String callUrl(String pUrl, Context pContext, boolean noActivityChange)
    {
        Log.d("URL wird aufgerufen", "call url " + pUrl);
        String contentCode = "";
        String linegesamt = "";
        try
        {
            URL url = new URL(pUrl);
            URLConnection conn = url.openConnection();
            conn.setReadTimeout(TIMEOUT);
            conn.setConnectTimeout(TIMEOUT);
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            try
            {
                String line;
                while ((line = rd.readLine()) != null)
                {
                    // If several "contentcode=" lines arrive, the last one wins. With none,
                    // contentCode stays "".
                    if (line.startsWith("contentcode="))
                    {
                        contentCode = line.replace("contentcode=", "");
                    }
                    // Every line, including the first, is prefixed with "\n", so the stored text
                    // begins with a newline.
                    linegesamt = linegesamt + "\n" + line;
                }
            }
            finally
            {
                rd.close();
            }
            Log.d("NewContentCode", "Code : " + contentCode);
            Log.d("Response: ", "GTTG " + linegesamt);
            // A "status=" anywhere in the body is treated as a server-side rejection. The raw body
            // goes back to the caller and nothing is written.
            if ((linegesamt!=null) && (linegesamt.indexOf("status=") != -1))
            {
                Log.d("Achtung", "GTTG Invalid Code");
                return linegesamt;
            }
        }
        catch (Exception e)
        {
            Log.d("Error", "Internet Connection" + e.getClass().toString() + e.getMessage());

            Intent aIntent = new Intent(pContext, SplashActivity.class);
            aIntent.putExtra("Internet", "Internet Problem");
            aIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            // noActivityChange only suppresses the splash screen. The caller still receives
            // "status=7000".
            if (!noActivityChange)
            {
                pContext.startActivity(aIntent);
            }
            return "status=7000";
        }
        try
        {
            // Throws IOException when contentCode resolves outside getFilesDir(), for example
            // "../x". The catch below then turns that into "status=7000". An empty code resolves
            // to getFilesDir() itself, so hotel.tlc lands directly there.
            resolveInside(pContext.getFilesDir(), contentCode);
            String pFilenameNew = contentCode + "/" + "hotel.tlc";
            File aFile = new File(pContext.getFilesDir(), pFilenameNew);
            if (!aFile.delete())
            {
                Log.d("LIB", "cant delete " + pFilenameNew);
            }

            String path = pContext.getFilesDir().getAbsolutePath() + "/" + contentCode
                + "/";
            File file = new File(path);
            file.mkdirs();
            path = path + "hotel.tlc";
            BufferedOutputStream oBufOutStr = new BufferedOutputStream(new FileOutputStream(path, true));
            OutputStreamWriter aOutputStreamWriter = new OutputStreamWriter(oBufOutStr, "UTF-8");
            BufferedWriter aBufferedWriter = new BufferedWriter(aOutputStreamWriter, 4096);
            // Points the image reference at "img_hotel.jpg", the name getHotelImageAndSafe writes
            // to.
            linegesamt = linegesamt.replace("=hotel.jpg", "=img_hotel.jpg");
            Log.d("linetowrite", "save hotel: " + linegesamt);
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
                if (oBufOutStr != null)
                {
                    oBufOutStr.close();
                }
            }
            // The code is stored only after the write has finished, so the image download targets
            // a directory that already holds hotel.tlc.
            TTG_App.saveProp(pContext, TTG_App.PROP_CONTENTCODE, contentCode);
            linegesamt = "status=200";

        }
        catch (IOException e)
        {
            Log.e(TravelContentRepository.class.getName(), "failed to write tlc file: hotel.tlc", e);
            linegesamt = "status=7000";
        }
        return linegesamt;
    }

    public static boolean getHotelImageAndSafe(Context pContext, String url_address, boolean noActivityChange)
    {
        boolean success = false;
        try
        {
            Log.d("Load Hotel Image", "GTTG read hotel: " + url_address);

            HttpURLConnection oConn = (HttpURLConnection) new URL(url_address).openConnection();
            Bitmap bmp;
            try
            {
                oConn.connect();
                InputStream in = oConn.getInputStream();
                try
                {
                    // decodeStream returns null for data it cannot decode. bmp.compress then
                    // throws, the generic catch logs it, and the method returns false.
                    bmp = BitmapFactory.decodeStream(in);
                }
                finally
                {
                    in.close();
                }
            }
            finally
            {
                oConn.disconnect();
            }
            Log.d("FreeMemory", String.valueOf(Runtime.getRuntime().freeMemory()));
            Log.d("MaxMemory", String.valueOf(Runtime.getRuntime().maxMemory()));
            // Uses the content code saved by callUrl, so this must run after a successful hotel
            // download.
            String storedCode = TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE);
            resolveInside(pContext.getFilesDir(), storedCode);
            String path = pContext.getFilesDir() + "/" + storedCode + "/";
            File file = new File(path);
            file.mkdirs();
            path = path + "img_hotel.jpg";
            // The false argument overwrites any previous image rather than appending. JPEG quality
            // is 90 of 100.
            FileOutputStream aFileOutputStream = new FileOutputStream(new File(path), false);
            try
            {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, aFileOutputStream);
            }
            finally
            {
                aFileOutputStream.close();
            }
            success = true;
        }
        catch (IOException e)
        {
            Log.e("Error I/O", "Could not write hotel image");
        }
        catch (Exception e)
        {
            Log.e("Error", " " + e.getMessage());
        }
        return success;
    }

    /**
     * Compares canonical paths so that ".." segments and symbolic links are resolved before the
     * check. Appending File.separator to the base rejects sibling names that share its prefix.
     * With base "/d/files", child "a" gives "/d/files/a" and passes, while "../files2" gives
     * "/d/files2" and throws. A null child is treated as "", which returns the base itself.
     */
    private static File resolveInside(File base, String child) throws IOException
    {
        File target = new File(base, child == null ? "" : child);
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator))
        {
            throw new IOException("invalid content code: " + child);
        }
        return target;
    }

}
