/*
 * A task record that is Serializable, so CacheBean.putObject can write it. It carries identity
 * fields, scheduling fields such as weight, relive settings and expire time, the content and
 * tactics beans, and a state. taskSaveTime goes with the state: TaskDialog's Close sets both, the
 * time as a minute count from CommonUtils. The current branch and the default-task check both read
 * the content's first branch.
 */
package bird.videoads.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * 任务：一个新任务没有状态，关闭或完成后才有
 */
public class TaskBean implements Serializable {

    /**
     * Enum constants serialize by name, so reordering them keeps saved tasks readable but renaming
     * them does not.
     */
    public enum TaskState {
        CLOSE, COMPLETED
    }

    private boolean singleShow;
    private String id;
    private String name;
    private int version;
    /**
     * Minutes since the epoch when set by TaskDialog's Close.
     */
    private long taskSaveTime;
    private boolean topTask;
    private boolean perfectTask;
    /**
     * An Integer, so a task with no weight holds null rather than 0; callers that unbox it need a
     * null check.
     */
    private Integer weight;
    private int reliveTimes;
    private int reliveInterval;
    private boolean holidaySale;
    private String marketingTime;
    /**
     * A "yyyy-MM-dd HH:mm:ss" string, the format CommonUtils.parseExpireTime reads into minutes,
     * with 0 when empty.
     */
    private String expireTime;
    private TaskContent taskContentBean;
    private TaskTacticsBean taskTacticsBean;
    /**
     * A null state is not COMPLETED, so TaskCheckService still checks such a task.
     */
    private TaskState taskState;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getTaskSaveTime() {
        return taskSaveTime;
    }

    public void setTaskSaveTime(long taskSaveTime) {
        this.taskSaveTime = taskSaveTime;
    }

    public boolean isTopTask() {
        return topTask;
    }

    public void setTopTask(boolean topTask) {
        this.topTask = topTask;
    }

    public void setPerfectTask(boolean perfectTask) {
        this.perfectTask = perfectTask;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public int getReliveTimes() {
        return reliveTimes;
    }

    public void setReliveTimes(int reliveTimes) {
        this.reliveTimes = reliveTimes;
    }

    public int getReliveInterval() {
        return reliveInterval;
    }

    public void setReliveInterval(int reliveInterval) {
        this.reliveInterval = reliveInterval;
    }

    public void setHolidaySale(boolean holidaySale) {
        this.holidaySale = holidaySale;
    }

    public void setMarketingTime(String marketingTime) {
        this.marketingTime = marketingTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public TaskContent getTaskContentBean() {
        return taskContentBean;
    }

    public void setTaskContentBean(TaskContent taskContentBean) {
        this.taskContentBean = taskContentBean;
    }

    public TaskTacticsBean getTaskTacticsBean() {
        return taskTacticsBean;
    }

    public void setTaskTacticsBean(TaskTacticsBean taskTacticsBean) {
        this.taskTacticsBean = taskTacticsBean;
    }

    public TaskState getTaskState() {
        return taskState;
    }

    public void setTaskState(TaskState taskState) {
        this.taskState = taskState;
    }

    public boolean isSingleShow() {
        return singleShow;
    }

    /**
     * 当前步骤：任务内容的第一个步骤
     */
    public TaskBranchBean getCurTaskBranch() {
        // Null content, a null list or an empty list all give null, which is why TaskDialog and
        // TaskShowMsg check the branch for null.
        List<TaskBranchBean> branches = taskContentBean == null ? null : taskContentBean.getTaskBranchBeans();
        if (branches == null || branches.isEmpty()) {
            return null;
        }
        // Always the first branch; later branches are never returned here.
        return branches.get(0);
    }

    /**
     * 默认任务使用默认模板
     */
    public boolean isDefaultTask() {
        TaskBranchBean branch = getCurTaskBranch();
        // A task without a branch is never a default task.
        return branch != null && branch.isDownTemplate();
    }
}
