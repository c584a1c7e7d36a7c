/*
 * Checks the engine activity's glue between Android and the native side: renderer callbacks, the
 * file provider, full-screen movies with subtitles, the soft keyboard, and browser and sleep
 * requests. Native calls appear as log lines under "native", which take collects after flushing
 * the game thread. setUp writes a subtitle file into the files directory for the provider and
 * movie tests, and keeps the startup calls in started. Video sizes are faked by setting fields on
 * the MediaPlayer shadow.
 */
package com.gardeza.engine;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KissEngineActivityTest
{
	/**
	 * Two cues in SubRip form, the second spanning two lines; written as movie.srt, it is expected
	 * to go with movie.mp4 but not with intro.mp4.
	 */
	static final String SRT = "1\n00:00:01,000 --> 00:00:02,000\nHello\n\n2\n00:00:03,000 --> 00:00:04,500\nTwo\nlines\n";
	/**
	 * A proxy whose every GL call does nothing and returns null, so the renderer can be driven
	 * without a GL context.
	 */
	final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> null);
	ActivityController<KissEngineActivity> controller;
	KissEngineActivity activity;
	KissEngineRenderer renderer;
	/**
	 * The native calls made while the activity was built, kept so that the first test can check
	 * nativeInit.
	 */
	List<String> started;
	
	@Before public void setUp() throws Exception
	{
		controller = Robolectric.buildActivity(KissEngineActivity.class).setup();
		activity = controller.get();
		renderer = activity.surfaceView.mRenderer;
		Files.write(new File(activity.getFilesDir(), "movie.srt").toPath(), SRT.getBytes());
		started = take();
	}
	
	/** The engine's calls so far, once the game thread has run what was queued on it; clears the log. */
	List<String> take() throws InterruptedException
	{
		CountDownLatch done = new CountDownLatch(1);
		activity.runOnGameThread(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// Lines starting with "Kiss: " are dropped so only native calls remain, and the log is
		// cleared so each take returns just the new calls.
		List<String> calls = ShadowLog.getLogsForTag("native").stream().map(l -> l.msg).filter(m -> !m.startsWith("Kiss: ")).collect(Collectors.toList());
		ShadowLog.clear();
		return calls;
	}
	
	MediaPlayer player(int width, int height)
	{
		MediaPlayer mp = new MediaPlayer();
		// The shadow's size fields are set directly, so onPrepared sees this size without any
		// media.
		ReflectionHelpers.setField(shadowOf(mp), "videoWidth", width);
		ReflectionHelpers.setField(shadowOf(mp), "videoHeight", height);
		return mp;
	}
	
	void assertMargins(int side, int top)
	{
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activity.videoView.getLayoutParams();
		// The video is expected centred: left equals right, and top equals bottom.
		assertEquals(asList(side, top, side, top), asList(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin));
	}
	
	void showsAt(int position, String text)
	{
		activity.videoView.seekTo(position);
		// Idling 50 ms of main-looper time lets the subtitle update run for the new position; a
		// blank cue shows as a single space.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		assertEquals(text, activity.subtitlesView.getText().toString());
	}
	
	@Test public void engineStartsRendersOnceInitialisedAndFollowsTheActivity() throws Exception
	{
		assertEquals(KissEngineActivity.class.getName(), activity.readMeta("KD_LAUNCH_EXE"));
		// The first startup call must be nativeInit, with two numbers and the files directory
		// among its arguments.
		assertTrue(started.get(0), started.get(0).matches("nativeInit\\(\\d+, \\d+, .*" + activity.getFilesDir() + ", .*"));
		// A draw before the surface exists, then a portrait 800 by 1280 surface, is expected to
		// store width 1280, height 800 and aspect 1280 / 800 = 1.6.
		renderer.onDrawFrame(gl);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 800, 1280);
		assertEquals(asList(1280, 800, 1.6f), asList(activity.width, activity.height, activity.aspect));
		renderer.onDrawFrame(gl);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 1280, 800);
		// IsKissInitialized must be set by now, and the native calls must arrive exactly in the
		// listed order.
		assertTrue(activity.IsKissInitialized);
		assertEquals(asList("nativeResize(0, 0, 0)", "nativeResize(1280, 800, 1)", "nativeRender()", "nativeDone()", "nativeResize(1280, 800, 0)"), take());
		// Pausing and resuming the activity must reach the engine as nativePause, then
		// nativeResume.
		controller.pause().resume();
		assertEquals(asList("nativePause()", "nativeResume()"), take());
	}
	
	@Test public void providerServesTheEnginesFilesAndNullForOthers() throws Exception
	{
		// Files in the files directory are served under contentURL(). The descriptor spans the
		// whole file, from offset 0 for SRT.length() bytes, since the text is ASCII.
		Uri uri = Uri.parse(activity.contentURL() + "/movie.srt");
		AssetFileDescriptor fd = activity.getContentResolver().openAssetFileDescriptor(uri, "r");
		assertEquals(asList(0L, (long) SRT.length()), asList(fd.getStartOffset(), fd.getLength()));
		try (InputStream in = activity.getContentResolver().openInputStream(uri))
		{
			assertEquals(SRT, new String(in.readAllBytes()));
		}
		// A name with no file behind it yields a null stream, and the native log shows the
		// movie.srt lookup resolved into the files directory.
		assertNull(activity.getContentResolver().openInputStream(Uri.parse(activity.contentURL() + "/none.srt")));
		assertTrue(take().get(0).startsWith("nativeQueryFile(movie.srt) -> " + activity.getFilesDir()));
	}
	
	@Test public void movieFillsTheGameWithTimedSubtitlesAndBackSkipsIt() throws Exception
	{
		renderer.onSurfaceChanged(gl, 1280, 800);
		renderer.playMovie("movie.mp4");
		ShadowVideoView video = shadowOf(activity.videoView);
		assertEquals(activity.contentURL() + "/movie.mp4", video.getVideoURIString());
		assertEquals(View.VISIBLE, activity.videoView.getVisibility());
		MediaPlayer.OnPreparedListener prepared = video.getOnPreparedListener();
		// In a 1280 by 800 game with aspect 1.6, a 1000 by 800 video scaled to width 1280 becomes
		// 1024 high, so 224 rows spill, 112 above and 112 below. A 1920 by 1080 video scaled to
		// height 800 becomes about 1422 wide, spilling 71 on each side.
		prepared.onPrepared(player(1000, 800));
		assertMargins(0, -112);
		// With the Build model set to LT15i, the test expects no margins at all; the model is
		// reset before the next case.
		ShadowBuild.setModel("LT15i");
		prepared.onPrepared(player(1920, 1080));
		assertMargins(0, 0);
		ShadowBuild.setModel("robolectric");
		prepared.onPrepared(player(1920, 1080));
		assertMargins(-71, 0);
		// At a cue's edges the view shows a blank, inside a cue its text, and between cues a blank
		// again.
		showsAt(1000, " ");
		showsAt(1500, "Hello");
		showsAt(2000, " ");
		showsAt(2500, " ");
		showsAt(3500, "Two\nlines");
		take();
		// Back during a movie must stop it, hide it and tell the engine VideoSkipped.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
		assertEquals(View.GONE, activity.videoView.getVisibility());
		assertEquals(asList("VideoSkipped()"), take());
	}
	
	@Test public void movieWithoutSubtitlesPlaysAndCompletionShowsTheGame()
	{
		renderer.playMovie("intro.mp4");
		ShadowVideoView video = shadowOf(activity.videoView);
		// The video starts at once. With no intro.srt written, the subtitles stay blank, and
		// completion hides the view.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		video.getOnPreparedListener().onPrepared(player(1920, 1080));
		showsAt(1500, " ");
		video.getOnCompletionListener().onCompletion(null);
		assertEquals(View.GONE, activity.videoView.getVisibility());
	}
	
	@Test public void moviePauseAndResumeKeepThePosition()
	{
		renderer.playMovie("movie.mp4");
		ShadowVideoView video = shadowOf(activity.videoView);
		// The position saved on pause must win over the seek to 0 made while paused, so playback
		// resumes at 4000.
		activity.videoView.seekTo(4000);
		controller.pause();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		activity.videoView.seekTo(0);
		controller.resume();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(4000, activity.videoView.getCurrentPosition());
	}
	
	@Test public void keyboardOfTheInputTypeSendsKeysToTheEngine() throws Exception
	{
		// The window gets focus first, so the soft keyboard can be expected visible.
		controller.windowFocusChanged(true);
		renderer.showKeyboard(InputType.TYPE_CLASS_NUMBER);
		assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
		EditorInfo info = new EditorInfo();
		// Committed text turns into native key events. "7" gives key code 14, Android's KEYCODE_7,
		// with character 55, and each character comes as a pair of calls whose first argument is
		// 1, then 0.
		activity.surfaceView.onCreateInputConnection(info).commitText("7", 1);
		assertEquals(InputType.TYPE_CLASS_NUMBER, info.inputType);
		ShadowLooper.idleMainLooper();
		assertEquals(asList("nativeKey(1, 14, 55)", "nativeKey(0, 14, 55)"), take());
		// Letters come with key code 0 and only their characters: 111 for o and 107 for k.
		activity.surfaceView.onCreateInputConnection(info).commitText("ok", 1);
		ShadowLooper.idleMainLooper();
		assertEquals(asList("nativeKey(1, 0, 111)", "nativeKey(0, 0, 111)", "nativeKey(1, 0, 107)", "nativeKey(0, 0, 107)"), take());
	}
	
	@Test public void browserOpensUrlsAndNookProducts()
	{
		// Plain URLs open with ACTION_VIEW. For the other scheme, the text between the scheme and
		// '$' goes into product_details_ean of a shop details intent.
		renderer.openBrowser("http://127.0.0.1/page");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(asList(Intent.ACTION_VIEW, "http://127.0.0.1/page"), asList(view.getAction(), view.getDataString()));
		renderer.openBrowser("nook://2940000$promo");
		Intent shop = shadowOf(activity).getNextStartedActivity();
		assertEquals(asList("com.bn.sdk.shop.details", "2940000"), asList(shop.getAction(), shop.getStringExtra("product_details_ean")));
	}
	
	@Test public void goSleepSendsTheGameToTheBackground()
	{
		// goSleep must move the task to the back.
		renderer.goSleep();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}
}
