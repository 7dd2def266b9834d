/*
 * Wraps the response body that HttpDownloader.download passes on success.
 */
package bird.videoads.sdk;

public class DownloadResult {

    private final byte[] bytes;

    public DownloadResult(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
