/*
 * Robolectric tests of KDLauncherActivity's start-up paths: launch with the expansion file
 * present, licence refusal, download through DownloadManager from a local server, failures,
 * cancellation by the back key and the storage permission request. setUp grants storage
 * permission, places the expected obb path under ExpansionDownloader's save directory and
 * registers ample free space for its filesystem. Download tests call serve() before building the
 * activity so G5_EXPANSION_URL is in the metadata when the launcher reads it. Background work is
 * driven by await(), which alternates sleeping with running the main looper.
 */
package com.g5e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KDLauncherActivityTest.DownloaderShadow.class)
public class KDLauncherActivityTest
{
	/** Robolectric's download cursor throws on requery(); its rows are live, so requery has nothing to do. */
	@Implements(DownloadManager.class)
	public static class DownloaderShadow extends ShadowDownloadManager
	{
		/**
		 * Wrapping the shadow's cursor keeps its live rows while making requery report success
		 * instead of throwing.
		 */
		@Implementation protected Cursor query(DownloadManager.Query query)
		{
			return new CursorWrapper(super.query(query)) { @Override public boolean requery() { return true; } };
		}
	}
	
	/** The launcher of a build whose package name selects G5ExpansionPolicy. */
	public static class G5Launcher extends KDLauncherActivity
	{
		/**
		 * Forcing G5ExpansionPolicy sends the download tests to the URL in G5_EXPANSION_URL; the
		 * plain launcher takes the licence path seen in refusedLicenceEndsInFatalDialog.
		 */
		@Override public IExpansionPolicy getExpansionPolicy() { return new G5ExpansionPolicy(this); }
	}
	
	private Application app;
	private File obb;
	private HttpServer server;
	
	@Before public void setUp()
	{
		// Download requests are static shadow state; resetting makes getRequestCount start at 0 in
		// each test.
		ShadowDownloadManager.reset();
		app = RuntimeEnvironment.getApplication();
		// Granted by default; storagePermissionIsAskedThenGrantedOrRefused revokes it.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		obb = new File(ExpansionDownloader.getSaveFilePath(app), "main.1.com.g5e.obb");
		obb.getParentFile().mkdirs();
		// 1000 free and available blocks are enough for the download;
		// backKeyNoAbortsTheWaitForSpace registers 0 to reach the sdcard-full state.
		ShadowStatFs.registerStats(ExpansionDownloader.getFilesystemRoot(obb.getPath()), 1000, 1000, 1000);
	}
	
	@After public void tearDown()
	{
		if (server != null) server.stop(0);
	}
	
