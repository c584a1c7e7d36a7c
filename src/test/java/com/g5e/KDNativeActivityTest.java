/*
 * Checks that KDNativeActivity's lifecycle steps, activity results and permission results reach
 * the native side, read back as the messages logged under tag native; setUp clears the log so each
 * test sees only its own calls.
 */
package com.g5e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Intent;

import java.security.Permission;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KDNativeActivityTest
{
	@Before public void setUp()
	{
		ShadowLog.clear();
	}
	
	private static List<String> nativeLog()
	{
		return ShadowLog.getLogsForTag("native").stream().map(item -> item.msg).collect(Collectors.toList());
	}
	
	@Test public void lifeAndResultsReachTheNativeSide()
	{
		ActivityController<KDNativeActivity> controller = Robolectric.buildActivity(KDNativeActivity.class).setup().pause().resume();
		controller.get().onActivityResult(7, -1, new Intent());
		// The arrays are forwarded as given, so two results arrive with one permission.
		controller.get().onRequestPermissionsResult(19229, new String[] { "p" }, new int[] { 0, -1 });
		assertEquals(List.of("KDNativeContext.start(context)", "KDNativeNotification.init(activity)",
				"KDNativeActivity.onCreateNative(com.g5e)", "KDNativeActivity.onResumeNative()",
				"KDNativeActivity.onPauseNative()", "KDNativeActivity.onResumeNative()",
				"KDNativeContext.onActivityResult(7, -1, intent)",
				"KDNativeContext.onRequestPermissionsResult(19229, [0,-1])"), nativeLog());
		
		ShadowLog.clear();
		// checkExit throws, so an exit during destroy surfaces as a SecurityException instead of
		// ending the JVM; checkPermission allows everything else, and finally removes the manager.
		System.setSecurityManager(new SecurityManager()
		{
			@Override public void checkPermission(Permission permission) {}
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try
		{
			assertThrows(SecurityException.class, () -> controller.pause().stop().destroy());
		}
		finally
		{
			System.setSecurityManager(null);
		}
		// Logged before the exit: pause, then destroy, then stop of the native context.
		assertEquals(List.of("KDNativeActivity.onPauseNative()", "KDNativeActivity.onDestroyNative()", "KDNativeContext.stop()"), nativeLog());
	}
	
	@Test public void largeScreensGet2x()
	{
		// With a 720 by 480 dp screen, onCreateNative gets -2x after the package name.
		RuntimeEnvironment.setQualifiers("w720dp-h480dp-mdpi");
		Robolectric.buildActivity(KDNativeActivity.class).create();
		assertEquals("KDNativeActivity.onCreateNative(com.g5e -2x)", nativeLog().get(2));
	}
}
