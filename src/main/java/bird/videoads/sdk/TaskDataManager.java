/*
 * Works on lists of TaskBean through one shared instance: it filters them by state, by type and by
 * the presence of a saved state, carries saved state onto freshly loaded tasks, and writes single
 * tasks back into the lists DataCache holds. The pool comes from TaskPool.loadTaskPool and the
 * saved states from TaskPool.loadCurrentTasks, which fetchTaskDetails joins by id. refreshTask
 * brings closed tasks back after their relive interval, and buildTaskWallJson turns the final list
 * into the JSON the wall page receives. Most filters return new lists but change the TaskBean
 * objects themselves in place.
 */
package bird.videoads.sdk;

import android.text.TextUtils;

import bird.videoads.lib.task.ui.WebActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that reads, merges and saves the task lists kept in DataCache.
 */
public class TaskDataManager {

    private String tag = "TaskDataManager";

    private static TaskDataManager instance = new TaskDataManager();

    public static TaskDataManager getInstance() {
        return instance;
    }

    /**
     * 任务池中的任务取"currentTask"中保存的最新状态
     */
    public List<TaskBean> fetchTaskDetails(List<TaskBean> pool) {
        // Each pool task is changed in place and keeps its pool order; a task with no saved entry
        // keeps its own state.
        return mergeTaskLists(pool, TaskPool.loadCurrentTasks());
    }

    /**
     * 已完成或已关闭的任务
     */
    public List<TaskBean> filterFinished(List<TaskBean> list) {
        List<TaskBean> result = new ArrayList<>();
        if (list != null) {
            for (TaskBean task : list) {
                // Any non-null state counts, so COMPLETED and CLOSE are both kept while a task
                // never acted on, or one revived by refreshTask, is left out.
                if (task != null && task.getTaskState() != null) {
                    result.add(task);
                }
            }
        }
        return result;
    }

    /**
     * 新任务沿用已结束的同ID任务的状态
     */
    public List<TaskBean> mergeTaskLists(List<TaskBean> newTasks, List<TaskBean> finished) {
        List<TaskBean> result = new ArrayList<>();
        if (newTasks == null) {
            return result;
        }
        for (TaskBean task : newTasks) {
            if (task != null) {
                // Only state, save time and relive count are copied; content, version and weight
                // stay those of the new task. A null newTasks gives an empty list, and null
                // entries are dropped.
                takeState(task, findById(finished, task.getId()));
                result.add(task);
            }
        }
        return result;
    }

    /**
     * 去掉已完成的任务
     */
    public List<TaskBean> filterByState(List<TaskBean> list) {
        List<TaskBean> result = new ArrayList<>();
        if (list != null) {
            for (TaskBean task : list) {
                // Only COMPLETED is removed: CLOSE tasks and tasks with a null state stay, so
                // closed ones can still be revived by refreshTask.
                if (task != null && task.getTaskState() != TaskBean.TaskState.COMPLETED) {
                    result.add(task);
                }
            }
        }
        return result;
    }

    /**
     * "allTask" keeps every task; any other type keeps the tasks whose content has that tasktype.
     */
    public List<TaskBean> getTasksByType(List<TaskBean> list, String type) {
        List<TaskBean> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (TaskBean task : list) {
            if (task == null) {
                continue;
            }
            TaskContent content = task.getTaskContentBean();
            // "allTask" is checked first, so it keeps even tasks with no content, while any other
            // type drops them.
            if ("allTask".equals(type) || (content != null && TextUtils.equals(type, content.getTasktype()))) {
                result.add(task);
            }
        }
        return result;
    }

    public List<String> getTaskIds(List<TaskBean> list) {
        List<String> ids = new ArrayList<>();
        if (list != null) {
            for (TaskBean task : list) {
                ids.add(task.getId());
            }
        }
        return ids;
    }

    public List<TaskBean> loadAllTasks() {
        List<TaskBean> pool = TaskPool.loadTaskPool();
        return pool == null ? new ArrayList<TaskBean>() : pool;
    }

