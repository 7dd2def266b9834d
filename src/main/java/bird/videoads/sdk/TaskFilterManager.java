/*
 * Filters and trims task lists for the task pool. TaskPool.initTaskData runs filterByTactics,
 * filterExpired and filterByType in turn, while limitShowCount cuts the list of all tasks down to
 * TaskConfig.showTaskMaxNumber by weight. filterByType also caps non-top follow tasks per target
 * feature, rewriting listed feature aliases to their base name and saving the changed task.
 * isDelayElapsed reads and resets TaskConfig.lastShowTime to decide whether enough seconds have
 * passed since it.
 */
package bird.videoads.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskFilterManager {

    private String tag = "TaskFilterManager";

    // 是否限制非置顶的follow任务数量
    private boolean limitFollowTasks = true;

    private static TaskFilterManager instance = new TaskFilterManager();

    public static TaskFilterManager getInstance() {
        return instance;
    }

    /**
     * 判断当前任务目标App是否已经安装
     */
    public boolean isAppInstalled(TaskBean task){

        // Only tasks whose content type is "app" are checked, by passing target_id to
        // CommonUtils.isPackageInstalled. Any other task, a null task or a caught exception yields
        // false.
        boolean isAppInstalled = false;

        if (task != null) {
            try {

                TaskContent task_content = task.getTaskContentBean();

                if (task_content != null && "app".equals(task_content.getTasktype())) {
                    isAppInstalled = CommonUtils.isPackageInstalled(task_content.getTarget_id());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isAppInstalled;
    }


    /**
     * 根据当前的Tactics进行过滤
     */
    public List<TaskBean> filterByTactics(List<TaskBean> taskBeanList) {

        List<TaskBean> acquireableList = new ArrayList<>();

        // Null or empty input gives a new empty list, never null.
        if (taskBeanList == null || taskBeanList.size() <= 0) {
            return acquireableList;
        }


        Logger.info(tag + " filterTaskByTactics");

        // The tactics are read once, so every task in this call is matched against the same
        // config.
        TacticsConfig tacticsConfig = TaskTactics.getInstance().getTactics();

        for (TaskBean task : taskBeanList) {

            if (task == null) {
                continue;
            }

            if (TaskTactics.getInstance().matchesTactics(task, tacticsConfig)) {
                acquireableList.add(task);
            }
        }

        return acquireableList;
    }

    /**
     * 过滤已过期或权重不大于0的任务
     */
    public List<TaskBean> filterExpired(List<TaskBean> taskBeanList) {

        List<TaskBean> filteredList = new ArrayList<TaskBean>();

        if (taskBeanList == null || taskBeanList.size() <= 0) {
            return filteredList;
        }

        try {

            Logger.info(tag + " filterExpireTask");

            for (TaskBean task : taskBeanList) {


                if (task == null) {
                    continue;
                }

                long nowTime;
                long expireTimeLong;
                String expireTime = task.getExpireTime();

                // A parsed value of 0 is treated as no expiry. Otherwise the task is dropped once
                // the current time, taken in TaskConfig's MINUTES unit, is past it. For example,
                // expiry 1000 with now at 1001 drops the task, and now at 1000 keeps it.
                expireTimeLong = CommonUtils.parseExpireTime(expireTime);
                nowTime = CommonUtils.getCurrentTime(TaskConfig.TimeUnits.MINUTES);
                if (expireTimeLong != 0 && nowTime > expireTimeLong) {
                    Logger.info(tag + " 任务不显示，已经过期，taskId:" + task.getId());
                    continue;
                }

                Logger.info(tag + " 权重:" + task.getWeight() + " taskId:" + task.getId() + " version:" + task.getVersion());


                // Weight must be strictly positive, so a weight of 0 is dropped as well as
                // negative weights.
                if (task.getWeight() > 0) {
                    filteredList.add(task);
                } else {
                    Logger.info(tag + " the task weight less than 0, not to show, taskId:" + task.getId());
                }
            }

        } catch (Exception e) {
            // An exception stops the loop and returns the tasks kept so far.
            Logger.error(tag + "filterExpireTask is error:" + e.getMessage());
        }

        return filteredList;

    }

    /**
     * 对任务进行过滤
     */
    public List<TaskBean> filterByType(List<TaskBean> taskBeanList) {

        List<TaskBean> filteredList = new ArrayList<>();

        try {

            // 通过状态进行过滤
            List<TaskBean> taskTypeList = TaskDataManager.getInstance().filterByState(taskBeanList);

            // The rest of this method works on filterByState's result; a null or empty result
            // gives an empty list.
            if (taskTypeList == null || taskTypeList.size() <= 0) {
                return filteredList;
            }

            // 每种Feature已加入的任务个数
            Map<String, Integer> featureTaskCounts = new HashMap<>();

            // 每种Feature最多显示的任务个数
            Map<String, Integer> followMaxCountMap = TaskManager.getInstance().followMaxCount;

            Logger.info(tag + " filterCommonTaskType");

            for (TaskBean task : taskTypeList) {

                if (task == null) {
                    continue;
                }

                // 非置顶任务按类型过滤
                if (limitFollowTasks && !task.isTopTask()) {

                    // Non-top tasks reach here only while limitFollowTasks is true. Top tasks, and
                    // all tasks when the flag is false, are added unconditionally in the else
                    // branch. A non-top task with null content is dropped.
                    TaskContent task_content = task.getTaskContentBean();

                    if (task_content == null) {
                        continue;
                    }

                    if ("follow".equals(task_content.getTasktype())) {

                        // A null target_feature makes the contains call throw, and the catch below
                        // then returns the tasks kept so far.
                        String target_feature = task_content.getTarget_feature();
                        // An alias that contains the base name and is listed in that feature's
                        // targets is rewritten to the base name, both locally and in the task
                        // content, and TaskPool.updateTaskState saves the task. The count below is
                        // kept under the rewritten name. The googleplus and youtube blocks repeat
                        // this.
                        if (target_feature.contains("facebook")) {

                            for (String name : TaskConfig.Features.facebookTargets) {
                                if (name.equals(target_feature) && !target_feature.equals("facebook")) {

                                    target_feature = "facebook";
                                    task_content.setTarget_feature("facebook");

                                    // 更新状态
                                    TaskPool.updateTaskState(task);
                                }
                            }
                        }

                        if (target_feature.contains("googleplus")) {

                            for (String name : TaskConfig.Features.googleplusTargets) {
                                if (name.equals(target_feature) && !target_feature.equals("googleplus")) {

                                    target_feature = "googleplus";
                                    task_content.setTarget_feature("googleplus");

                                    // 更新状态
                                    TaskPool.updateTaskState(task);
                                }
                            }
                        }

                        if (target_feature.contains("youtube")) {

                            for (String name : TaskConfig.Features.youtubeTargets) {
                                if (name.equals(target_feature) && !target_feature.equals("youtube")) {

                                    target_feature = "youtube";
                                    task_content.setTarget_feature("youtube");

                                    // 更新状态
                                    TaskPool.updateTaskState(task);
                                }
                            }
                        }

                        // Number of tasks already accepted for this feature during this call; it
                        // starts at 0.
                        int followCount = 0;
                        if (featureTaskCounts.containsKey(target_feature)) {
                            followCount = featureTaskCounts.get(target_feature);
                        }

                        // 如果每种feature的数量设置过
                        if (followMaxCountMap != null && followMaxCountMap.size() > 0) {

                            // Cap lookup order is the feature's own entry, then "default", then 3;
                            // with no map at all the cap is also 3. Example: with map
                            // {facebook=2}, three facebook follow tasks keep the first two and
                            // drop the third, and five twitter tasks under that map keep three.
                            if (followMaxCountMap.containsKey(target_feature)) {

                                int count = followMaxCountMap.get(target_feature);

                                if (followCount < count) {

                                    // 相同Feature中最多显示的个数
                                    filteredList.add(task);
                                    followCount++;

                                    featureTaskCounts.put(target_feature, followCount);
                                }

                            } else if (followMaxCountMap.containsKey("default")) {


                                int count = followMaxCountMap.get("default");

                                if (followCount < count) {

                                    // 相同Feature中最多显示的个数
                                    filteredList.add(task);
                                    followCount++;
                                    featureTaskCounts.put(target_feature, followCount);
                                }
                            } else {

                                int count = 3;

                                if (followCount < count) {

                                    // 相同Feature中最多显示的个数，每种Feature总共3个
                                    filteredList.add(task);
                                    followCount++;
                                    featureTaskCounts.put(target_feature, followCount);
                                }
                            }

                        } else {

                            int count = 3;

                            if (followCount < count) {

                                // 相同Feature中最多显示的个数
                                filteredList.add(task);
                                followCount++;
                                featureTaskCounts.put(target_feature, followCount);
                            }
                        }

                    } else {

                        // Non-follow tasks are never counted or capped.
                        filteredList.add(task);
                    }

                } else {

                    // 选择的置顶任务
                    filteredList.add(task);
                }
            }

        } catch (Exception e) {
            // Any exception returns whatever was added before it.
            e.printStackTrace();
        }

        return filteredList;

    }

    /**
     * 限制在任务池显示的任务数量
     */
    public List<TaskBean> limitShowCount(List<TaskBean> cacheList) {

        List<TaskBean> list = new ArrayList<>();

        try {
            if (cacheList == null || cacheList.size() <= 0) {
                return list;
            }

            Logger.info(tag + " filterCommonTaskType showTaskMaxNumber:" + TaskConfig.showTaskMaxNumber);

            // Up to the limit, the input list itself is returned, not a copy.
            if (cacheList.size() <= TaskConfig.showTaskMaxNumber) {
                return cacheList;
            }

            final int showTaskMaxNumber = TaskConfig.showTaskMaxNumber;
            // difference is how many tasks must go. Both branches keep the showTaskMaxNumber
            // highest weights. The first sorts and trims cacheList in place and returns it; the
            // second copies into a new list.
            int difference = cacheList.size() - showTaskMaxNumber;

            // 排优先级的任务 | 正序排列，然后根据差值，删除前面多余的个数
            if (difference <= showTaskMaxNumber) {

                /* 按权重升序排序 */
                Collections.sort(cacheList, new Comparator<TaskBean>() {
                    @Override
                    public int compare(TaskBean lhs, TaskBean rhs) {
                        return lhs.getWeight().compareTo(rhs.getWeight());
                    }
                });


                // Removing index 0 shrinks the list while i grows. The branch condition difference
                // <= max keeps i below the size until all removals are done. Example: 8 tasks, max
                // 5, difference 3; three removals leave 5 tasks, then count 4 breaks the loop.
                int count = 0;
                for (int i = 0; i < cacheList.size(); i++) {

                    count++;
                    if (count <= difference) {
                        cacheList.remove(0);
                    } else {
                        break;
                    }
                }

                list = cacheList;
            }

            // 排优先级的任务 | 逆序排列，然后取出前面的自定义个数
            if (difference > showTaskMaxNumber) {

                /* 按权重降序排序 */
                Collections.sort(cacheList, new Comparator<TaskBean>() {
                    @Override
                    public int compare(TaskBean lhs, TaskBean rhs) {
                        return rhs.getWeight().compareTo(lhs.getWeight());
                    }
                });

                // Example: 12 tasks, max 5, difference 7 > 5. After the descending sort the first
                // 5 are copied, and the loop runs on without adding more.
                int count = 0;
                for (int i = 0; i < cacheList.size(); i++) {

                    if (count < showTaskMaxNumber) {
                        list.add(cacheList.get(i));
                    }
                    count++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 是否达到了延迟显示的时间
     */
    public boolean isDelayElapsed() {

        try {
            long currentTime = System.currentTimeMillis();

            // The first call, with no time recorded yet, only records the current time and returns
            // false.
            if (TaskConfig.lastShowTime <= 0) {
                TaskConfig.lastShowTime = currentTime;
                return false;
            }

            // Milliseconds become whole seconds by integer division. Example: 90500 ms since the
            // recorded time with delaySeconds 60 gives 90 and returns true; 30000 ms gives 30 and
            // returns false.
            long intervalTime = (currentTime - TaskConfig.lastShowTime) / 1000;

            if (intervalTime >= TaskConfig.delaySeconds) {
                return true;
            }

            // 说明时间设置错误
            if (intervalTime <= 0) {
                // Reached when the interval is 0 or negative, which includes a call less than one
                // second after the recorded time; the recorded time is moved to now.
                TaskConfig.lastShowTime = currentTime;
                Logger.info(tag + " reset time");
            } else {
                Logger.info(tag + " Not arrival delay time, so not to show task! intervalTime:" + intervalTime);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning true does not update lastShowTime, and any exception also yields false.
        return false;
    }
}
