/*
 * Queues "launch" and "resume" tracking events, with no extra parameters, for the given
 * application or activity.
 */
package com.elleno.asotracking;

import android.app.Activity;
import android.app.Application;

final class ForegroundTester {
    static void queueLaunchEvent(Application application) {
        EllenoTrackingManager.queueEvent(application, "launch");
    }

    static void queueResumeEvent(Activity activity) {
        EllenoTrackingManager.queueEvent(activity, "resume");
    }
}
