/*
 * Logs ad init and error events through Logger.logAd. Because adListener is a public static field,
 * a subclass instance assigned there receives the events instead.
 */
package bird.videoads.sdk;

import bird.videoads.lib.ads.model.AdData;

/**
 * Receives ad events; a host app may replace adListener with its own tracker.
 */
public class AdTracker {

    public static AdTracker adListener = new AdTracker();

    public void onAdInit(AdData adData, String msg) {
        Logger.logAd(adData.name, "init", adData.adId, msg);
    }

    public void onAdError(AdData adData, String msg, Exception e) {
        Logger.logAd(adData.name, "error", adData.adId, msg + " " + e);
    }
}
