/*
 * Binds a template download to the task and branch it was started for, so the listener's success
 * and failure methods receive them along with the result, or the request and its error.
 */
package bird.videoads.sdk;

import java.io.IOException;

/**
 * Hands a template download's result on to its listener together with its task and branch.
 */
public class TemplateDownloadCallback {

    private final TaskBean task;
    private final TaskBranchBean branch;
    private final DownloadListener listener;

    public TemplateDownloadCallback(TaskBean task, TaskBranchBean branch, DownloadListener listener) {
        this.task = task;
        this.branch = branch;
        this.listener = listener;
    }

    public void onSuccess(DownloadResult result) {
        listener.onDownloadSuccess(result, task, branch);
    }

    public void onFailure(DownloadRequest request, IOException e) {
        listener.onDownloadFailure(request, e, task, branch);
    }
}
