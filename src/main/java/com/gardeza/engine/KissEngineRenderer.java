/*
 * GLSurfaceView renderer that links the Java activity to the native engine. GL callbacks create,
 * resize and draw the game through static native methods, and onSurfaceCreated sets
 * activity.IsKissInitialized, which onDrawFrame checks before each render. Public Java methods
 * expose Facebook, keyboard, browser, movie, sleep and store features, and most of them post their
 * work to the UI thread with runOnUiThread, since GL callbacks run on the GL thread.
 */
package com.gardeza.engine;

import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class KissEngineRenderer implements GLSurfaceView.Renderer
{
	public int init = 0;
	boolean didInitialize = false;
	boolean recreate = false;
	boolean callNativeResize = false;
	
	private KissEngineActivity activity;
	
	public KissEngineRenderer(KissEngineActivity activity) {
		this.activity = activity;
	}

	// Helpers
		public Object getEngineActivity() {
			return this.activity;
		}
		 
		public native static void nativeGcConnected();
		public native static void nativeGcAchievementAccepted(String achId);
		
		public native static void nativeFacebookDidLogin();
		public native static void nativeFacebookDidLogout();
		public native static void nativeFacebookPosted(String ID);
		
		public native static void nativeClickEx(int type, int button, int state, int x, int y, int pid, int dx, int dy, int t, int isMouse);
		public native static void nativeDone();
		public native static void nativeInit(int w, int h, String soundDriver, String apkPath, String binDir, String dataDir, int dataDirUsesExternalStorage, String leDir, String nookToken, boolean bnAvailable, String storeId, String bnsdkVer);
		public native static void nativeKey(int down, int code, int charc);
		public native static void nativeLog(String message);
		public native static void nativePause();
		public native static KissFileDescription nativeQueryFile(String path);
		public native static void nativeRender();
		public native static void nativeResize(Object eng, int w, int h, int keepaspectratio);
		public native static void nativeResume();
		public native static String nativeTranslate(String key);
		public native static void nativeVideoEnd();
		public native static void saveEngineActivityInstance(Object obj);
		
		public native static void nativeIAPFinishProducts();
		public native static void nativeIAPResetProducts();
		public native static void nativeIAPAddProduct(String bazaarId, String ident);
		
		public native static void nativeIAPFinished(String id, String receipt);

		/**
		 * Returns the 1/0 value that KissEngineFacebook.isLogged() and logout() keep up to date.
		 */
		public int facebookIsLogged() {return activity.isFacebookLogged;}
	 	public void facebookLogin() {
	 		activity.runOnUiThread(new Runnable() {
	             @Override
	             public void run() {
	            	 activity.facebookLogin();
	             }
	         });
	 	}
	 	
	 	public void facebookLogout() {
	 		activity.runOnUiThread(new Runnable() {
	             @Override
	             public void run() {
	            	 activity.facebookLogout();
	             }
	         });
	 	}
	 	
	 	public void facebookPostAchievement(final String ID, final String link, final String picture, final String name, final String description, final String message, final String actionLink)
	 	{
	 		activity.runOnUiThread(new Runnable() {
	             @Override
	             public void run() {
	            	 activity.facebookPostAchievement(ID, link, picture, name, description, message, actionLink);
	             }
	         });
	 	}
	 	
		/**
		 * Frames before the first onSurfaceCreated draw nothing.
		 */
		public void onDrawFrame(GL10 gl) {
				if (activity.IsKissInitialized)
				{
					nativeRender();
				}
		}

		public void onSurfaceChanged(GL10 gl, int w, int h) {

			// The game always runs in landscape: the longer side is the width
			int width = Math.max(w, h);
			// For a 720x1280 surface, width is 1280, height is 720 and the aspect is about 1.778.
			int height = Math.min(w, h);

			Kiss.Log(".\n\n<#onSurfaceChanged {%d %d} -> {%d %d} [init=%d[++]]>\n\n.", 
					w, h, width, height, init
					);
			
			activity.aspect = width / (float) height;

			// nativeResize runs only on a real size change, with keepaspectratio 1.
			if (width != activity.width || height != activity.height)
			{
				activity.width = width;
				activity.height = height;
				nativeResize(this, activity.width, activity.height, 1);
			}
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Kiss.Log(".\n\n<#onSurfaceCreated [init=%d]>\n\n.", 
					init
					);


			gl.glClearColor(0f, 0f, 0f, 1f);
			
				// A surface recreated after init first shuts the engine down with nativeDone, then
				// resizes with keepaspectratio 0.
				if (activity.IsKissInitialized)
			{
				nativeDone();
			}
			nativeResize(this, activity.width, activity.height, 0);
			activity.IsKissInitialized = true;
		}

		public void showKeyboard(final int inputType) {
						Kiss.Log("Android: showKeyboard(" + inputType+ ")");

				activity.runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	activity.showKeyboard(inputType);
		            }
		        });
		}
		 
		public void openBrowser(final String url) {
			Kiss.Log("Android openBrowser(%s)", url);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if(url.indexOf("nook://") == 0) {
						
						String productId = url.substring("nook://".length());
						productId = productId.substring(0, productId.indexOf("$"));
						Intent i=new Intent();
						i.setAction("com.bn.sdk.shop.details");
						i.putExtra("product_details_ean", productId);
						activity.startActivity(i);
					} else {
						Intent viewIntent = new Intent(Intent.ACTION_VIEW);
						viewIntent.setData(Uri.parse(url));
						activity.startActivity(viewIntent);
					}
	    		}
	    	});
		}
		
		// ----------------------------------------------------------------
		// MOVIE
		// ----------------------------------------------------------------
		public String playMovie(final String url)
		{
			Kiss.Log("Android: playMovie(" + url + ")");
			
			activity.runOnUiThread(new Runnable() {
	             @Override
	             public void run() {
	            	 KissEngineMovie movie = new KissEngineMovie(activity);
	            	 movie.playMovie(url);
	             }
	         });
			
			return url;
		}
		// ----------------------------------------------------------------
		
	 	public void goSleep() {
	 		activity.runOnUiThread(new Runnable() {
	             @Override
	             public void run() {
	            	 activity.goSleep();
	             }
	         });
	 	}
	 	
	 	
	 	
	 	// ----------------------------------------------------------------
	 	// Google Play Store
	 	// ----------------------------------------------------------------
	 	public int storeCanMakePayments() {
			// Unlike storeBuy, this and storeRestore run on the caller's thread.
			return activity.store.available();
	 	}
	 	
	 	public void storeRestore() {
	 		activity.store.restore();
	 	}
		
		public void storeBuy(final String product, final boolean autoConsume, final String itemType, final String itemId, final String cartType) {
			Kiss.Log("storeBuy(%s)", product);
			
			activity.runOnUiThread(new Runnable() {
	             @Override
	             public void run() {
	            	 activity.store.buy(product, autoConsume, itemType, itemId, cartType);
	             }
	         });
 		}
		
	 	// ----------------------------------------------------------------
	 	// END Google Play Store
	 	// ----------------------------------------------------------------
		
}
