// Stand-in for the bundled Pushwoosh push client, whose service cannot be had: it logs what it receives.
package g5e.pushwoosh;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import g5e.pushwoosh.internal.utils.RegistrationPrefs;

import java.util.Map;
import java.util.TreeMap;

public class PushManager {
    private static final String TAG = "Pushwoosh";

    private final Context context;

    private PushManager(Context context) {
        this.context = context;
    }

    public static PushManager getInstance(Context context) {
        return new PushManager(context);
    }

    public void onStartup(Context context) {
        Log.i(TAG, "onStartup(" + RegistrationPrefs.getApplicationId(context) + ")");
    }

    public void registerForPushNotifications() {
        // Only logs; the Pushwoosh client registers the device for push notifications.
        Log.i(TAG, "registerForPushNotifications(" + RegistrationPrefs.getProjectId(context) + ", " + RegistrationPrefs.getApplicationId(context) + ", " + getPushwooshHWID(context) + ")");
    }

    /** The device's id. */
    public static String getPushwooshHWID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void sendTags(Context context, Map<String, Object> tags, Object callback) {
        Log.i(TAG, "sendTags(" + RegistrationPrefs.getApplicationId(context) + ", " + getPushwooshHWID(context) + ", " + new TreeMap<String, Object>(tags) + ")");
    }
}
