/*
 * Sends one request to a URL and turns the outcome into a SUCCESS or FAILED status, then reports
 * it through an optional callback on the main thread. startRequest builds the instance through
 * create, stores the callback and calls start. start opens the connection on the caller's thread
 * and reads the response on a new thread. Every outcome, including a null URL or an exception,
 * ends in notifyURLFinishedUploading. The callback and status are read and written through
 * synchronized accessors, because the worker thread and the main thread both touch them.
 */
package com.elleno.asotracking;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

class URLUploadRequest {
	enum Status { SUCCESS, FAILED }
	static abstract class Callback {
		public abstract void requestDidFinish(URLUploadRequest request);
	}
	
	private URL mURL;
	private Callback mCallback;
	private Status mStatus = Status.FAILED;
	
	protected URLUploadRequest(URL url) {
		mURL = url;
	}
	
	/**
	 * Looks up a class by a fixed name and returns the result of its first public method named
	 * create, called statically with the URL; if the class is absent or any step throws, a plain
	 * instance is built instead.
	 */
	private static URLUploadRequest create(URL url) {
		final String MOCK_CLASS = "com.elleno.asotracking.MockURLUploadRequest";
		try {
			final Class<?> clazz = Class.forName(MOCK_CLASS);
			Method methods[] = clazz.getMethods();
			for (Method method : methods) {
				if (method.getName().equals("create")) {
					return (URLUploadRequest) method.invoke(null, url);
				}
			}
		} catch (Exception e) {
			// ignore
		}
		
		return new URLUploadRequest(url);
	}
	
	private synchronized Callback getCallback() { return mCallback; }
	
	/**
	 * The status is stored first, so getStatus already holds it when the callback runs; the
	 * callback and then didSendURL run in that order on the main thread.
	 */
	private void notifyURLFinishedUploading(Status status) {
		this.setStatus(status);
		final URLUploadRequest thisRequest = this;
    	EllenoAsyncTask.runOnMainThread(new Runnable() {
			public void run() {
				Callback callback = thisRequest.getCallback();
				if (callback != null) {
					callback.requestDidFinish(thisRequest);
				}
				thisRequest.didSendURL();
			}
		});
	}
	
	private synchronized void setCallback(Callback callback) { mCallback = callback; }
	
	private synchronized void setStatus(Status status) { mStatus = status; }
	
	/*
     * Opens the connection to the URL and reads the response code on a
     * separate thread, then reports the result on the main thread.
     */
	private void start() {
        if (mURL == null) {
        	notifyURLFinishedUploading(Status.FAILED);
        	return;
        }
        try {
            // openConnection does not send the request; the network round trip happens when the
            // response code is read on the new thread.
            final HttpURLConnection ellenoConnection = (HttpURLConnection) mURL.openConnection();
            Thread uploadThread = new Thread() {
            	public void run() {
            		Status requestStatus = Status.FAILED;
            		 try {
                         int responseCode = getResponseCode(ellenoConnection);
                         if (responseCode == HttpURLConnection.HTTP_OK) {
                             // success
                             EllenoTrackingManager.logDebug("Successfully uploaded tracking information.");
                             requestStatus = Status.SUCCESS;
                         } else {
                             Log.e("EllenoTracking", "Failed to upload tracking information, bad response: " + responseCode);
                             // only server errors count as failures
                             if (responseCode < 500) {
                            	 // Only codes of 500 and above count as failures: for example 404
                            	 // still yields SUCCESS, while 503 yields FAILED.
                            	 requestStatus = Status.SUCCESS;
                             } else {
                            	 requestStatus = Status.FAILED;
                             }
                         }
                     } catch (IOException e) {
                         Log.e("EllenoTracking", "Failed to upload tracking information: " + e.getClass().getCanonicalName() + ":" + e.getMessage());
                         requestStatus = Status.FAILED;
                     } catch (SecurityException e) {
                         Log.e("EllenoTracking", "Failed to upload tracking information: " + e.getMessage());
                         requestStatus = Status.FAILED;
                     } catch (NullPointerException e) {
                    	 // tolerated only on Android 3.x
                    	 if (!Build.VERSION.RELEASE.startsWith("3.")) {
                    		 // Outside Android 3.x the exception is rethrown wrapped, but the
                    		 // finally block still disconnects and reports FAILED before it leaves
                    		 // the thread; on 3.x the status simply stays FAILED.
                    		 throw new RuntimeException("Caught NullPointerException with Android OS version "+Build.VERSION.RELEASE+" (Tracking rev= 50024)", e);
                    	 }
                     } finally {
                         if (ellenoConnection != null) {
                             ellenoConnection.disconnect();
                         }
                         // Runs on every path out of the worker thread, so the callback hears of
                         // each request that reached the thread.
                         notifyURLFinishedUploading(requestStatus);
                     }
            	}
            };
            uploadThread.start();
        } catch (IOException e) {
        	Log.e("EllenoTracking", "Failed to upload tracking information: " + e.getClass().getCanonicalName() + ":" + e.getMessage());
        	notifyURLFinishedUploading(Status.FAILED);
        } catch (SecurityException e) {
            Log.e("EllenoTracking", "Failed to upload tracking information: " + e.getMessage());
        	notifyURLFinishedUploading(Status.FAILED);
        } catch (NullPointerException e) {
            // Failure is reported before the possible rethrow, so the callback is notified even
            // when the exception then propagates.
            notifyURLFinishedUploading(Status.FAILED);
            // tolerated only on Android 3.x
            if (!Build.VERSION.RELEASE.startsWith("3.")) {
                throw new RuntimeException("Caught NullPointerException with Android OS version "+Build.VERSION.RELEASE+" (Tracking rev= 50024)", e);
            }
        } 
    }
	
	/**
	 * The callback is stored before start, so it is already in place when the posted notification
	 * reads it, including for the immediate failures start can report.
	 */
	static URLUploadRequest startRequest(URL url, Callback callback) {
		URLUploadRequest request = create(url);
		request.setCallback(callback);
		request.start();
		return request;
	}
    
	protected void didSendURL() {
		// hook run on the main thread after the request finished; does nothing by default
	}
	
	/**
	 * start reads the response code only through this method, so a subclass can supply the code
	 * instead of reading it from the connection.
	 */
	protected int getResponseCode(HttpURLConnection connection) throws IOException {
		return connection.getResponseCode();
	}
	
	synchronized Status getStatus() { return mStatus; }
	
	URL getURL() { return mURL; }
}
