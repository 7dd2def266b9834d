/*
 * Keeps three task lists in DataCache: the global pool under TaskConfig.TASK_POOL_KEY, the current
 * display list under "currentTask" with its day stamp "currentDate", and reward tasks under
 * "rewardsTask". initTaskData rebuilds the pool from server and cached tasks through the filter
 * chain. getTaskForActivity and getDialogTask serve from the current list while its stamp matches
 * today. Otherwise they write it back to the pool and rebuild it from cached tasks that pass a
 * state check plus new tasks from loadAvailableTasks, capped at TaskConfig.maxTaskCount, then
 * restamp the day.
 */
package bird.videoads.sdk;

import android.text.TextUtils;

import bird.videoads.lib.task.ui.WebActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * 对任务进行维护
 */
public class TaskPool {

    private static String tag = "TaskPool";


    // 根据上次的应用数据检查本地模板，不存在时重新初始化任务数据
    public static void restoreLastData() {

        try {
            // Does nothing when no last app data is stored. A stored string that is not valid JSON
            // throws and is caught.
            String lastAppData = DataCache.instance.getString("last_app_data");
            if (!TextUtils.isEmpty(lastAppData)) {
                JSONObject jsonObject = new JSONObject(lastAppData);

                // 判断本地模板
                boolean isExist = TemplateManager.getInstance().isTemplateExist(jsonObject);
                // Only a missing template triggers a full rebuild of the pool.
                if (!isExist){
                    initTaskData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动任务，初始化全局的任务池
     */
    public static void initTaskData(){

        try {
            // Order matters: cached pool tasks go through fetchTaskDetails and filterFinished and
            // are merged with the server tasks. The result is then filtered by tactics, expiry,
            // type and template before being stored as the new pool.
            Logger.info(tag + " init task data");

            // 加载需要展示的任务
            List<TaskBean> loadTasks = TaskManager.getInstance().loadTasks();
            if (loadTasks != null) {
                Logger.info(tag + " get new task form server, total " + loadTasks.size());
            }

            // 加载本地已缓存的任务池
            List<TaskBean> cachedTasks = loadTaskPool();

            // 获取任务后进行数据详情的补全
            cachedTasks = TaskDataManager.getInstance().fetchTaskDetails(cachedTasks);

            // 获取需要清空的任务
            List<TaskBean> pickTasks = TaskDataManager.getInstance().filterFinished(cachedTasks);

            // 对获取的任务进行筛选
            loadTasks = TaskDataManager.getInstance().mergeTaskLists(loadTasks, pickTasks);

            // 根据当前的Tactics进行过滤
            loadTasks = TaskFilterManager.getInstance().filterByTactics(loadTasks);

            // 过滤已过期的任务
            loadTasks = TaskFilterManager.getInstance().filterExpired(loadTasks);

            // 对任务进行过滤
            loadTasks = TaskFilterManager.getInstance().filterByType(loadTasks);

            // 根据模板进行过滤
            loadTasks = TemplateManager.getInstance().filterTemplates(loadTasks);
            // saveTaskPool skips a null or empty list, so if every task is filtered out the
            // previously stored pool stays.
            if (loadTasks != null) {
                Logger.info(tag + " filter after , cache size: " + loadTasks.size());
            }

            // 缓存任务
            saveTaskPool(loadTasks);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据WebActivity的广告类型获取需要展示的任务列表
     */
    public static JSONObject getTaskForActivity(WebActivity activity) {

        // An empty type reaches the return null below, unless a cached same-day list is returned
        // first.
        String taskType = "";
        if (activity != null) {
            taskType = activity.adType;
        }

        List<TaskBean> cachedTasks;

        // 1. 先取缓存的公共列表
        cachedTasks = loadCurrentTasks();

        if (cachedTasks != null && cachedTasks.size() > 0) {

            // Only the cached tasks of this activity's type decide the same-day path.
            List<TaskBean> tasks = TaskDataManager.getInstance().getTasksByType(cachedTasks, taskType);
            if (tasks != null && tasks.size() > 0) {

                Logger.info(tag + "taskType" + taskType + " size2:" + tasks.size());

                // 1. 获取当前缓存的缓存时间
                long currentDate = DataCache.instance.getLong("currentDate");

                // 2. 获取当前时间
                long nowDate = CommonUtils.getCurrentTime(TaskConfig.TimeUnits.DATE);

                // 3. 判断当前是否是同一天
                Logger.info(tag + " nowDate:" + nowDate + " cacheDate:" + currentDate);
                // currentDate is the day stamp written when the current list was last rebuilt; an
                // unequal stamp means a new day.
                if (currentDate == nowDate) {

                    Logger.info(tag + " load cache task.. ");

                    // 刷新任务状态
                    List<TaskBean> filteredList = new ArrayList<>();
                    for (TaskBean cachedTask : tasks) {

                        TaskBean.TaskState taskState = cachedTask.getTaskState();

                        // A CLOSE task is reloaded, and refreshTask is called if it is still
                        // CLOSE. Every task is added to the list whatever its state.
                        if (TaskBean.TaskState.CLOSE.equals(taskState)){
                            cachedTask = TaskDataManager.getInstance().reloadTask(cachedTask);
                            taskState = cachedTask.getTaskState();
                        }

                        if (TaskBean.TaskState.CLOSE.equals(taskState)) {
                            TaskDataManager.getInstance().refreshTask(cachedTask);
                        }

                        filteredList.add(cachedTask);
                    }

                    // Sorted highest weight first before the JSON for the activity is built.
                    filteredList = sortByWeightDesc(filteredList);
                    return TaskDataManager.getInstance().buildTaskWallJson(activity, filteredList);

                } else {
                    // On a new day the stale current list is written into the global pool, and the
                    // method goes on to rebuild it.
                    updateTaskPool(cachedTasks);
                }

            } else {

                // No task of this type: the activity is finished, but the method still continues
                // to the rebuild below.
                if (activity != null) {
                    activity.finish();
                }
            }
        }

        // 获取更新广告的类型
        List<TaskBean> dialogTaskBeanList = null;
        if (!TextUtils.isEmpty(taskType)) {

            // 选出当前对应类型的任务
            dialogTaskBeanList = sortByWeightDesc(TaskDataManager.getInstance().getTasksByType(loadAvailableTasks(), taskType));

        } else {
            return null;
        }


        // Of the cached tasks of every type, only those still CLOSE after reloadTask and
        // refreshTask are kept. The rebuilt list therefore holds those plus new tasks of this
        // activity's type.
        List<TaskBean> currentTaskList = new ArrayList<>();

        if (cachedTasks != null && cachedTasks.size() > 0) {

            for (TaskBean cachedTask : cachedTasks) {

                TaskBean.TaskState taskState = cachedTask.getTaskState();

                if (TaskBean.TaskState.CLOSE.equals(taskState)) {
                    cachedTask = TaskDataManager.getInstance().reloadTask(cachedTask);
                    taskState = cachedTask.getTaskState();
                }

                if (TaskBean.TaskState.CLOSE.equals(taskState)) {
                    cachedTask = TaskDataManager.getInstance().refreshTask(cachedTask);
                    taskState = cachedTask.getTaskState();
                }

                // 只保留已经关闭的任务
                if (TaskBean.TaskState.CLOSE.equals(taskState)) {
                    currentTaskList.add(cachedTask);
                }
            }
        }

        // 已保留任务的id，避免重复加入
        List<String> cachedTaskIds = TaskDataManager.getInstance().getTaskIds(currentTaskList);

        for (TaskBean taskBean : dialogTaskBeanList) {

            // 如果对应类型的广告已经被加载，不执行加载
            String taskId = taskBean.getId();
            // Ids already kept are skipped, so a task is never listed twice.
            if (cachedTaskIds != null && cachedTaskIds.size() > 0 && cachedTaskIds.contains(taskId)) {
                continue;
            }

            // 限制缓存的广告
            if (currentTaskList.size() >= TaskConfig.maxTaskCount) {
                break;
            }

            // The cap is checked before each add, so the list stops at TaskConfig.maxTaskCount. If
            // the kept closed tasks already reach it, no new task is added.
            currentTaskList.add(taskBean);
        }


        // 对获取的任务按照权重的优先级从高到低进行排序
        currentTaskList = sortByWeightDesc(currentTaskList);
        if (currentTaskList != null && currentTaskList.size() > 0) {

            Logger.info(tag + " load update task.. ");

            // 再次缓存任务对象
            saveCurrentTasks(currentTaskList);

            // 1. 更新当前缓存的缓存日期
            long nowCacheTime = CommonUtils.getCurrentTime(TaskConfig.TimeUnits.DATE);
            // Stamping today makes the next call on the same day take the cached path above.
            DataCache.instance.putLong("currentDate", nowCacheTime);

            return TaskDataManager.getInstance().buildTaskWallJson(activity, currentTaskList);
        }

        // Null when nothing was kept or found.
        return null;
    }

    /**
     * 获得一个随机弹出的任务
     */
    public static TaskBean getDialogTask(String taskType) {

        TaskBean resultTask = null;

        List<TaskBean> resultTaskList;
        // The current list holds tasks of every type; only its tasks of taskType are used for the
        // cached pick.
        List<TaskBean> currentTaskList = loadCurrentTasks();

        // 1. 是否加载缓存
        boolean isLoadCache = false;

        // 2. 如果缓存未达到更新的时间，从缓存列表中随机取一条返回
        if (currentTaskList != null && currentTaskList.size() > 0) {

            // 1. 判断当前类型
            List<TaskBean> cachedTasks = TaskDataManager.getInstance().getTasksByType(currentTaskList, taskType);
            // If a current list exists but has no task of this type, the method returns null at
            // once without rebuilding.
            if (cachedTasks == null || DataCache.instance == null || cachedTasks.size() <= 0) {
                return null;
            }

            // 1. 获取当前缓存的缓存时间
            long currentDate = DataCache.instance.getLong("currentDate");

            // 2. 获取当前时间
            long nowDate = CommonUtils.getCurrentTime(TaskConfig.TimeUnits.DATE);

            // 3. 判断当前是否是同一天
            if (currentDate == nowDate) {

                Logger.info(cachedTasks + " load cache task.. ");

                // 刷新任务状态
                List<TaskBean> filteredList = new ArrayList<>();

                // Sorted by weight first, so the cap of five takes the five heaviest eligible
                // tasks before the random pick.
                List<TaskBean> dialogSingleList = sortByWeightDesc(cachedTasks);
                int count = 0;
                String strTaskId = "";
                for (TaskBean cachedTask : dialogSingleList) {

                    TaskBean.TaskState taskState = cachedTask.getTaskState();

                    if (TaskBean.TaskState.CLOSE.equals(taskState)) {
                        cachedTask = TaskDataManager.getInstance().reloadTask(cachedTask);
                        taskState = cachedTask.getTaskState();
                    }

                    if (TaskBean.TaskState.CLOSE.equals(taskState)) {
                        cachedTask = TaskDataManager.getInstance().refreshTask(cachedTask);
                        taskState = cachedTask.getTaskState();
                    }

                    // Tasks still CLOSE after reloadTask and refreshTask are skipped, and so are
                    // COMPLETED tasks.
                    if (TaskBean.TaskState.CLOSE.equals(taskState)) {
                        continue;
                    }

                    // 已经完成的任务不显示
                    if (TaskBean.TaskState.COMPLETED.equals(taskState)) {
                        continue;
                    }

                    // 1个类别对外显示N个
                    count++;
                    // count rises before the check, so at most five tasks are kept: the sixth
                    // eligible task makes it 6 and ends the loop.
                    if (count > 5) {
                        break;
                    }

                    strTaskId = strTaskId + cachedTask.getId() + ",";
                    filteredList.add(cachedTask);
                }

                Logger.info(cachedTasks + " showTaskByDialog id:" + strTaskId);

                // 3. 从队列中随机取出一条任务
                int length = filteredList != null ? filteredList.size() : 0;
                if (filteredList != null && length > 0) {

                    // nextInt(length) returns a value from 0 to length-1, so every kept task is
                    // equally likely.
                    int randomIndex = new Random().nextInt(length);
                    resultTask = filteredList.get(randomIndex);

                    if (resultTask != null) {
                        Logger.info(cachedTasks + " single1 task id:" + resultTask.getId());
                    }
                }

                // 不获取新的任务
                isLoadCache = true;

            } else {
                // A new day writes the stale list back to the pool; isLoadCache stays false, so
                // the rebuild below runs.
                updateTaskPool(currentTaskList);
            }


        }

        List<TaskBean> dialogTaskBeanList = null;
        List<TaskBean> newCurrentTaskList = new ArrayList<>();

        // 刷新任务状态
        if (currentTaskList != null && currentTaskList.size() > 0) {
            // This pass also runs on the cached path, so reloadTask and refreshTask are called for
            // every cached task before the cached pick is returned.
            for (TaskBean cachedTask : currentTaskList) {

                TaskBean.TaskState taskState = cachedTask.getTaskState();

                if (TaskBean.TaskState.CLOSE.equals(taskState)) {
                    cachedTask = TaskDataManager.getInstance().reloadTask(cachedTask);
                    taskState = cachedTask.getTaskState();
                }

                if (TaskBean.TaskState.CLOSE.equals(taskState)) {
                    cachedTask = TaskDataManager.getInstance().refreshTask(cachedTask);
                    taskState = cachedTask.getTaskState();
                }


                // Only tasks still CLOSE are dropped here; COMPLETED tasks and other states stay
                // in the list that is rebuilt.
                if (TaskBean.TaskState.CLOSE.equals(taskState)) {
                    continue;
                }

                newCurrentTaskList.add(cachedTask);
            }
        }


        List<String> cachedTaskIds = TaskDataManager.getInstance().getTaskIds(newCurrentTaskList);

        // 使用缓存时直接返回缓存中选出的任务
        if (isLoadCache) {

            // Same-day path: returns the random pick, or null when every task of this type was
            // skipped.
            return resultTask;
        }

        // 1. 获取更新广告的任务
        dialogTaskBeanList = loadAvailableTasks();

        // 2. 广告按任务权重进行排序
        dialogTaskBeanList = sortByWeightDesc(dialogTaskBeanList);

        if (dialogTaskBeanList != null && dialogTaskBeanList.size() > 0) {

            for (TaskBean taskBean : dialogTaskBeanList) {

                // 如果对应类型的广告已经被加载，不执行加载
                String taskId = taskBean.getId();
                if (cachedTaskIds != null && cachedTaskIds.size() > 0 && cachedTaskIds.contains(taskId)) {
                    continue;
                }

                // 限制缓存的广告
                if (newCurrentTaskList.size() >= TaskConfig.maxTaskCount) {
                    break;
                }

                newCurrentTaskList.add(taskBean);
            }

        } else {

            // With no available tasks, this returns null on a new day or with no current list, and
            // nothing is saved.
            return resultTask;
        }

        // 对获取的任务按照权重的优先级从高到低进行排序
        resultTaskList = sortByWeightDesc(newCurrentTaskList);

        // The new list is stored and stamped with today before the pick, so the next call on the
        // same day uses it.
        if (resultTaskList != null && resultTaskList.size() > 0) {

            // 1. 缓存当前任务列表
            saveCurrentTasks(resultTaskList);

            // 2. 更新当前缓存的缓存日期
            long nowCacheTime = CommonUtils.getCurrentTime(TaskConfig.TimeUnits.DATE);
            DataCache.instance.putLong("currentDate", nowCacheTime);
        } else {
            return resultTask;
        }

        // 2. 根据2返回的列表，根据对应的type选择展示广告的id集合
        resultTaskList = sortByWeightDesc(TaskDataManager.getInstance().getTasksByType(resultTaskList, taskType));

        // 3. 然后随机在集合中选择一个返回
        if (resultTaskList != null && resultTaskList.size() > 0) {

            // Same selection rule as the cached path, but without reloadTask or refreshTask: CLOSE
            // and COMPLETED tasks are skipped and at most five remain.
            int count = 0;
            String strId = "";

            List<TaskBean> dialogCacheList = new ArrayList<>();
            for (TaskBean dialogBean : resultTaskList) {

                TaskBean.TaskState taskState = dialogBean.getTaskState();

                // 已经关闭或完成的任务不显示
                if (TaskBean.TaskState.CLOSE.equals(taskState) || TaskBean.TaskState.COMPLETED.equals(taskState)) {
                    continue;
                }

                // 1个类别对外显示N个
                count++;
                if (count > 5) {
                    break;
                }

                strId = strId + dialogBean.getId() + ",";

                dialogCacheList.add(dialogBean);
            }

            Logger.info(tag + " dialog id:" + strId);

            // 3. 从队列中随机取出一条任务
            int length = dialogCacheList != null ? dialogCacheList.size() : 0;
            if (dialogCacheList != null && length > 0) {

                int randomIndex = new Random().nextInt(length);
                resultTask = dialogCacheList.get(randomIndex);

                if (resultTask != null) {
                    Logger.info(tag + " single2 task id:" + resultTask.getId());
                }
            }
        }

        // Null when no task of this type remained eligible.
        return resultTask;
    }

    /*------------------------- 全局任务池 ----------------------------*/

    /**
     * 将当前显示的任务保存到全局任务池
     */
    public static void updateTaskPool(List<TaskBean> showTaskList) {

        // 保存需要显示的任务
        if (showTaskList != null && showTaskList.size() > 0) {
            // Each task is saved one by one under the pool key through TaskDataManager.saveTask; a
            // null or empty list writes nothing.
            Logger.info(tag + " update total task pool:" + showTaskList.size());

            for (TaskBean taskBean : showTaskList) {
                TaskDataManager.getInstance().saveTask(taskBean, TaskConfig.TASK_POOL_KEY);
            }
        }
    }
    
    /**
     * 缓存任务列表
     */
    public static void saveTaskPool(List<TaskBean> taskBeans) {

        try {
            if (taskBeans != null && taskBeans.size() > 0) {
                // The stored pool is replaced only by a non-empty list. The catch covers a null
                // DataCache.instance.
                DataCache.instance.putObject(TaskConfig.TASK_POOL_KEY, taskBeans);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载任务列表
     */
    public static List<TaskBean> loadTaskPool() {

        try {
            // Unchecked cast of whatever is stored; null is also returned when DataCache.instance
            // is null.
            return (List<TaskBean>) DataCache.instance.getObject(TaskConfig.TASK_POOL_KEY);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*------------------------- 缓存任务 ----------------------------*/

    /**
     * 缓存任务
     */
    public static void saveCurrentTasks(List<TaskBean> taskBeans) {

        try {

            if (taskBeans != null && taskBeans.size() > 0) {

                Logger.info(tag + " save current task size:" + taskBeans.size());

                // Same key as loadCurrentTasks, loadCachedTasks and updateTaskState. An empty list
                // is never stored, so the old list stays.
                DataCache.instance.putObject("currentTask", taskBeans);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载任务列表
     */
    public static List<TaskBean> loadCurrentTasks() {

        try {
            return (List<TaskBean>) DataCache.instance.getObject("currentTask");

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*-------------------------根据数组的权重来获取任务----------------------------*/

    /**
     * 对获取的任务按照权重的优先级从高到低进行排序
     */
    private static List<TaskBean> sortByWeightDesc(List<TaskBean> list) {

        // Sorts the given list in place and returns the same reference; null or empty lists come
        // back unchanged. Example: weights 2, 9, 5 become 9, 5, 2.
        if (list != null && list.size() > 0) {
            /* 按权重降序排序 */
            Collections.sort(list, new Comparator<TaskBean>() {
                @Override
                public int compare(TaskBean lhs, TaskBean rhs) {
                    return rhs.getWeight().compareTo(lhs.getWeight());
                }
            });

        }

        return list;
    }

    /*------------------------- 更新任务状态 ----------------------------*/

    /**
     * 更新任务对应状态
     */
    public static void updateTaskState(TaskBean task) {

        // task must not be null, because this log line dereferences it outside any try.
        Logger.info(tag + " update  task state:" + task.getId() + " state：" + task.getTaskState());

        // 更新最新的状态到缓存列表
        TaskDataManager.getInstance().saveTask(task, "currentTask");
    }

    /*------------------------- 奖励任务相关 ----------------------------*/


    /**
     * 获取拥有标记奖励指令的任务集合
     */
    public static List<TaskBean> loadRewardsTasks() {

        try {

            // Unchecked cast; null is also returned when DataCache.instance is null.
            return (List<TaskBean>) DataCache.instance.getObject("rewardsTask");

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 移除奖励任务
     */
    public static void removeRewardTask(String taskId) {

        try {

            if (!TextUtils.isEmpty(taskId)) {
                List<TaskBean> taskBeans = loadRewardsTasks();

                if (taskBeans != null && taskBeans.size() > 0) {


                    for (TaskBean rewardTask : taskBeans) {

                        if (taskId.equals(rewardTask.getId())) {
                            // The removal inside the for-each is followed at once by break, so the
                            // iterator is not advanced after the change and only the first match
                            // is removed.
                            taskBeans.remove(rewardTask);
                            break;
                        }
                    }

                    // The list is written back even when no id matched.
                    DataCache.instance.putObject("rewardsTask", taskBeans);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在任务完成时，增加奖励任务
     */
    public static void addRewardTask(TaskBean task) {

        try {

            if (task != null) {

                Logger.info(tag + " complete task , taskId :" + task.getId());

                // 非单次显示的任务，且开启了奖励
                if (!task.isSingleShow() && TaskConfig.rewardsEnabled) {

                    // Only tasks that are not single-show are stored, and only while
                    // TaskConfig.rewardsEnabled is on.
                    String taskId = task.getId();

                    List<TaskBean> taskBeans = (List<TaskBean>) DataCache.instance.getObject("rewardsTask");

                    if (taskBeans != null && taskBeans.size() > 0) {

                        List<String> taskIds = TaskDataManager.getInstance().getTaskIds(taskBeans);

                        // The task is appended only when the stored ids are non-empty and lack its
                        // id, so each task is held once.
                        if (taskIds != null && taskIds.size() > 0 && !taskIds.contains(taskId)) {
                            taskBeans.add(task);
                            DataCache.instance.putObject("rewardsTask", taskBeans);
                        }
                    } else {
                        // With no stored list, or an empty one, a new list is started that holds
                        // just this task.
                        List<TaskBean> taskList = new ArrayList<>();
                        taskList.add(task);
                        DataCache.instance.putObject("rewardsTask", taskList);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 判断是否存在奖励任务
     */
    public static boolean hasRewardTasks() {

        try {

            // True only when the stored reward list is non-null and non-empty; the list is loaded
            // twice for the check.
            if (loadRewardsTasks() != null && loadRewardsTasks().size() > 0) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * 获取有效的任务，对全局的任务列表进行过滤
     */
    public static List<TaskBean> loadAvailableTasks(){

        // Starts as an empty list, which is returned as is if loadAllTasks throws.
        List<TaskBean> taskBeans = new ArrayList<>();
        try {

            // 加载当前所有的任务
            taskBeans = TaskDataManager.getInstance().loadAllTasks();

            // 限制任务数量
            taskBeans = TaskFilterManager.getInstance().limitShowCount(taskBeans);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return taskBeans;
    }

    /**
     * 加载本地缓存的任务列表
     */
    public static List<TaskBean> loadCachedTasks(){


        try {
            // Reads the same "currentTask" key as loadCurrentTasks.
            return (List<TaskBean>) DataCache.instance.getObject("currentTask");

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }
}
