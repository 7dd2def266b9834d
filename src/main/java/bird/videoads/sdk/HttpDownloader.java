/*
 * Fetches a URL's whole body with HttpURLConnection. get blocks on the caller's thread, while
 * download runs get inside a task handed to TaskExecutor and reports to a
 * TemplateDownloadCallback.
 */
package bird.videoads.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

    /**
     * Fetches the request's url in the background and hands the body, or the failure, to the callback.
     */
    public static void download(final DownloadRequest request, final TemplateDownloadCallback callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] body;
                try {
                    body = get(request.url);
                } catch (IOException e) {
                    // Only an IOException reaches onFailure; both callbacks are called from inside
                    // the Runnable given to TaskExecutor, not from the caller's thread.
                    callback.onFailure(request, e);
                    return;
                }
                callback.onSuccess(new DownloadResult(body));
            }
        });
    }

    /**
     * A GET on the calling thread; a status outside 2xx is an IOException.
     */
    static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Each timeout is 15 seconds, so a stalled server fails get after about 15 s to connect or
        // 15 s on a read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int status = connection.getResponseCode();
            // For example a 404 or a 500 throws; only 200 to 299 reach the body.
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                // Reads in 8 KB chunks until -1 marks the end of the stream.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toByteArray();
            }
        } finally {
            // Runs after success and after every exception, releasing the connection.
            connection.disconnect();
        }
    }
}
