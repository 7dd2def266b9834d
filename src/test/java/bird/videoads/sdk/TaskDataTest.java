/*
 * Checks the task side of the SDK without screens: parsing stored app data into TaskBean lists and
 * building and persisting the task pool in DataCache. It also covers choosing the dialog task,
 * keeping reward tasks, the filters of TaskFilterManager, reviving closed tasks, and downloading
 * HTML templates from the local server given by serve(). The tests share one pipeline. APP_DATA is
 * written under last_app_data, loadTasks or buildPool turns it into the pool, and TaskPool derives
 * today's list and the reward list from that pool. Settings such as TaskConfig.maxTaskCount and
 * the user's tactics are static fields set directly, so each test arranges only the fields it
 * depends on.
 */
package bird.videoads.sdk;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class TaskDataTest extends SdkTestBase {

    @Test
    public void loadTasksParsesBothFormatsAndTheSettings() {
        // With nothing stored the result is an empty list, whereas stored data that fails to parse
        // gives null further down, so callers must tell the two apart.
        assertTrue(TaskManager.getInstance().loadTasks().isEmpty());

        DataCache.instance.putString("last_app_data", APP_DATA);
        TaskManager.getInstance().loadTasks();
        // a second load of the same settings keeps the same follow quotas
        List<TaskBean> tasks = TaskManager.getInstance().loadTasks();
        // The order is fixed, with app1 at index 0 and simple1 at index 8; the lookups below rely
        // on those indexes.
        assertEquals(Arrays.asList("app1", "web1", "old1", "zero1", "women1", "fb1", "fb2", "fb3", "simple1"), ids(tasks));
        TaskBranchBean rule = tasks.get(0).getCurTaskBranch();
        assertEquals("Rule app1", rule.getRule());
        assertEquals(100, rule.getRewards_count());
        assertEquals("gems", rule.getRewards_name());
        assertTrue(rule.isShowRule());
        TaskBean simple = tasks.get(8);
        assertEquals("web", simple.getTaskContentBean().getTasktype());
        assertEquals("Complete a quick acion.", simple.getCurTaskBranch().getRule());
        assertEquals(5, simple.getCurTaskBranch().getRewards_count());
        // Loading also sets global settings: a task limit of 8 and a follow quota of 2 for
        // facebook.
        assertEquals(8, TaskConfig.maxTaskCount);
        assertEquals(Integer.valueOf(2), TaskManager.getInstance().followMaxCount.get("facebook"));

        // A truncated JSON document makes loadTasks return null rather than throw.
        DataCache.instance.putString("last_app_data", "{\"task\":[{\"tasks\":[");
        assertNull(TaskManager.getInstance().loadTasks());
    }

    @Test
    public void fillRewardsWithoutCountUsesTheDefaultName() throws Exception {
        // A rewards object with a name but no count still yields a branch, but its name is
        // replaced by CommonUtils.getDefaultRewardsName().
        TaskBranchBean branch = TaskManager.getInstance().fillRewards(null, new TaskBranchBean(),
                new JSONObject(q("{'rewards_name':'gems'}")), "t1");
        assertEquals(CommonUtils.getDefaultRewardsName(), branch.getRewards_name());
    }

    @Test
    public void initTaskDataKeepsTheTasksThatPassEveryFilter() {
        buildPool();
        // buildPool leaves exactly the POOL_IDS tasks in the stored pool, in that order.
        List<TaskBean> pool = TaskPool.loadTaskPool();
        assertEquals(Arrays.asList(POOL_IDS), ids(pool));
        // the facebook aliases count as facebook
        assertEquals("facebook", pool.get(3).getTaskContentBean().getTarget_feature());

        // restoreLastData finds every template there and keeps the pool
        TaskPool.saveTaskPool(new ArrayList<>(pool.subList(0, 1)));
        TaskPool.restoreLastData();
        // A size of 1 rather than the full POOL_IDS count tells a kept pool from a rebuilt one.
        assertEquals(1, TaskPool.loadTaskPool().size());
    }

    @Test
    public void initTaskDataKeepsTheStatesOfFinishedTasks() {
        buildPool();
        // Each change is saved through updateTaskState before initTaskData rebuilds the pool from
        // the stored states.
        TaskBean done = TaskPool.loadTaskPool().get(1);
        done.setTaskState(TaskBean.TaskState.COMPLETED);
        TaskPool.updateTaskState(done);
        TaskBean closed = TaskPool.loadTaskPool().get(0);
        closed.setTaskState(TaskBean.TaskState.CLOSE);
        TaskPool.updateTaskState(closed);

        TaskPool.initTaskData();
        List<TaskBean> pool = TaskPool.loadTaskPool();
        // After the rebuild the completed web1 is gone, while the closed app1 stays first with its
        // CLOSE state.
        assertFalse(ids(pool).contains("web1"));
        assertEquals(TaskBean.TaskState.CLOSE, pool.get(0).getTaskState());
    }

    @Test
    public void getDialogTaskPicksOneOfTheFiveHeaviestOpenTasks() {
        buildPool();
        // The first call of the day builds today's list from the whole pool and stores the date,
        // in DATE units, under currentDate.
        TaskBean first = TaskPool.getDialogTask("allTask");
        List<String> today = ids(TaskPool.loadCurrentTasks());
        assertTrue(today.containsAll(Arrays.asList(POOL_IDS)));
        assertTrue(today.contains(first.getId()));
        assertEquals(CommonUtils.getCurrentTime(TaskConfig.TimeUnits.DATE), DataCache.instance.getLong("currentDate"));
        // app1 is the only task of type app, so that call must return it.
        assertEquals("app1", TaskPool.getDialogTask("app").getId());

        // the lightest of six never shows; a closed one neither
        for (int i = 0; i < 30; i++) {
            assertNotEquals("simple1", TaskPool.getDialogTask("allTask").getId());
        }
        // CLOSE is saved straight into today's list, so the pool plays no part in excluding app1.
        List<TaskBean> current = TaskPool.loadCachedTasks();
        current.get(0).setTaskState(TaskBean.TaskState.CLOSE);
        TaskPool.saveCurrentTasks(current);
        for (int i = 0; i < 30; i++) {
            assertNotEquals("app1", TaskPool.getDialogTask("allTask").getId());
        }
        // No task has type shop, so the call returns null.
        assertNull(TaskPool.getDialogTask("shop"));
    }

    @Test
    public void getDialogTaskRebuildsTodaysListOnANewDay() {
        buildPool();
        TaskPool.getDialogTask("allTask");
        // A fixed past date makes the next call treat today as a new day.
        DataCache.instance.putLong("currentDate", 20000101);
        TaskConfig.maxTaskCount = 2;
        List<TaskBean> current = TaskPool.loadCurrentTasks();
        current.get(0).setTaskState(TaskBean.TaskState.COMPLETED);
        TaskPool.saveCurrentTasks(current);

        assertNotNull(TaskPool.getDialogTask("allTask"));
        // the old list is kept and written back to the pool; nothing is added past maxTaskCount
        assertEquals(current.size(), TaskPool.loadCurrentTasks().size());
        assertEquals(TaskBean.TaskState.COMPLETED, TaskPool.loadTaskPool().get(0).getTaskState());
    }

    @Test
    public void rewardTasksAreAddedOnceAndRemoved() {
        buildPool();
        List<TaskBean> pool = TaskPool.loadTaskPool();
        // The reward list starts empty after buildPool.
        assertFalse(TaskPool.hasRewardTasks());
        TaskPool.addRewardTask(pool.get(0));
        TaskPool.addRewardTask(pool.get(1));
        // Adding web1 a second time leaves a single entry, so the list is app1, web1.
        TaskPool.addRewardTask(pool.get(1));
        assertEquals(Arrays.asList("app1", "web1"), ids(TaskPool.loadRewardsTasks()));
        TaskPool.removeRewardTask("app1");
        assertEquals(Arrays.asList("web1"), ids(TaskPool.loadRewardsTasks()));

        // While rewards are disabled, addRewardTask adds nothing. The flag is restored at once so
        // it cannot affect later steps.
        TaskConfig.rewardsEnabled = false;
        TaskPool.addRewardTask(pool.get(2));
        TaskConfig.rewardsEnabled = true;
        assertEquals(1, TaskPool.loadRewardsTasks().size());
    }

    /**
     * Builds bare tasks whose id is w plus the weight; weighted(1, 5) gives w1 and w5, so results
     * read back as weights.
     */
    private static List<TaskBean> weighted(int... weights) {
        List<TaskBean> list = new ArrayList<>();
        for (int weight : weights) {
            TaskBean task = new TaskBean();
            task.setId("w" + weight);
            task.setWeight(weight);
            list.add(task);
        }
        return list;
    }

    @Test
    public void limitShowCountKeepsTheHeaviestInBothSortBranches() {
        // With a limit of 3, five tasks are two over and seven are more than twice the limit, so
        // the two inputs reach the two sort branches. Two tasks are under the limit and both are
        // kept.
        TaskConfig.showTaskMaxNumber = 3;
        // two too many: sorted up and the lightest dropped
        assertEquals(new HashSet<>(Arrays.asList("w5", "w4", "w3")),
                new HashSet<>(ids(TaskFilterManager.getInstance().limitShowCount(weighted(1, 5, 2, 4, 3)))));
        // more than twice the limit: sorted down and the first taken
        assertEquals(Arrays.asList("w7", "w6", "w5"),
                ids(TaskFilterManager.getInstance().limitShowCount(weighted(1, 5, 2, 7, 4, 6, 3))));
        assertEquals(2, TaskFilterManager.getInstance().limitShowCount(weighted(1, 2)).size());
    }

    /**
     * Builds a task whose tactics set sex, age range, tags, existing tags and banned tags; the
     * bare TaskBean in the filter test has no tactics at all.
     */
    private static TaskBean withTactics(String sex, String age, String tags, String existTags, String banTags) {
        TaskBean task = new TaskBean();
        TaskTacticsBean tactics = new TaskTacticsBean();
        tactics.setSex(sex);
        tactics.setAge(age);
        tactics.setTags(tags);
        tactics.setExist_tags(existTags);
        tactics.setBan_tags(banTags);
        task.setTaskTacticsBean(tactics);
        return task;
    }

    @Test
    public void filterByTacticsMatchesSexAgeAndTags() {
        // The user's tactics are one shared object, so changing its fields changes what
        // filterByTactics compares against.
        TacticsConfig user = TaskTactics.getInstance().getTactics();
        user.sex = "male";
        user.age = 30;
        user.tags = Arrays.asList("games", "music");
        List<TaskBean> tasks = Arrays.asList(
                new TaskBean(),
                withTactics("male", "18-40", "games,sport", "music", ""),
                withTactics("female", "", "", "", ""),
                withTactics("", "40-60", "", "", ""),
                withTactics("", "", "sport", "", ""),
                withTactics("", "", "", "games,sport", ""),
                withTactics("", "", "", "", "music"));
        // For a 30-year-old male with tags games and music, only the bare task and task 1 stay.
        // female fails on sex, 40-60 on age, and tags sport shares no tag. Existing tags
        // games,sport also needs sport, and banned music matches the user's music.
        List<TaskBean> kept = TaskFilterManager.getInstance().filterByTactics(tasks);
        assertEquals(Arrays.asList(tasks.get(0), tasks.get(1)), kept);

        // what is not known of the user matches
        user.sex = "";
        user.age = 0;
        user.tags = new ArrayList<>();
        assertEquals(tasks, TaskFilterManager.getInstance().filterByTactics(tasks));
    }

    @Test
    public void filterExpiredDropsPastExpiryAndZeroWeight() {
        // In weighted(3, 0, 2, 1), w3 has expired, w0 has zero weight, w2 expires far ahead, and
        // w1's expiry cannot be parsed yet it is kept, leaving w2 and w1.
        List<TaskBean> tasks = weighted(3, 0, 2, 1);
        tasks.get(0).setExpireTime("2000-01-01 00:00:00");
        tasks.get(2).setExpireTime("2999-01-01 00:00:00");
        tasks.get(3).setExpireTime("not a date");
        assertEquals(Arrays.asList("w2", "w1"), ids(TaskFilterManager.getInstance().filterExpired(tasks)));
    }

    @Test
    public void filterByTypeAppliesFollowQuotasPerNetwork() throws Exception {
        List<TaskBean> tasks = new ArrayList<>();
        // Five follow tasks over three networks plus one web task; the last assertion shows
        // youtube_channel is counted as youtube.
        for (String data : new String[]{follow("a", 1, "youtube_channel"), follow("b", 1, "youtube"),
                follow("c", 1, "vk"), follow("d", 1, "vk"), follow("e", 1, "vk"), task("f", 1, "web", "", "")}) {
            tasks.add(TaskManager.getInstance().parseTask(null, new JSONObject(data)));
        }
        // The same vk follow task, marked isTopTask by inserting that field at the start of its
        // JSON.
        tasks.add(TaskManager.getInstance().parseTask(null, new JSONObject(follow("top", 1, "vk").replaceFirst("\\{", "{\"isTopTask\":true,"))));
        // Quota 1 for youtube keeps a and drops b. vk has no quota of its own, so the default of 2
        // keeps c and d and drops e. f is a web task and top passes although vk is full.
        TaskManager.getInstance().followMaxCount.put("youtube", 1);
        TaskManager.getInstance().followMaxCount.put("default", 2);
        assertEquals(Arrays.asList("a", "c", "d", "f", "top"), ids(TaskFilterManager.getInstance().filterByType(tasks)));
        assertEquals("youtube", tasks.get(0).getTaskContentBean().getTarget_feature());
    }

    @Test
    public void aClosedTaskRelivesAfterItsInterval() {
        // A closed task saved this minute, with one revival left and an interval of 60.
        TaskBean task = weighted(1).get(0);
        task.setTaskState(TaskBean.TaskState.CLOSE);
        task.setTaskSaveTime(CommonUtils.getCurrentTime(TaskConfig.TimeUnits.MINUTES));
        task.setReliveTimes(1);
        task.setReliveInterval(60);
        // The interval has not passed yet, so the task stays closed.
        assertEquals(TaskBean.TaskState.CLOSE, TaskDataManager.getInstance().refreshTask(task).getTaskState());

        task.setReliveInterval(0);
        // With interval 0 the task revives at once: its state goes back to null, its one revival
        // is used, and it is written into today's list.
        assertNull(TaskDataManager.getInstance().refreshTask(task).getTaskState());
        assertEquals(0, task.getReliveTimes());
        assertEquals(Arrays.asList("w1"), ids(TaskPool.loadCurrentTasks()));

        task.setTaskState(TaskBean.TaskState.CLOSE);
        // No revivals are left, so a second close is final.
        assertEquals(TaskBean.TaskState.CLOSE, TaskDataManager.getInstance().refreshTask(task).getTaskState());
    }

    @Test
    public void delayAndTypeNames() throws Exception {
        // On a fresh state the delay has not elapsed. With lastShowTime 10000 ms back, a delay of
        // 5 counts as elapsed and a delay of 60 does not.
        assertFalse(TaskFilterManager.getInstance().isDelayElapsed());
        TaskConfig.delaySeconds = 5;
        TaskConfig.lastShowTime = System.currentTimeMillis() - 10000;
        assertTrue(TaskFilterManager.getInstance().isDelayElapsed());
        TaskConfig.delaySeconds = 60;
        assertFalse(TaskFilterManager.getInstance().isDelayElapsed());

        // Type numbers map to names: 1 is app, 6 is follow and 9 is allTask.
        assertEquals("app", TaskManager.getInstance().getTaskTypeName(1));
        assertEquals("follow", TaskManager.getInstance().getTaskTypeName(6));
        assertEquals("allTask", TaskManager.getInstance().getTaskTypeName(9));
    }

    @Test
    public void aMissingTemplateIsDownloadedThenTheTaskShows() throws Exception {
        String url = serve() + "tpl_app.html";
        // Gives app1's rule a detail template on the local server, so app1 needs that file before
        // it can enter the pool.
        String data = APP_DATA.replace(q("'rule':'Rule app1'"), q("'rule':'Rule app1','detail_templet':'" + url + "'"));
        DataCache.instance.putString("last_app_data", data);
        TaskPool.restoreLastData();
        // restoreLastData leaves app1 out while its template is missing, and the wait below shows
        // the file is then fetched.
        assertFalse(ids(TaskPool.loadTaskPool()).contains("app1"));

        // Templates are saved by file name under templates in the app's files directory.
        File template = new File(DataCache.context.getFilesDir(), "templates/tpl_app.html");
        JSONObject appData = new JSONObject(data);
        waitFor(() -> TemplateManager.getInstance().isTemplateExist(appData));
        assertTrue(template.length() > 0);
        TaskPool.initTaskData();
        assertTrue(ids(TaskPool.loadTaskPool()).contains("app1"));

        // once that download has ended, a later one of the same template is not refused
        TaskBean app1 = TaskPool.loadTaskPool().get(0);
        // Calling downTemplate inside the poll repeats the request until the server counts a
        // second hit, whenever the first download happens to end.
        waitFor(() -> {
            TaskDownManager.getInstance().downTemplate(app1, app1.getCurTaskBranch());
            return hits.get() >= 2;
        });
        assertTrue(hits.get() >= 2);
    }

    @Test
    public void aFailedTemplateDownloadCanBeTriedAgain() throws Exception {
        TaskBean task = TaskManager.getInstance().parseTask(null,
                new JSONObject(task("m", 1, "web", "", ",'detail_templet':'" + serve() + "missing.html'")));
        // The first request finds no file and logs a failure. The same template is then requested
        // again, and two server hits show the retry went out.
        TaskDownManager.getInstance().downTemplate(task, task.getCurTaskBranch());
        waitFor(() -> logged("missing.html failure"));
        TaskDownManager.getInstance().downTemplate(task, task.getCurTaskBranch());
        waitFor(() -> hits.get() == 2);
        assertEquals(2, hits.get());
    }

    @Test
    public void theDefaultTemplateRebuildsThePool() throws Exception {
        // Points the default template at the local server before the pool is built, so tasks first
        // log that their template is not ready.
        TaskConfig.defaultTemplateUrl = serve() + "default_v1.html";
        buildPool();
        assertTrue(logged("template not ready, taskId:app1"));

        // Once the default template is saved, its name is recorded under oldTemplateName and the
        // pool then holds every POOL_IDS task.
        waitFor(() -> "default_v1.html".equals(DataCache.instance.getString("oldTemplateName")));
        assertEquals("default_v1.html", DataCache.instance.getString("oldTemplateName"));
        assertTrue(ids(TaskPool.loadTaskPool()).containsAll(Arrays.asList(POOL_IDS)));
    }
}
