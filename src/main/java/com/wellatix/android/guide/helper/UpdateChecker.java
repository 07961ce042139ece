/*
 * Asks a server on a background thread whether newer travel content exists and, if one is offered,
 * shows a dialog; accepting it downloads a zip archive and unpacks it into the app's files
 * directory under the current content code. After the download, a final alert's button restarts
 * the app through SplashActivity. Control runs checkForUpdates, then updateCheck and callUrl, then
 * showUpdatePopup on the UI thread, then getUpdateContent and writeFile, then onDismiss and
 * onClick. The flags onUpdateCheck, noMoreCheck, stopThread and noValidZip are shared between the
 * worker threads and the UI thread and decide which dialog appears.
 */
package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class UpdateChecker implements android.content.DialogInterface.OnDismissListener , android.content.DialogInterface.OnClickListener {
	
	/**
	 * The check and error paths cast this to Activity to reach the UI thread, so those paths need
	 * an Activity context.
	 */
	Context mContext;
	int mProgressStatus = 0;
	/**
	 * Set by a failed download or unpack; onDismiss reads it to choose the error message over the
	 * post message.
	 */
	boolean noValidZip = false;
	/**
	 * Taken from the server's post_message element and shown once a download finishes without
	 * error.
	 */
	String mCurrentPostMessage = null;
	private ProgressDialog progressDialog;
	private ProgressDialog waitDialog;
	/**
	 * Set by stopCheck; showUpdatePopup builds its alert but does not show it while this is true.
	 */
	boolean stopThread = false;
	/**
	 * A no-argument Handler binds to the Looper of the constructing thread, so progress posts run
	 * on the thread that built this object.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set when the user cancels an offered update; checkForUpdates then starts no further check on
	 * this instance.
	 */
	boolean noMoreCheck = false;
	/**
	 * Guards against overlapping checks and is cleared on each path that ends a check.
	 */
	boolean onUpdateCheck = false;
	Thread updateThread = null;
	AlertDialog alert;

	String[] urlArray=null;	
	String[] mContentCodeArray=null;
	String mContentCode = null;
	
	public UpdateChecker(Context pContext){
		this(pContext,null);
	}
	
	/**
	 * The wait dialog may be null; info and error popups are then skipped and only update offers
	 * are shown.
	 */
	public UpdateChecker(Context pContext,ProgressDialog pWaitDialog){
		mContext = pContext;
		waitDialog = pWaitDialog;
	}
	
	/**
	 * Stopt die Suche nach Update
	 */
	public synchronized void stopCheck(){
		// The interrupt only cuts the initial sleep short; a check already past it runs on, but
		// stopThread keeps its update popup hidden.
		try{
			onUpdateCheck = false;
			stopThread = true;
			if(updateThread!=null){
			updateThread.interrupt();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Startet das Prüfen nach Contentupdates
	 */
	public synchronized void checkForUpdates(final int pSleepTime,ProgressDialog pWaitDialog){
		// The wait dialog is replaced even when no new check is started.
		waitDialog = pWaitDialog;

		// A second call while the first thread still sleeps finds onUpdateCheck true and starts
		// nothing.
		if(!onUpdateCheck&& !noMoreCheck){
			onUpdateCheck = true;
			stopThread = false;
			updateThread = new Thread() {
				public void run() {
					try {
						// An interrupt here ends the thread without contacting the server.
						sleep(pSleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
					updateCheck();
				}
			};
			updateThread.start();
		}
	}
	
	/**
	 * Servercall um nach Contentupdates zu schauen
	 */
	private void updateCheck(){
		try{
				String updateURL ="https://app-provider.example/app_provider.php?request_id=contentUpdateCheck";
				// The first item of content_version.tlc is sent as the content version; an empty
				// item list throws and lands in the catch, which shows the error popup.
				TravelContent tcContentVersion = TravelContentRepository.readContent(mContext, "content_version.tlc");
				final String currentContentCode = TTG_App.loadProp(mContext, TTG_App.PROP_CONTENTCODE);

				// Of the query values, only the content version is URL-encoded.
				updateURL= updateURL + "&code=" + currentContentCode;
				updateURL= updateURL + "&platform=android";
				updateURL = updateURL + "&app_version=" + getVersion();
				updateURL = updateURL + "&content_version=" + URLEncoder.encode(tcContentVersion.getTravelItems().get(0).toTlcString(),"UTF-8");
				final String responseMessage;
				String udateURL;
				
				// callUrl returns null after it has already reported the failure, so this returns
				// without a second popup.
				String serverReturn = callUrl(updateURL);
				if(serverReturn==null){
					return;
				}
				
				// A plain substring test handles the up-to-date case before any XML parsing.
				if(serverReturn.indexOf("<status>200</status>")!=-1){
					if(waitDialog!=null){
						((Activity)mContext).runOnUiThread(new Runnable() {
							public void run() {
								showInfoPopup(mContext.getString(R.string.title_update_check_already_ok));
							}
						});
					}
					// On the update-offer paths onUpdateCheck stays true until the user cancels or
					// the download dialog is dismissed.
					onUpdateCheck = false;
				}else{							
					Document doc = loadXMLFromString(serverReturn);	
					if(doc!=null){
						// All four elements must exist with a text child; a missing one throws and
						// reaches the catch's error popup.
						final String updateStatus = doc.getElementsByTagName("status").item(0).getFirstChild().getNodeValue();
						responseMessage  =  doc.getElementsByTagName("message").item(0).getFirstChild().getNodeValue();
						udateURL =  doc.getElementsByTagName("url").item(0).getFirstChild().getNodeValue();
						mCurrentPostMessage  =  doc.getElementsByTagName("post_message").item(0).getFirstChild().getNodeValue();
						// Statuses 600 and 500 offer a cancel button; 300 and 400 only offer Ok,
						// which starts the download.
						if(updateStatus.equals("600")){
							((Activity)mContext).runOnUiThread(new Runnable() {
								public void run() {
									showUpdatePopup(responseMessage,udateURL,currentContentCode,true,updateStatus);
								}
							});
						}else if(updateStatus.equals("300")){
							((Activity)mContext).runOnUiThread(new Runnable() {
								public void run() {
									showUpdatePopup(responseMessage,udateURL,currentContentCode,false,updateStatus);
								}
							});
						}else if(updateStatus.equals("400")){
							((Activity)mContext).runOnUiThread(new Runnable() {
								public void run() {
									showUpdatePopup(responseMessage,udateURL,currentContentCode,false,updateStatus);
								}
							});
						}else if(updateStatus.equals("500")){
							((Activity)mContext).runOnUiThread(new Runnable() {
								public void run() {
									showUpdatePopup(responseMessage,udateURL,currentContentCode,true,updateStatus);
								}
							});
						}else{
							onUpdateCheck = false;
							showErrorPopupOnUi();
						}
					}
				}
		}catch(Exception e){
			e.printStackTrace();
			onUpdateCheck = false;
			showErrorPopupOnUi();
		}
	}
	
	/**
	 * Posts to the UI thread itself, so callers on the worker thread may use it directly; nothing
	 * is shown without a wait dialog.
	 */
	private void showErrorPopupOnUi(){
		if(waitDialog!=null){
			((Activity)mContext).runOnUiThread(new Runnable() {
				public void run() {
					showInfoPopup(mContext.getString(R.string.no_connection));
				}
			});
		}
	}
	
	
	/**
	 * Ladet das neue Content und entpackt dieses
	 */
	public void getUpdateContent(final String updateURL,final String currentContentCode){

		// The progress dialog is built on the calling thread, which is the UI thread when called
		// from the Ok button; its dismissal triggers onDismiss.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(mContext.getString(R.string.please_wait));
		progressDialog.setCancelable(false);
		progressDialog.setOnDismissListener(this);
		progressDialog.show();
	
		new Thread(new Runnable() {
			public void run() {
				ZipInputStream in = null;
				try {
					URL url = new URL(updateURL);
					URLConnection connection = url.openConnection();
					in = new ZipInputStream(connection.getInputStream());
					// The result is discarded; getContentLength gives -1 when the server sends no
					// length.
					connection.getContentLength();
					int lines = 0;
			    	// Same target folder that writeFile resolves entries against.
			    	String path = mContext.getApplicationContext().getFilesDir() +"/" + currentContentCode + "/";
					File ff= new File(path);
					ff.mkdirs();
					while (true) {
						ZipEntry entry =  in.getNextEntry();
						if (entry == null) {
							break;
						}
						writeFile(entry, in,currentContentCode);
						// Progress counts compressed entry sizes against the download length;
						// getCompressedSize can be -1 for streamed entries, hence the clamp to 0.
						// With a length of 200000 and entries totalling 50000 compressed bytes,
						// progress is 25.
						lines = lines + (int) Math.max(entry.getCompressedSize(), 0);
						if(connection.getContentLength()>0){
							mProgressStatus = countProgress(connection.getContentLength(),lines);
						}
							// Posted after each entry even without a known length, in which case
							// the bar keeps its last value.
							mHandler.post(new Runnable() {
								public void run() {
									progressDialog.setProgress(mProgressStatus);								
								}
							});
					}
					in.close();
					
				} catch (Exception e) {
					Log.e("LIB","LIB Error loading data");					
					e.printStackTrace();
					// Makes onDismiss show the connection error instead of the post message.
					noValidZip = true;
					if(in!=null){
						try {
							in.close();
						} catch (IOException ioe) {
						}
					}
				}
				// Reached on success and on failure, so onDismiss always runs once per download.
				progressDialog.dismiss();
			}
		}).start();
	}
	
	/**
	 * Rounds the percentage: 333 of 1000 gives 33.3, so 33; the caller only calls it with a
	 * positive total.
	 */
	public int countProgress(int gesamt, int lines){
		return Math.round((float)lines/gesamt*100);
	}
	
	/**
	 * Returns the bytes written for this entry, 0 for skipped or directory entries, and on failure
	 * sets noValidZip and returns what was written so far.
	 */
	public int writeFile(ZipEntry entry, ZipInputStream zis,
			String currentContentCode) {
		int sizetotal = 0;
		byte[] buffer = new byte[2048];
		FileOutputStream fos = null;
		try {
			String path = mContext.getApplicationContext().getFilesDir() +"/" + currentContentCode + "/";
			File baseDir = new File(path);
			path = path + entry.getName();
			File outFile = new File(path);
			// Eintraege ausserhalb des Content-Verzeichnisses werden uebersprungen
			if (!outFile.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
				return sizetotal;
			}
			if (entry.isDirectory()) {
				outFile.mkdirs();
				return sizetotal;
			}
			outFile.getParentFile().mkdirs();
			// Opened without append, so an existing file from earlier content is overwritten.
			fos = new FileOutputStream(outFile, false);
			while (true) {
				// read returns -1 at the end of the current entry, not of the whole archive.
				int size = zis.read(buffer, 0, buffer.length);
				if (size == -1) {
					break;
				}
				sizetotal = sizetotal + size;
				fos.write(buffer, 0, size);
			}
			fos.flush();
			fos.close();
			return sizetotal;
		} catch (Exception e) {
			Log.e("LIB","LIB update Error unzip ");
			e.printStackTrace();
			noValidZip = true;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ioe) {
				}
			}
		}
		return sizetotal;
	}
	
	/**
	 * Zeigt nach dem Schliessen des ProgressDialog das Ergebnis des Downloads an
	 */
	@Override
	public void onDismiss(DialogInterface arg0) {
		// Cleared whatever the outcome, so a later checkForUpdates can start again unless
		// noMoreCheck was set.
		onUpdateCheck = false;
		if(noValidZip){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mContext.getString(R.string.no_connection))
					.setCancelable(false)
					.setPositiveButton("Ok", this);
			alert = builder.create();
			alert.show();
		}else{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mCurrentPostMessage)
				.setCancelable(false)
				.setPositiveButton(R.string.travel_content_loaded_next, this);
		alert = builder.create();
		alert.show();
		}
	}
	
	public static Document loadXMLFromString(String xml) throws Exception
    {
        // DOCTYPE declarations are refused where the parser supports that feature; a parser
        // without it skips the setting silently.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
        }
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // The string is re-encoded as UTF-8 bytes before parsing.
        InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8")); 
        return builder.parse(is);
    } 
	
	/**
	 * Servercall
	 */
	private String callUrl(String pUrl) {
		String linegesamt = "";
		Log.d("url aufrufen", "UpdateChecker URL " + pUrl);
		BufferedReader rd = null;
		try {
			// Eight seconds for both connecting and each read.
			int TIMEOUT = 8000;
			URL url = new URL(pUrl);
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(TIMEOUT);
			conn.setConnectTimeout(TIMEOUT);
			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = rd.readLine()) != null) {
				// Lines are joined without separators, which the substring test and XML parsing
				// tolerate.
				linegesamt += line;
			}
		} catch (Exception e) {
			Log.d("Error", "lib update Internet Connection " + e.getClass().toString() + e.getMessage());
			// Null tells updateCheck that the failure has been reported and the check is over.
			linegesamt = null;
			onUpdateCheck = false;
			if(waitDialog!=null){
				((Activity)mContext).runOnUiThread(new Runnable() {
					public void run() {
						showInfoPopup(mContext.getString(R.string.no_connection));
					}
				});
			}
		} finally {
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException e) {
				}
			}
		}
		return linegesamt;
	}
	
	  public int getVersion()
      {
          // Stays 0 when the package info lookup fails, and that 0 is then sent as app_version.
          int v = 0;   
          try {
              v = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;   
          } catch (PackageManager.NameNotFoundException nnfe) {
          } catch (Exception e) {
          }   
          return v;
      }
	  
	  /**
	   * Zeigt an, dass ein Update verfügbar ist.
	   */
	  public void showUpdatePopup(String pResponseMessage, final String pUdateURL, final String pCurrentContentCode,boolean canCancel,String statusCode){
			// The wait dialog is closed first so only the offer remains on screen.
			if(waitDialog!=null){
				waitDialog.dismiss();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(pResponseMessage)
					.setCancelable(false)
					.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Starts the download; onUpdateCheck stays true until the progress
							// dialog is dismissed.
							getUpdateContent(pUdateURL,pCurrentContentCode);
						}
					});
			if(canCancel){
				builder.setNegativeButton(R.string.my_guide_send_cancel_button,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						onUpdateCheck = false;
						// Ends this check and blocks all later checks on this instance.
						noMoreCheck = true;
					}
				});
			}			
			alert = builder.create();
			if(!stopThread){
				alert.show();
			}
		}

	  /**
	   * Generische Informationsausgabe
	   */
	  public void showInfoPopup(String mMessage){
			if(waitDialog!=null){
				waitDialog.dismiss();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mMessage)
					.setCancelable(false)
					.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
						// Empty listener; the button only closes the alert.
						public void onClick(DialogInterface dialog, int which) {}
					});

			alert = builder.create();
			alert.show();	
		}
	  
	  /**
	   * Ladet die App neu nach Contentabruf
	   */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent aIntent = new Intent(mContext.getApplicationContext(), SplashActivity.class);
		aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		aIntent.putExtra("Reload", mContext.getString(R.string.reload_app));
		// Takes the class name from its last dot, such as ".SplashActivity", and joins it to the
		// running package name so the activity is looked up in that package; if starting it fails,
		// the catch falls back to the plain class reference.
		String classNameforIntent1 = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
		aIntent.setClassName(mContext.getPackageName(), mContext.getPackageName() + classNameforIntent1);
		Log.d("Lid","Lib update restart with "+classNameforIntent1);
		try {
			mContext.startActivity(aIntent);
		} catch (Exception e) {
			Intent aIntent1 = new Intent(mContext.getApplicationContext(), SplashActivity.class);
			aIntent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			aIntent1.putExtra("Reload", mContext.getString(R.string.reload_app));
			mContext.startActivity(aIntent1);
		}
	}
	 
	/**
	 * Copies only the direct children of the source folder, flat, into the target; returns true
	 * when the source does not exist, and false when the target cannot be created or at the first
	 * failed copy.
	 */
	public boolean copyAllFiles(String uri, String dst_uri) {		
		boolean copied = true;		
		File srcDir = new File(uri);	
		File dstDir = new File(dst_uri);
		if (srcDir.exists()) {
			if (dstDir.exists() || dstDir.mkdirs()) {
				File listFiles[] = srcDir.listFiles();
				for (int i = 0; i < listFiles.length; i++) {
					try {
						copy(listFiles[i], dstDir);
					} catch (IOException e) {						
						e.printStackTrace();
						return false;
					}
				}
			} else {
				copied = false;
			}
		}
		return copied;
	}
	
	/**
	 * Writes the file under the same name in the target folder, overwriting it; the nested finally
	 * closes the input even if closing the output throws, and a subdirectory as source makes
	 * FileInputStream throw.
	 */
	private static void copy(File src, File dstDir) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			File dstFile = new File(dstDir.getPath() + "/" + src.getName());
			out = new FileOutputStream(dstFile);
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			try {
				in.close();
			} finally {
				if (out != null) {
					out.close();
				}
			}
		}
	}
}
