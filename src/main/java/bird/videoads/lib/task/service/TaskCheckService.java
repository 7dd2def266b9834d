/*
 * On each start, loads the current tasks and completes, through TaskManager, every one not yet
 * COMPLETED whose target app TaskFilterManager reports installed. Then it stops itself, and
 * START_NOT_STICKY keeps the system from restarting it after a kill.
 */
package bird.videoads.lib.task.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import bird.videoads.sdk.TaskBean;
import bird.videoads.sdk.TaskFilterManager;
import bird.videoads.sdk.TaskManager;
import bird.videoads.sdk.TaskPool;

import java.util.List;

/**
 * Completes the current tasks whose target app has been installed, then stops.
 */
public class TaskCheckService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        List<TaskBean> tasks = TaskPool.loadCurrentTasks();
        // A null list means there is nothing to check.
        if (tasks != null) {
            for (TaskBean task : tasks) {
                if (task.getTaskState() != TaskBean.TaskState.COMPLETED && TaskFilterManager.getInstance().isAppInstalled(task)) {
                    TaskManager.getInstance().completeTask(this, task);
                }
            }
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
