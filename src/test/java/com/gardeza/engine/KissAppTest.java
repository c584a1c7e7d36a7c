/*
 * Checks that KissApp will not start when the installed package carries a signature other than the
 * expected one. The package info gets a single unrelated signature, and the base context is
 * attached by reflection because attachBaseContext is protected. The test then expects onCreate to
 * throw ArithmeticException.
 */
package com.gardeza.engine;

import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class KissAppTest
{
	@Test public void refusesAPackageSignedWithAnotherCertificate() throws Exception
	{
		Application context = RuntimeEnvironment.getApplication();
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		info.signatures = new Signature[] {new Signature("0123456789abcdef")};
		shadowOf(context.getPackageManager()).installPackage(info);
		KissApp app = new KissApp();
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext", ClassParameter.from(Context.class, context));
		assertThrows(ArithmeticException.class, app::onCreate);
	}
}