	private void serve(int status) throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A 200 declares 4096 bytes, the obb size used throughout; other statuses send no
			// body.
			exchange.sendResponseHeaders(status, status == 200 ? 4096 : -1);
			exchange.close();
		});
		server.start();
		setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
	}
	
	private void setBaseUrl(String url) throws Exception
	{
		// The metadata is that of package com.g5e, the package under test.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.g5e").applicationInfo.metaData.putString("G5_EXPANSION_URL", url);
	}
	
	private static void await(BooleanSupplier condition) throws InterruptedException
	{
		// Up to 200 rounds of 50 ms, about 10 s: sleeping lets background threads advance, and
		// idling runs what they posted to the main looper. The final assert fails if the condition
		// never held.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); ++i)
		{
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}
	
	private static String progressText(KDLauncherActivity launcher)
	{
		// Child 1 of the launcher's layout is the state text; child 0 is the progress bar.
		return ((TextView) launcher.getAbsoluteLayout().getChildAt(1)).getText().toString();
	}
	
	private static void writeObb(File file) throws Exception
	{
		// setLength sizes the file to 4096 bytes without writing content.
		try (RandomAccessFile f = new RandomAccessFile(file, "rw")) { f.setLength(4096); }
	}
	
	private static Intent launched(KDLauncherActivity launcher)
	{
		// Advances main-looper time 500 ms so a delayed start can run; gives null when nothing was
		// started.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		return shadowOf(launcher).getNextStartedActivity();
	}
	
	@Test public void launchesWhenExpansionFileIsInPlace() throws Exception
	{
		writeObb(obb);
		KDLauncherActivity launcher = Robolectric.buildActivity(KDLauncherActivity.class).setup().get();
		Intent started = launched(launcher);
		// The launch targets the class named by KD_LAUNCH_EXE and passes the obb path as
		// KD_OBB_PATH.
		assertEquals(launcher.getMetaDataString("KD_LAUNCH_EXE"), started.getComponent().getClassName());
		assertEquals(obb.getAbsolutePath(), started.getStringExtra("KD_OBB_PATH"));
		assertTrue(launcher.isFinishing());
	}
	
	@Test public void refusedLicenceEndsInFatalDialog() throws Exception
	{
		KDLauncherActivity launcher = Robolectric.buildActivity(KDLauncherActivity.class).setup().get();
		// Without G5Launcher the start-up ends in the unlicensed state; the dialog's neutral
		// button finishes the launcher.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.state_failed_unlicensed), progressText(launcher));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(launcher.isFinishing());
	}
	
	@Test public void downloadsFromG5ServerAndLaunches() throws Exception
	{
		serve(200);
		KDLauncherActivity launcher = Robolectric.buildActivity(G5Launcher.class).setup().get();
		DownloaderShadow downloads = Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));
		await(() -> downloads.getRequestCount() == 1);
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
		// The download was enqueued against the local server.
		assertEquals(server.getAddress().getPort(), request.getUri().getPort());
		request.setTotalSize(4096);
		request.setBytesSoFar(1024);
		request.setStatus(DownloadManager.STATUS_RUNNING);
		await(() -> progressText(launcher).equals(app.getString(R.string.state_downloading)));
		ProgressBar bar = (ProgressBar) launcher.getAbsoluteLayout().getChildAt(0);
		// The bar works in units of 256 bytes: 4096 >> 8 gives a maximum of 16, 1024 >> 8 a
		// progress of 4.
		await(() -> bar.getMax() == 4096 >> 8 && bar.getProgress() == 1024 >> 8);
		writeObb(new File(request.getDestination().getPath()));
		// After success the downloaded file is moved into the obb path: the obb reaches 4096 bytes
		// and the download destination no longer exists.
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		await(() -> obb.length() == 4096);
		assertFalse(new File(request.getDestination().getPath()).exists());
		assertEquals(obb.getAbsolutePath(), launched(launcher).getStringExtra("KD_OBB_PATH"));
	}
	
	@Test public void unreachableOrFailingServerEndsInState16() throws Exception
	{
		// No server listens on port 1 here, so fetching fails; the second launcher then gets a 500
		// and must end in the same state.
		setBaseUrl("http://127.0.0.1:1");
		KDLauncherActivity unreachable = Robolectric.buildActivity(G5Launcher.class).setup().get();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.state_failed_fetching_url), progressText(unreachable));
		// Without this reset the second await would see the first dialog and pass at once.
		ShadowAlertDialog.reset();
		serve(500);
		KDLauncherActivity failing = Robolectric.buildActivity(G5Launcher.class).setup().get();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.state_failed_fetching_url), progressText(failing));
	}
	
	@Test public void backKeyNoAbortsTheDownload() throws Exception
	{
		serve(200);
		KDLauncherActivity launcher = Robolectric.buildActivity(G5Launcher.class).setup().get();
		DownloaderShadow downloads = Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));
		await(() -> downloads.getRequestCount() == 1);
		// The back key shows the text_close dialog, and its neutral button cancels: the state
		// becomes cancelled, the enqueued request is removed and the launcher finishes.
		launcher.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.text_close), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		await(() -> progressText(launcher).equals(app.getString(R.string.state_failed_cancelled)));
		assertEquals(0, downloads.getRequestCount());
		assertTrue(launcher.isFinishing());
	}
	
	@Test public void backKeyNoAbortsTheWaitForSpace() throws Exception
	{
		serve(200);
		// Zero free blocks leave the launcher waiting in the sdcard-full state; cancelling there
		// must leave no download request.
		ShadowStatFs.registerStats(ExpansionDownloader.getFilesystemRoot(obb.getPath()), 1000, 0, 0);
		KDLauncherActivity launcher = Robolectric.buildActivity(G5Launcher.class).setup().get();
		await(() -> progressText(launcher).equals(app.getString(R.string.state_failed_sdcard_full)));
		launcher.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		await(() -> progressText(launcher).equals(app.getString(R.string.state_failed_cancelled)));
		assertEquals(0, ((DownloaderShadow) Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE))).getRequestCount());
	}
	
	@Test public void storagePermissionIsAskedThenGrantedOrRefused() throws Exception
	{
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		writeObb(obb);
		KDLauncherActivity granted = Robolectric.buildActivity(KDLauncherActivity.class).setup().get();
		// The launcher asks for storage with request code 19229 and launches nothing until the
		// answer comes.
		assertEquals(19229, shadowOf(granted).getLastRequestedPermission().requestCode);
		// Clears any activity already recorded so the next check sees only starts after the
		// request.
		shadowOf(granted).getNextStartedActivity();
		assertNull(launched(granted));
		granted.onRequestPermissionsResult(19229, new String[0], new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(granted.getMetaDataString("KD_LAUNCH_EXE"), launched(granted).getComponent().getClassName());
		
		KDLauncherActivity refused = Robolectric.buildActivity(KDLauncherActivity.class).setup().get();
		shadowOf(refused).getNextStartedActivity();
		// A refusal ends in the media-not-found dialog with no launch.
		refused.onRequestPermissionsResult(19229, new String[0], new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(app.getString(R.string.state_failed_media_not_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(launched(refused));
	}
}