    /**
     * 替换key对应列表中相同ID的任务，没有则追加
     */
    public synchronized void saveTask(TaskBean task, String key) {
        // The list is read, changed and written back as a whole; synchronized keeps two saves on
        // this instance from each writing over the other's change.
        List<TaskBean> list = (List<TaskBean>) DataCache.instance.getObject(key);
        if (list == null) {
            list = new ArrayList<>();
        }
        TaskBean saved = findById(list, task.getId());
        if (saved != null) {
            // Replacing at the same index keeps the task's place in the list instead of moving it
            // to the end.
            list.set(list.indexOf(saved), task);
        } else {
            list.add(task);
        }
        DataCache.instance.putObject(key, list);
    }

    /**
     * 任务池中有更新版本时使用新版本
     */
    public TaskBean reloadTask(TaskBean task) {
        TaskBean poolTask = findById(loadAllTasks(), task.getId());
        // Only a strictly higher pool version wins; with equal versions the caller's copy, and the
        // state it carries, is kept.
        if (poolTask != null && poolTask.getVersion() > task.getVersion()) {
            Logger.info(tag + " reload task:" + task.getId() + " version:" + poolTask.getVersion());
            return poolTask;
        }
        return task;
    }

    /**
     * 关闭的任务在关闭 reliveInterval 分钟后复活，消耗一次复活次数
     */
    public TaskBean refreshTask(TaskBean task) {
        if (task.getTaskState() == TaskBean.TaskState.CLOSE && task.getReliveTimes() > 0) {
            long now = CommonUtils.getCurrentTime(TaskConfig.TimeUnits.MINUTES);
            // Example: closed at minute 1000 with reliveInterval 30, the task revives at minute
            // 1030 or later but not at 1029; with reliveTimes 2 it drops to 1, and at 0 it stays
            // closed for good.
            if (now - task.getTaskSaveTime() >= task.getReliveInterval()) {
                // A null state makes the task count as open again, both for filterFinished and for
                // filterByState.
                task.setTaskState(null);
                task.setReliveTimes(task.getReliveTimes() - 1);
                Logger.info(tag + " relive task:" + task.getId());
                // The revived state is written back so the next load sees it and does not spend
                // another relive.
                TaskPool.updateTaskState(task);
            }
        }
        return task;
    }

    /**
     * 任务墙的数据
     */
    public JSONObject buildTaskWallJson(WebActivity activity, List<TaskBean> tasks) {
        JSONObject result = new JSONObject();
        try {
            // A null activity is allowed and gives an empty adType.
            result.put("adType", activity == null ? "" : activity.adType);
            JSONArray array = new JSONArray();
            for (TaskBean task : tasks) {
                TaskContent content = task.getTaskContentBean();
                TaskBranchBean branch = task.getCurTaskBranch();
                JSONObject item = new JSONObject();
                item.put("id", task.getId());
                item.put("title", content == null ? "" : content.getTitle());
                item.put("sdesc", content == null ? "" : content.getSdesc());
                item.put("icon", content == null ? "" : content.getIcon());
                item.put("rule", branch == null ? "" : branch.getRule());
                item.put("rewards_count", branch == null ? 0 : branch.getRewards_count());
                item.put("rewards_name", branch == null ? "" : branch.getRewards_name());
                array.put(item);
            }
            result.put("tasks", array);
        } catch (Exception e) {
            Logger.e(tag + " buildTaskWallJson", e);
        }
        return result;
    }

    /**
     * First match wins; a null id matches a task whose id is also null, since TextUtils.equals
     * treats two nulls as equal.
     */
    private TaskBean findById(List<TaskBean> list, String id) {
        if (list != null) {
            for (TaskBean task : list) {
                if (task != null && TextUtils.equals(id, task.getId())) {
                    return task;
                }
            }
        }
        return null;
    }

    // 已保存的状态：状态、关闭时间和剩余复活次数
    private void takeState(TaskBean task, TaskBean saved) {
        // Without a saved task the new task is left exactly as it was loaded.
        if (saved != null) {
            task.setTaskState(saved.getTaskState());
            task.setTaskSaveTime(saved.getTaskSaveTime());
            task.setReliveTimes(saved.getReliveTimes());
        }
    }
}
