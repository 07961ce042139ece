/*
 * Performs blocking HTTP GET and POST calls with HttpURLConnection, so they belong off the Android
 * main thread, and packs the status code, body and one chosen response header into a
 * ResponseObject. Both methods copy every entry of the caller's header map onto the request, use
 * 15-second connect and read timeouts, read the whole body as one string and disconnect in
 * finally. GET keeps the Expires header and blanks a body that is not valid JSON; POST sends the
 * given string as a JSON body and keeps whichever header the caller names. Network and HTTP errors
 * reach the caller as exceptions.
 */
package com.soltebex.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MNGWebClient {

	private final static String TAG = MNGWebClient.class.getSimpleName();
	
	public static ResponseObject executeHttpGet(String url, HashMap<String,String> mngHeader) throws IOException, Exception{
		
		HttpURLConnection con = null;
		int responseCode = 0;
		String responseBody = "";
		String expiresDate = "";
		 try {
	        URL requestUrl = new URL(url);
	        con = (HttpURLConnection) requestUrl
	                .openConnection();
	        con.setConnectTimeout(15000);
	        con.setReadTimeout(15000);
	        Iterator<Map.Entry<String, String>> iterator = mngHeader.entrySet().iterator();

	        // Add Header Information
	        while(iterator.hasNext()){
	            Map.Entry<String, String> entry = iterator.next();
	            String cle = entry.getKey();
	            String valeur = entry.getValue();
	            con.setRequestProperty(cle, valeur);
	        }

	        // Read Body Information
	        responseBody = readStream(con.getInputStream());
	        // Read after the body: for a status of 400 or above getInputStream has already thrown
	        // an IOException, so a code that gets returned is below 400.
	        responseCode = con.getResponseCode();
	        // getHeaderField returns null when the header is absent, so the returned expires value
	        // can be null.
	        expiresDate = con.getHeaderField("Expires");
            // clear invalid json
	        if(!(MNGUtils.isJSONValid(responseBody))){
	        	responseBody = "";
	        }
	        
	        
	        MNGDebugLog.d(TAG,"Expires date :"+ expiresDate);
			MNGDebugLog.d(TAG,"Response code :"+ responseCode);
	        MNGDebugLog.d(TAG,"Response body :" +responseBody);
	        
	    } finally {
	        con.disconnect();
	    }
	  
	    return new ResponseObject(responseCode,responseBody,expiresDate);
	}
	
	
	public static ResponseObject executeHttpPost(String url, HashMap<String, String> mngHeader, String mngPost,String dateKey) throws IOException, Exception{

	    HttpURLConnection con = null;
	    int responseCode = 0;
	    String responseBody = "";
	    String sendTime = "";
	    
	    try {
	        URL requestUrl = new URL(url);
	        con = (HttpURLConnection) requestUrl
	                .openConnection();
	        con.setRequestMethod("POST");
	        // Required for getOutputStream to accept a request body.
	        con.setDoOutput(true);
	        // 15 second connect and read timeouts.
	        con.setConnectTimeout(15000);
	        con.setReadTimeout(15000);
	        Iterator<Map.Entry<String, String>> iterator = mngHeader.entrySet().iterator();

	        // Add Header Information
	        while(iterator.hasNext()){
	            Map.Entry<String, String> entry = iterator.next();
	            String cle = entry.getKey();
	            String valeur = entry.getValue();
	            con.setRequestProperty(cle, valeur);
	        }
	        
	        // Set after the caller's headers, so it replaces any Content-Type they passed.
	        con.setRequestProperty("Content-Type", "application/json");

	        // send post data
	        byte[] postDataBytes =  mngPost.getBytes();
	       
	        // The bytes use the platform default charset (UTF-8 on Android); writing them opens
	        // the connection, and getInputStream below completes the exchange.
	        con.getOutputStream().write(postDataBytes);

	        // Read Body Information
	        responseBody = readStream(con.getInputStream());
	        responseCode = con.getResponseCode();
	        // The named header ends up in the ResponseObject's expires field, or null if the
	        // server omits it.
	        sendTime = con.getHeaderField(dateKey);

	        MNGDebugLog.d(TAG,"Send delay :"+ sendTime);
			MNGDebugLog.d(TAG,"Response code :"+ responseCode);
	        MNGDebugLog.d(TAG,"Response body :" +responseBody);
	    } finally {
	        con.disconnect();
	    }
	    
	    
	    return new ResponseObject(responseCode,responseBody,sendTime);
	}

	
	 /**
	  * Joins lines with no separator, so line breaks are dropped: a body of "{" newline "}" comes
	  * back as "{}". A read error is printed and whatever was read so far is returned.
	  */
	 private static String readStream(InputStream in) {
	   
	    	   BufferedReader reader = null;
	        String responseBody = "";
	        try { 
	            reader = new BufferedReader(new InputStreamReader(in));
	            String line = "";
	            while ((line = reader.readLine()) != null) {
	                responseBody +=line;
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally { 
	            if (reader != null) {
	                try { 
	                    reader.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            } 
	        }
	        return responseBody;
	    }
	 
	 
	 /**
	  * Holds one call's result; expires carries the Expires header for GET and the caller-chosen
	  * header for POST, such as the resend interval the analytics manager reads.
	  */
	 public static class ResponseObject{
		 
		   private int responseCode;
		   private String responseBody;
		   private String expires;
		 
		   /**
		    * Leaves the code at 0 and the body and header null until the setters fill them.
		    */
		   public ResponseObject(){
			   
		   }
		   
		   public ResponseObject(int responsecode, String responseBody, String expires){
			   this.responseCode = responsecode;
			   this.responseBody = responseBody;
			   this.expires = expires;
		   }
		   
		public int getResponseCode() {
			return responseCode;
		}
		
		public void setResponseCode(int responseCode) {
			this.responseCode = responseCode;
		}
		
		public String getResponseBody() {
			return responseBody;
		}
		
		public void setResponseBody(String responseBody) {
			this.responseBody = responseBody;
		}
		
		public String getExpires() {
			return expires;
		}
		
		public void setExpires(String expires) {
			this.expires = expires;
		}
		
		@Override
		public String toString() {
			return "ResponseObject [responseCode=" + responseCode
					+ ", responseBody=" + responseBody + ", expires=" + expires
					+ "]";
		}
		   
		   
	}
	
	
}
