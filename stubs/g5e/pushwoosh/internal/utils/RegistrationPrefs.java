// Stand-in for the bundled Pushwoosh client's registration preferences, kept in SharedPreferences.
package g5e.pushwoosh.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class RegistrationPrefs {
    private static final String PROJECT_ID = "project_id";
    private static final String APPLICATION_ID = "application_id";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("g5e.pushwoosh", Context.MODE_PRIVATE);
    }

    public static void setProjectId(Context context, String projectId) {
        prefs(context).edit().putString(PROJECT_ID, projectId).apply();
    }

    public static String getProjectId(Context context) {
        return prefs(context).getString(PROJECT_ID, null);
    }

    public static void setApplicationId(Context context, String applicationId) {
        prefs(context).edit().putString(APPLICATION_ID, applicationId).apply();
    }

    public static String getApplicationId(Context context) {
        return prefs(context).getString(APPLICATION_ID, null);
    }
}
