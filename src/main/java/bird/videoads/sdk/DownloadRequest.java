/*
 * Carries the url that HttpDownloader.download fetches.
 */
package bird.videoads.sdk;

public class DownloadRequest {

    public final String url;

    public DownloadRequest(String url) {
        this.url = url;
    }
}
