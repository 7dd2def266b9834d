/*
 * Shares a Handler on the main looper, for posting work to the UI thread, and the app context that
 * DataCache.init sets.
 */
package bird.videoads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MainHandler {

    public static Handler handler = new Handler(Looper.getMainLooper());

    public static Context appContext;
}
