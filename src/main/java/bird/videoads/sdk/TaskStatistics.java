/*
 * Writes one log line per call and holds no state, so any instance will do.
 */
package bird.videoads.sdk;

/**
 * Counts a task wall request; the stats server is not part of this SDK, so it is logged.
 */
public class TaskStatistics {

    public void report() {
        Logger.info("report task request");
    }
}
