/*
 * Builds the store, choosing Amazon or Google Play by package name. It also builds the GL surface
 * with a video view and subtitle text over it, and initialises the native renderer with the screen
 * size and the app's paths. Key, pause and resume events reach native code on the game thread
 * through the surface view's event queue. The store gets start, stop, destroy and activity
 * results. A Facebook helper exists only when facebook_id meta-data is set. Movie playback
 * switches the overlay views between visible and gone.
 */
package com.gardeza.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

/**
 * The game's activity: the GL surface view that runs the engine, with the video view and the
 * subtitles over it; the engine's calls on the game thread go through runOnGameThread.
 */
public class KissEngineActivity extends Activity
{
	public int isFacebookLogged;
	public boolean IsKissInitialized;
	public float aspect;
	public int width;
	public int height;
	public AndroidBilling store;
	public KissEngineMovie movie;
	public TextView subtitlesView;
	public VideoView videoView;
	public boolean useGameAnalytics;

	KissEngineSurfaceView surfaceView;
	KissEngineFacebook facebook;
	/**
	 * Input type for the next soft keyboard connection; showKeyboard sets it before restarting
	 * input.
	 */
	int keyboardType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The native library must be loaded before any native renderer call made below.
		System.loadLibrary("main");
		// Example: a package name containing ".amzn" gets AmazonBilling, and any other package
		// name gets GoogleplayIabV3.
		store = getPackageName().contains(".amzn") ? new AmazonBilling(this) : new GoogleplayIabV3(this);
		// Missing meta-data gives null, which parseBoolean reads as false.
		useGameAnalytics = Boolean.parseBoolean(readMeta("useGameAnalytics"));

		// The soft keyboard edits nothing: its text comes back as key events for the engine
		surfaceView = new KissEngineSurfaceView(this, null)
		{
			@Override
			public InputConnection onCreateInputConnection(EditorInfo outAttrs)
			{
				// keyboardType is read when the connection is created, which is why showKeyboard
				// restarts input after setting it.
				outAttrs.inputType = keyboardType;
				return new BaseInputConnection(this, false);
			}
		};
		videoView = new VideoView(this);
		// Puts the video's surface above the GL surface view's, which would otherwise cover it.
		videoView.setZOrderMediaOverlay(true);
		subtitlesView = new TextView(this);
		subtitlesView.setGravity(Gravity.CENTER_HORIZONTAL);

		FrameLayout layout = new FrameLayout(this);
		layout.addView(surfaceView);
		layout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		layout.addView(subtitlesView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(layout);
		// Both overlays start hidden until StartMovieClip shows them.
		RestoreOpenGL();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		ApplicationInfo info = getApplicationInfo();
		// Can be null when external storage is unavailable; native init then gets null for that
		// path.
		File external = getExternalFilesDir(null);
		KissEngineRenderer.nativeInit(metrics.widthPixels, metrics.heightPixels, null, info.sourceDir, info.nativeLibraryDir,
				getFilesDir().getAbsolutePath(), 0, external == null ? null : external.getAbsolutePath(), null, false,
				getPackageManager().getInstallerPackageName(getPackageName()), null);
		// Without facebook_id, facebook stays null. The lifecycle callbacks check for that, but
		// facebookLogin, facebookLogout and facebookPostAchievement need it set.
		if (readMeta("facebook_id") != null)
			facebook = new KissEngineFacebook(this);
	}

	public void runOnGameThread(Runnable runnable)
	{
		// Queued onto the surface view's GL thread, so native engine calls run off the UI thread.
		surfaceView.queueEvent(runnable);
	}

	/** The prefix of KissContentProvider's URLs; its first path segment of five characters is dropped there. */
	public String contentURL()
	{
		return "content://" + getPackageName() + ".kiss/data";
	}

	public String readMeta(String name)
	{
		try
		{
			Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			// meta.get accepts any type, so numeric or boolean meta-data come back as their
			// toString text; a boolean true becomes "true".
			Object value = meta == null ? null : meta.get(name);
			return value == null ? null : value.toString();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	public boolean isTabletDevice()
	{
		// Large and xlarge screen layouts both count, since the size constants rise with screen
		// size.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public void StartMovieClip()
	{
		videoView.setVisibility(View.VISIBLE);
		subtitlesView.setVisibility(View.VISIBLE);
	}

	public void RestoreOpenGL()
	{
		videoView.setVisibility(View.GONE);
		subtitlesView.setVisibility(View.GONE);
	}

	public void showKeyboard(int inputType)
	{
		keyboardType = inputType;
		// Made focusable in touch mode so the surface can take focus and receive the keyboard.
		surfaceView.setFocusableInTouchMode(true);
		surfaceView.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// restartInput makes the input method ask for a new InputConnection, which picks up the
		// new keyboardType.
		imm.restartInput(surfaceView);
		imm.showSoftInput(surfaceView, 0);
	}

	public void goSleep()
	{
		moveTaskToBack(true);
	}

	public void facebookLogin()
	{
		facebook.login();
	}

	public void facebookLogout()
	{
		facebook.logout();
	}

	public void facebookPostAchievement(String ID, String link, String picture, String name, String description, String message, String actionLink)
	{
		facebook.post(ID, link, picture, name, description, message, actionLink);
	}

	public static void addProductData(String sku, String price)
	{
		KissEngineRenderer.nativeIAPAddProduct(sku, price);
	}

	public static void productDataCompleted()
	{
		KissEngineRenderer.nativeIAPFinishProducts();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// A movie that handles the key consumes it before the engine sees it.
		if (movie != null && movie.onKey(event.getKeyCode(), event, event.getAction()))
			return true;
		// The event is recycled after dispatch: the game thread gets its values
		final int down = event.getAction() == KeyEvent.ACTION_DOWN ? 1 : 0, code = event.getKeyCode(), charc = event.getUnicodeChar();
		// Text that a soft keyboard commits comes as one ACTION_MULTIPLE event: each character is typed
		final String text = event.getCharacters();
		runOnGameThread(new Runnable() {
			@Override
			public void run() {
				if (text == null)
					KissEngineRenderer.nativeKey(down, code, charc);
				else for (char c : text.toCharArray()) {
					// Each character becomes a press and a release; "ab" sends down a, up a, down
					// b, up b, all with the event's key code.
					KissEngineRenderer.nativeKey(1, code, c);
					KissEngineRenderer.nativeKey(0, code, c);
				}
			}
		});
		// Every key is reported as handled, so the system's default key handling never runs for
		// this activity.
		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (movie != null)
			movie.onPause();
		// The engine's pause is queued before the GL surface pauses; onResume does the reverse,
		// resuming the surface before it queues nativeResume.
		runOnGameThread(new Runnable() {
			@Override
			public void run() {
				KissEngineRenderer.nativePause();
			}
		});
		surfaceView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		surfaceView.onResume();
		runOnGameThread(new Runnable() {
			@Override
			public void run() {
				KissEngineRenderer.nativeResume();
			}
		});
		if (movie != null)
			movie.onResume();
		if (facebook != null)
			facebook.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		store.onStart();
	}

	@Override
	protected void onStop()
	{
		// The store stops before the activity does, the reverse of onStart, where it starts after
		// the activity.
		store.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		store.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Each result is offered to the store and, when present, to Facebook, whatever the request
		// code.
		store.onActivityResult(requestCode, resultCode, data);
		if (facebook != null)
			facebook.onActivityResult(requestCode, resultCode, data);
	}
}
