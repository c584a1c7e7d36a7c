/*
 * Counts started activities to tell a fresh launch apart from a return after a real background
 * stay, and queues one event for each. Starting an activity raises the count and cancels any
 * pending timer. Stopping one lowers the count, and at zero a delayed handler message marks the
 * app as backgrounded ten seconds later. The first start always queues the launch event; later
 * starts queue a resume event only if that timer fired in the meantime.
 */
package com.elleno.asotracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

class ForegroundTesterActivityLifecycle implements Application.ActivityLifecycleCallbacks, Handler.Callback {
    private boolean mDidPostLaunchEvent = false;
    /**
     * Activities started but not yet stopped; reaching zero is what arms the background timer.
     */
    private int mForegroundActivityCount = 0;
    private boolean mIsInBackground = false;
    private Handler mHandler = null;

    private final int BACKGROUND_SESSION_TIMER_DID_FIRE = 1;
    private final int BACKGROUND_SESSION_MINIMUM_DURATION = 10 * 1000;

    ForegroundTesterActivityLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(this);
        // Handler(Callback) binds to the looper of the constructing thread, so the timer message
        // is delivered on that thread and must be built where a looper exists.
        mHandler = new Handler(this);
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean didHandleMessage = true;

        switch (message.what) {
            case BACKGROUND_SESSION_TIMER_DID_FIRE:
                mIsInBackground = true;
                break;
            default:
                didHandleMessage = false;
                break;
        }

        return didHandleMessage;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        mForegroundActivityCount++;

        // Cancels a pending background timer, so switching between activities or leaving for under
        // ten seconds never counts as backgrounding.
        mHandler.removeMessages(BACKGROUND_SESSION_TIMER_DID_FIRE);

        if (!mDidPostLaunchEvent) {
            // first time foreground setup
            mDidPostLaunchEvent = true;

            // clear the "in background" flag so no resume event follows the launch event
            mIsInBackground = false;

            ForegroundTester.queueLaunchEvent(activity.getApplication());
        } else if (mIsInBackground) {
            mIsInBackground = false;
            ForegroundTester.queueResumeEvent(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        mForegroundActivityCount--;

        if (mForegroundActivityCount == 0) {
            // Example: the last activity stops at uptime 5000 ms; unless some activity starts
            // first, the flag is set at 15000 ms and the next start queues a resume event.
            Message backgroundMessage = Message.obtain(mHandler, BACKGROUND_SESSION_TIMER_DID_FIRE, 0, 0);
            mHandler.sendMessageAtTime(backgroundMessage, SystemClock.uptimeMillis() + BACKGROUND_SESSION_MINIMUM_DURATION);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
