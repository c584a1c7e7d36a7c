package com.g5e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KDLauncherActivityTest
{
	@Test public void launchesWhenExpansionFileIsInPlace() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File obb = new File(ExpansionDownloader.getSaveFilePath(app), "main.1.com.g5e.obb");
		obb.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(obb, "rw")) { f.setLength(4096); }
		
		ActivityController<KDLauncherActivity> controller = Robolectric.buildActivity(KDLauncherActivity.class).setup();
		KDLauncherActivity launcher = controller.get();
		assertEquals(null, shadowOf(launcher).getNextStartedActivity());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals("com.gardeza.engine.KissEngineActivity", started.getComponent().getClassName());
		assertEquals(obb.getAbsolutePath(), started.getStringExtra("KD_OBB_PATH"));
		assertTrue(launcher.isFinishing());
	}
}
