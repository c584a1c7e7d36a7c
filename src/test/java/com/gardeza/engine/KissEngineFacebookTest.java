/*
 * Checks the engine's Facebook glue: sign-in, sign-out and achievement posts, with the test
 * answering the sign-in and share screens. answer takes each screen the game started for a result,
 * pauses the activity, delivers the result and resumes it. engine then collects the nativeFacebook
 * calls once both the main looper and the game thread have been flushed. setUp logs out first, so
 * no login state carries over from another test.
 */
package com.gardeza.engine;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KissEngineFacebookTest
{
	ActivityController<KissEngineActivity> controller;
	KissEngineActivity activity;
	KissEngineRenderer renderer;
	
	@Before public void setUp() throws Exception
	{
		LoginManager.getInstance().logOut();
		controller = Robolectric.buildActivity(KissEngineActivity.class).setup();
		activity = controller.get();
		renderer = activity.surfaceView.mRenderer;
		engine();
	}
	
	/** The engine's calls so far, once the UI and the game thread have run what was queued; clears the log. */
	List<String> engine() throws InterruptedException
	{
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch done = new CountDownLatch(1);
		activity.runOnGameThread(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// Only nativeFacebook calls are kept, and the log is cleared so each call returns just the
		// new ones.
		List<String> calls = ShadowLog.getLogsForTag("native").stream().map(l -> l.msg).filter(m -> m.startsWith("nativeFacebook")).collect(toList());
		ShadowLog.clear();
		return calls;
	}
	
	/** Plays the sign-in or share screen that the game started: the user answers, the game comes back. */
	Intent answer(String action, int resultCode, Intent data)
	{
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(action, request.getAction());
		// Pausing before the result and resuming after it mirrors the activity leaving and
		// regaining the foreground around the screen.
		controller.pause();
		shadowOf(activity).receiveResult(request, resultCode, data);
		controller.resume();
		return request;
	}
	
	List<String> signIn() throws InterruptedException
	{
		renderer.facebookLogin();
		// The result carries a first name, which later replaces [USERNAME] in posts, and the
		// publish_actions permission.
		answer(LoginManager.SIGN_IN, Activity.RESULT_OK, new Intent().putExtra("first_name", "Ann")
				.putStringArrayListExtra("permissions", new ArrayList<>(asList("publish_actions"))));
		return engine();
	}
	
	@Test public void login() throws Exception
	{
		// This login and the one signIn makes overlap, yet only one screen is expected, and one
		// DidLogin.
		renderer.facebookLogin();
		assertEquals(asList("nativeFacebookDidLogin()"), signIn());
		assertNull("a second login while one runs starts none", shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(1, renderer.facebookIsLogged());
	}
	
	@Test public void loginWithCachedProfile() throws Exception
	{
		// A profile already cached must not change the outcome: signing in still gives one
		// DidLogin.
		Profile.setCurrentProfile(new Profile("Ann"));
		assertEquals(asList("nativeFacebookDidLogin()"), signIn());
	}
	
	@Test public void loginCancelledOrFailed() throws Exception
	{
		renderer.facebookLogin();
		// A cancel without data must leave no native call, no login and no dialog; a cancel
		// carrying an error extra shows an alert dialog instead.
		answer(LoginManager.SIGN_IN, Activity.RESULT_CANCELED, null);
		assertEquals(asList(), engine());
		assertEquals(0, renderer.facebookIsLogged());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		renderer.facebookLogin();
		answer(LoginManager.SIGN_IN, Activity.RESULT_CANCELED, new Intent().putExtra("error", "offline"));
		assertEquals(asList(), engine());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
	
	@Test public void logout() throws Exception
	{
		signIn();
		// Logging out must clear the access token and report DidLogout.
		renderer.facebookLogout();
		assertEquals(asList("nativeFacebookDidLogout()"), engine());
		assertNull(AccessToken.getCurrentAccessToken());
		assertEquals(0, renderer.facebookIsLogged());
	}
	
	@Test public void post() throws Exception
	{
		signIn();
		// The market link becomes the store's web address with the text after '$' dropped, and
		// [USERNAME] becomes Ann. The second post arrives while the first share screen is open, so
		// it is dropped and only ach1 is reported.
		renderer.facebookPostAchievement("ach1", "market://details?id=com.g5e$ref", "http://g5e/a.png", "Title", "d", "[USERNAME] won", "Play");
		renderer.facebookPostAchievement("ach2", "market://details?id=com.g5e", "http://g5e/b.png", "Other", "d", "m", "Play");
		Intent share = answer(ShareDialog.SHARE, Activity.RESULT_OK, new Intent());
		assertNull("a post while one runs is dropped", shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("http://play.google.com/store/apps/details?id=com.g5e", share.getStringExtra("url"));
		assertEquals("Ann won", share.getStringExtra("description"));
		assertEquals("Title", share.getStringExtra("title"));
		assertEquals(asList("nativeFacebookPosted(ach1)"), engine());
	}
	
	@Test public void postWaitsForLogin() throws Exception
	{
		// A post made before any login opens nothing. The share screen opens once signing in
		// finishes, with the number before '$' placed in the search address.
		renderer.facebookPostAchievement("ach1", "nook://2940$x", "http://g5e/a.png", "Title", "d", "[USERNAME] won", "Play");
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		signIn();
		Intent share = answer(ShareDialog.SHARE, Activity.RESULT_OK, new Intent());
		assertEquals("http://search.barnesandnoble.com/books/e/2940", share.getStringExtra("url"));
		assertEquals("Ann won", share.getStringExtra("description"));
		assertEquals(asList("nativeFacebookPosted(ach1)"), engine());
	}
	
	@Test public void receiverLogsAppCalls()
	{
		// Each AppCallResultBroadcast is logged under HelloFacebook as a success, or as a failure
		// when it carries an error extra.
		String action = "com.facebook.platform.AppCallResultBroadcast";
		activity.sendBroadcast(new Intent(action).putExtra("app_call_id", "c1"));
		activity.sendBroadcast(new Intent(action).putExtra("app_call_id", "c2").putExtra("error", "failed"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asList("Photo uploaded by call c1 succeeded.", "Photo uploaded by call c2 failed."),
				ShadowLog.getLogsForTag("HelloFacebook").stream().map(l -> l.msg).collect(toList()));
	}
}
