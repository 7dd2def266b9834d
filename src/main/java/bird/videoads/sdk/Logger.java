/*
 * Sends all SDK messages to android.util.Log under the one tag BirdVideoAds, so they can be
 * filtered together. logAd builds lines starting "ad <name> type:", which RunHostApp matches by
 * prefix.
 */
package bird.videoads.sdk;

import android.util.Log;

public class Logger {

    public static final String TAG = "BirdVideoAds";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void e(Throwable e) {
        // getMessage can be null; String.valueOf turns that into the text "null".
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void logAd(String name, String type, String adId, String msg) {
        Log.d(TAG, "ad " + name + " type:" + type + " adId:" + adId + " " + msg);
    }
}
