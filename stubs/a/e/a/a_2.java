/*
 * Stand-in for the logging library that the app's obfuscated a.e.a.a_2 comes from (no registry serves it):
 * the calls the app makes, written to android.util.Log.
 */
package a.e.a;

import android.util.Log;

public class a_2 {

    private static final String TAG = "metrobeijing";

    public static void d(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void json(String json) {
        Log.d(TAG, json);
    }
}
