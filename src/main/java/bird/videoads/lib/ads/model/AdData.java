/*
 * Carries an ad's name and id, which AdTracker puts into log lines.
 */
package bird.videoads.lib.ads.model;

public class AdData {

    public final String name;
    public final String adId;

    public AdData(String name, String adId) {
        this.name = name;
        this.adId = adId;
    }
}
