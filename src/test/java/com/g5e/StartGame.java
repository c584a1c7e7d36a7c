package com.g5e;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.gardeza.engine.KissApp;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app under Robolectric as its users run it, with the manifest's application, playing Android's part; the README names its commands. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KissApp.class)
public class StartGame
{
	/** The launcher, with the listed expansion file in place as on a device that downloaded it, then the activity it asks for. */
	@Test public void app() throws Exception
	{
		// Sends Robolectric's log output to the console.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		// Granted so the launcher goes on without asking.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File obb = new File(ExpansionDownloader.getSaveFilePath(app), "main.1.com.g5e.obb");
		obb.getParentFile().mkdirs();
		// A 4096-byte file at the name the launcher looks for, so no download starts.
		try (RandomAccessFile f = new RandomAccessFile(obb, "rw")) { f.setLength(4096); }
		
		Activity launcher = Robolectric.buildActivity(KDLauncherActivity.class).setup().get();
		// Runs delayed tasks as well, so the launcher's start of the game activity happens.
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		System.out.println("launcher started " + intent.getComponent().getClassName());
		// Built with the launcher's intent, so the activity gets its extras, such as the obb path.
		Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}
	
	@Test public void nativeActivity()
	{
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(KDNativeActivity.class).setup().pause().resume();
	}
}
