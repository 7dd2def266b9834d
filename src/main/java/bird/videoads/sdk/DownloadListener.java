/*
 * Receives a download's outcome together with the task and branch it was started for.
 */
package bird.videoads.sdk;

import java.io.IOException;

public interface DownloadListener {

    void onDownloadSuccess(DownloadResult result, TaskBean task, TaskBranchBean branch);

    void onDownloadFailure(DownloadRequest request, IOException ioException, TaskBean task, TaskBranchBean branch);
}
