package com.g5e.xpromo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.*;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class IsolatedHelperServiceTest {
    ServiceController<IsolatedHelperService> service;

    @Before
    public void setUp() {
        service = Robolectric.buildService(IsolatedHelperService.class).create();
    }

    static String lastNative() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("native");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void reportsUninstallInGmt() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        service.withIntent(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:some.game"))).startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers())
            shadowOf(looper).idle();
        String line = lastNative();
        assertEquals("IHelperService.sendReport(com.g5e.uninstalltracker, [] uninstall_android('some.game', 'com.g5e', '')\n)", line.substring(0, 53) + line.substring(76));
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'GMT'");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertTrue(Math.abs(gmt.parse(line.substring(53, 76)).getTime() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void bindsAndAnswersThroughProxy() throws Exception {
        Intent bind = new Intent("com.g5e.xpromo.IHelperService").setPackage("com.g5e");
        assertEquals(IsolatedHelperService.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveService(bind, 0).serviceInfo.name);
        IBinder binder = service.get().onBind(bind);
        assertNull(service.get().onBind(new Intent("other")));
        assertSame(binder, IHelperService.Stub.asInterface(binder));
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return binder.transact(code, data, reply, flags);
            }
        };
        IHelperService proxy = IHelperService.Stub.asInterface(remote);
        assertSame(remote, proxy.asBinder());
        assertEquals("{}", proxy.getPlaygroundJson());
        assertTrue(proxy.sendReport("file", "data"));
        assertEquals("IHelperService.sendReport(file, data)", lastNative());
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        data.writeInterfaceToken("other");
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        assertThrows(SecurityException.class, reply::readException);
    }
}
