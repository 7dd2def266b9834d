/*
 * Holds the application context and the CacheBean as static fields for the rest of the SDK, and
 * hands the same context to MainHandler.
 */
package bird.videoads.sdk;

import android.content.Context;

/**
 * The SDK's start: a host app calls init once, before any other call.
 */
public class DataCache {

    public static Context context;
    public static CacheBean instance;

    public static void init(Context context) {
        DataCache.context = context.getApplicationContext();
        instance = new CacheBean(DataCache.context);
        MainHandler.appContext = DataCache.context;
    }
}
