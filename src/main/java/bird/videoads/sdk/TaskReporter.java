/*
 * Static helpers that write a task's show and complete events to the log, keyed by task id.
 */
package bird.videoads.sdk;

import android.text.TextUtils;

/**
 * Task events for the statistics; the stats server is not part of this SDK, so they are logged.
 */
public class TaskReporter {

    /**
     * Null or empty becomes "default"; any other source passes through unchanged.
     */
    public static String getEnterType(String source) {
        return TextUtils.isEmpty(source) ? "default" : source;
    }

    public static void reportShow(TaskBean task, String enterType) {
        Logger.info("report task show, taskId:" + task.getId() + " enterType:" + enterType);
    }

    public static void reportComplete(TaskBean task) {
        Logger.info("report task complete, taskId:" + task.getId());
    }
}
