/*
 * Base for HTTP GET requests whose response body a subclass parses into T. The first sendRequest
 * call fetches the builder's URL, stores the body in mResponseBody and parses it. Any later call
 * skips the network and returns the no-argument parse(). Every failure reaches the caller as
 * MNGRequestException.
 */
package com.soltebex.sdk;

import com.soltebex.sdk.util.MNGDebugLog;
import com.soltebex.sdk.util.MNGHttpUrlConnection;
import com.soltebex.sdk.util.MNGUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class MNGRequest<T> {

    private static final String TAG = MNGRequest.class.getSimpleName();
    protected String mResponseBody = null;

    public T sendRequest(final MNGRequestBuilder requestBuilder) throws MNGRequestException {
    	if (mResponseBody == null) {
	        final String url = requestBuilder.getUrl();
	        MNGDebugLog.d(TAG, "ad request perform HTTP Get Url: " + url);
	    	HttpURLConnection urlConnection = null;
	    	T result = null;

	        try {
	        	urlConnection = MNGHttpUrlConnection.getHttpUrlConnection(url);
	            mResponseBody = MNGUtils.readStream(urlConnection.getInputStream());
	            // request not valid
	            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
	                throw new MNGRequestException("Server error");
	            }
	            result = parse(mResponseBody, requestBuilder);
            } catch (MNGRequestException ex) {
	        	MNGDebugLog.e(TAG, "RequestException " + ex.toString());
	            // Rethrown unchanged, so the Server error and parse errors are not wrapped as
	            // Network error.
	            throw ex;
	        } catch (IOException ex) {
	        	MNGDebugLog.e(TAG, "IOException " + ex.toString());
	            throw new MNGRequestException("Network error", ex);
	        } catch (Exception ex) {
	        	MNGDebugLog.e(TAG, "Exception " + ex.toString());
                throw new MNGRequestException("Network error", ex);
            } finally {
                // Runs on success and on every failure, so an opened connection is always
                // released.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

	        return result;
    	} else {
    		return parse();
    	}
    }

    public abstract T parse(String responseBody, MNGRequestBuilder requestBuilder) throws MNGRequestException;
    public abstract T parse() throws MNGRequestException;
}
