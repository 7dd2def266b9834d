/*
 * Keeps the task wall settings in mutable static fields shared by the whole process, so a change
 * is seen by every caller at once and lasts until it is set again, across tests too unless they
 * reset it.
 */
package bird.videoads.sdk;

/**
 * Task wall settings. A host app may change them; loadTasks overrides some from the app data.
 */
public class TaskConfig {

    public static final String TASK_POOL_KEY = "taskPool";

    // 任务池中最多显示的任务数量
    public static int showTaskMaxNumber = 20;
    // 当前任务列表最多缓存的任务数量
    public static int maxTaskCount = 10;
    public static int maxTaskDaily = 10;
    // 两次显示任务的最小间隔（秒）
    public static long delaySeconds = 0;
    public static long lastShowTime = 0;

    public static boolean rewardsEnabled = true;
    public static int rewardsCount = 0;
    public static double rewardsRate = 0;
    public static String rewardsIcon = "";
    public static String rewardsName = "";

    // 默认模板地址，为空时默认任务不需要模板
    public static String defaultTemplateUrl = "";

    /**
     * Unit asked of CommonUtils.getCurrentTime; refreshTask asks for MINUTES, so taskSaveTime and
     * reliveInterval are compared as minutes.
     */
    public enum TimeUnits {
        MINUTES, DATE
    }

    /**
     * Aliases of each network that a follow task may name; filterByType counts them as the network.
     */
    public static class Features {
        public static String[] facebookTargets = {"facebook_page", "facebook_group"};
        public static String[] googleplusTargets = {"googleplus_page", "googleplus_community"};
        public static String[] youtubeTargets = {"youtube_channel", "youtube_user"};
    }
}
