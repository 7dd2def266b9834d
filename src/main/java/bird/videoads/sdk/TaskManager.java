package bird.videoads.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import bird.videoads.lib.task.service.TaskCheckService;
import bird.videoads.lib.task.ui.TaskDescHorizontalDialog;
import bird.videoads.lib.task.ui.TaskDescVerticalDialog;
import bird.videoads.lib.task.ui.TaskRuleHorizontalDialog;
import bird.videoads.lib.task.ui.TaskRuleVerticalDialog;
import bird.videoads.lib.task.ui.TaskShowMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务处理类
 */
public class TaskManager {

    /**
     * Log prefix joined directly to each message; most messages add their own leading space after
     * it.
     */
    private static String TAG = "TaskManager";

    /**
     * The one shared manager, created on the first getInstance call; the follow maps,
     * followTaskInterval and shownTaskIds live on it.
     */
    private static TaskManager instance = null;

    /**
     * IDs of tasks whose dialog showTask has already started; null and empty both mean none.
     * showTask creates the list on demand and checks it to drop repeats, while clearShownTasks,
     * the dialog callbacks and showTask's failure path reset it to null.
     */
    private List<String> shownTaskIds;

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private TaskManager() {

    }

    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }


    /**
     * 任务列表
     */
    public List<TaskBean> loadTasks() {
        // Filled by the first part below. On any exception the method returns null instead, so
        // callers must tell null (failure) apart from an empty list (no cached data or no usable
        // tasks).
        List<TaskBean> tasks = new ArrayList<>();
        try {

            // The string cached under last_app_data is the only input. When it is absent or empty,
            // nothing is parsed, and the follow fields and TaskConfig keep their previous values.
            CacheBean cache = DataCache.instance;
            String appMsg = cache.getString("last_app_data");
            if (TextUtils.isEmpty(appMsg)) {
                return tasks;
            }
            // Invalid JSON throws here and is caught at the end of the method, which then returns
            // null.
            JSONObject jsonObject = new JSONObject(appMsg);
            // 第一部分 任务列表
            JSONArray taskList = jsonObject.optJSONArray("task");
            // Expected layout: task is an array of groups, and each group holds its own tasks
            // array. Groups or entries that are not objects are skipped silently.
            if (taskList != null && taskList.length() > 0) {
                // The reward list cached under singleRewards is read once and passed to every full
                // parse, so that fillRewards can reuse the rewards of a task with the same ID. The
                // unchecked cast assumes the cache entry holds TaskBean objects, and a null list
                // is accepted further down.
                List<TaskBean> singleRewards = (List<TaskBean>) cache.getObject("singleRewards");
                for (int i = 0; i < taskList.length(); i++) {
                    JSONObject taskGroup = taskList.optJSONObject(i);
                    if (taskGroup != null) {
                        JSONArray groupTasks = taskGroup.optJSONArray("tasks");
                        if (null != groupTasks && groupTasks.length() > 0) {
                            for (int j = 0; j < groupTasks.length(); j++) {
                                JSONObject taskJson = groupTasks.optJSONObject(j);
                                if (taskJson != null) {
                                    TaskBean task;
                                    String id = taskJson.optString("id");
                                    // An entry with no id takes the simple format, where
                                    // parseSimpleTask uses name as the ID. An entry with an id
                                    // takes the full format, with task_content nested inside it.
                                    if (TextUtils.isEmpty(id)) {
                                        task = parseSimpleTask(taskJson);
                                    } else {
                                        task = parseTask(singleRewards, taskJson);
                                    }
                                    if (task == null) {
                                        Logger.d(TAG + "任务不显示, 原因: 任务为空, 任务ID");
                                        continue;
                                    }
                                    // Filter rule: a task whose app TaskFilterManager reports as
                                    // installed is kept only when its current branch has
                                    // isVerificationByApp set. A task whose app is not reported
                                    // installed is always kept. Example: an installed target whose
                                    // branch has isVerificationByApp false is dropped.
                                    if (TaskFilterManager.getInstance().isAppInstalled(task)) {
                                        TaskBranchBean tb = task.getCurTaskBranch();
                                        if (tb != null) {
                                            if (tb.isVerificationByApp()) {

                                                tasks.add(task);
                                            }
                                        }
                                    } else {
                                        tasks.add(task);
                                    }
                                }
                            }
                        }
                    }
                }
            }


            // 第二部分 任务配置
            JSONObject cfg = jsonObject.optJSONObject("cfg");
            if (cfg != null) {
                // Without cfg.adtype_ctrl, none of the follow maps, the interval or the TaskConfig
                // limits are touched, so their earlier values remain.
                JSONObject adtype_ctrl = cfg.optJSONObject("adtype_ctrl");
                if (adtype_ctrl != null) {
                    followTaskInterval = adtype_ctrl.optInt("followtask_interval");
                    // optInt gives 0 for a missing or non-numeric field. That case, like any other
                    // non-positive value, falls back to 259200.
                    if (followTaskInterval <= 0) {
                        followTaskInterval = 259200;
                    }
                    String followMaxCountMsg = adtype_ctrl.optString("task_follow_maxcount");
                    // followMaxCount is rebuilt on each load: each parsed url adds one to its count.
                    followMaxCount.clear();
                    List<String> followMaxList = CommonUtils.parseUrls(followMaxCountMsg);
                    if (followMaxList != null && followMaxList.size() > 0) {
                        for (String url : followMaxList) {
                            // The map returned by increaseCount is assigned back, so after this
                            // loop the field may refer to a different map object.
                            followMaxCount = CommonUtils.increaseCount(followMaxCount, url);
                        }
                    }
                    int taskMaxCount = adtype_ctrl.optInt("task_max_number");
                    // taskMaxCount and maxTaskDaily override TaskConfig only when positive.
                    // delaySeconds below is always overwritten, so a missing field sets it to 0.
                    if (taskMaxCount > 0) {
                        TaskConfig.maxTaskCount = taskMaxCount;
                    }
                    int maxTaskDaily = adtype_ctrl.optInt("max_task_daily");
                    if (maxTaskDaily > 0) {
                        TaskConfig.maxTaskDaily = maxTaskDaily;
                    }
                    int checkDelay = adtype_ctrl.optInt("task_delay");
                    TaskConfig.delaySeconds = checkDelay;
                    Logger.d(TAG + " followMaxCount msg：" + followMaxCountMsg + " taskMaxCount:" + taskMaxCount + " taskDelay:" + checkDelay + " maxTaskDaily:" + maxTaskDaily);

                    JSONObject followtask = adtype_ctrl.optJSONObject("followtask");
                    if (followtask != null) {
                        String followtaskCountString = followtask.optString("followtask_count");
                        // followtask_count and followtask_time use the key:value,key:value form
                        // that parseKeyValue reads. A missing field reads as an empty string and
                        // so gives an empty map.
                        Map<String, String> countMap = parseKeyValue(followtaskCountString, ",");
                        String followtaskTimeString = followtask.optString("followtask_time");
                        Map<String, String> timeMap = parseKeyValue(followtaskTimeString, ",");


                        // Both maps are emptied before they are refilled, so a key dropped from
                        // the config disappears. A value that Integer.valueOf cannot read stops
                        // the rest of the refill: entries added before it stay and later ones are
                        // lost. HashMap order is unspecified, so which entries survive is not
                        // fixed. Example: count "a:1,b:x" leaves followTaskCount holding at most
                        // a=1, and followTaskTime stays empty.
                        try {
                            followTaskCount.clear();
                            followTaskTime.clear();
                            Iterator<Map.Entry<String, String>> countIt = countMap.entrySet().iterator();
                            while (countIt.hasNext()) {
                                Map.Entry<String, String> entry = countIt.next();
                                followTaskCount.put(entry.getKey(), Integer.valueOf(entry.getValue()));
                            }
                            Iterator<Map.Entry<String, String>> timeIt = timeMap.entrySet().iterator();
                            while (timeIt.hasNext()) {
                                Map.Entry<String, String> entry = timeIt.next();
                                followTaskTime.put(entry.getKey(), Integer.valueOf(entry.getValue()));
                            }

                        } catch (Throwable e) {
                            Logger.e("task map parse exception", e);
                        }

                    }
                }
            }

        } catch (Exception e) {
            // Any failure, including one in the config part after the tasks were collected, throws
            // away the list and returns null.
            e.printStackTrace();
            return null;
        }
        return tasks;
    }

    /**
     * Splits on separator, which String.split treats as a regex, then cuts each piece at its first
     * colon. "a:1,b:2:3,c,:4" gives {a=1, b=2:3}. Pieces without a colon or with an empty side are
     * dropped, a repeated key keeps its last value, and an empty input yields an empty map.
     */
    private static Map<String, String> parseKeyValue(String string, String separator) {
        String[] pairs = string.split(separator);
        int index = -1;
        Map<String, String> map = new HashMap<>();
        for (String pair : pairs) {
            index = pair.indexOf(":");
            if (index != -1) {
                String keyName = pair.substring(0, index);
                String value = pair.substring(index + 1);
                if (!TextUtils.isEmpty(keyName) && !TextUtils.isEmpty(value)) {
                    map.put(keyName, value);
                }

            }
        }
        return map;


    }

    /**
     * Always returns a non-null bean. For null json every field keeps its default. When a setter
     * step throws, the fields set before the failure stay and the rest keep their defaults.
     */
    public TaskBean parseTask(List<TaskBean> singleRewards, JSONObject json) {
        TaskBean taskBean = new TaskBean();
        if (json != null) {
            // 任务属性
            try {
                // The ID must be set before parseTaskContent below, because parseTaskBranches
                // passes taskBean.getId() to fillRewards to look up singleRewards.
                taskBean.setId(json.optString("id"));
                taskBean.setName(json.optString("name"));
                taskBean.setVersion(json.optInt("version"));
                taskBean.setTaskSaveTime(json.optLong("taskSaveTime"));
                taskBean.setTopTask(json.optBoolean("isTopTask"));
                taskBean.setPerfectTask(json.optBoolean("isPerfectTask"));
                taskBean.setWeight(json.optInt("weight"));
                taskBean.setReliveTimes(json.optInt("reliveTimes"));
                taskBean.setReliveInterval(json.optInt("reliveInterval"));
                taskBean.setHolidaySale(json.optBoolean("isHolidaySale"));
                taskBean.setMarketingTime(json.optString("marketingTime"));
                taskBean.setExpireTime(json.optString("expireTime"));
                taskBean.setTaskContentBean(parseTaskContent(singleRewards, taskBean, json, json.optString("lang_str")));
                taskBean.setTaskTacticsBean(parseTaskTactics(json));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return taskBean;
    }

    /**
     * 任务策略
     */
    private TaskTacticsBean parseTaskTactics(JSONObject json) {

        // Empty tactics are returned when user_strategy is absent, or when it is not valid JSON,
        // which the catch below handles.
        TaskTacticsBean result = new TaskTacticsBean();
        try {
            String user_strategy = json.optString("user_strategy");
            if (!TextUtils.isEmpty(user_strategy)) {
                // user_strategy is itself a JSON string inside the task, so it is parsed a second
                // time here. The keyword field is stored as key_words.
                JSONObject strategyBean = new JSONObject(user_strategy);
                result.setCondition(strategyBean.optString("condition"));
                result.setAge(strategyBean.optString("age"));
                result.setSex(strategyBean.optString("sex"));
                result.setTags(strategyBean.optString("tags"));
                result.setKey_words(strategyBean.optString("keyword"));
                result.setBan_tags(strategyBean.optString("ban_tags"));
                result.setExist_tags(strategyBean.optString("exist_tags"));
                result.setCategory(strategyBean.optString("category"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 任务内容
     */
    private TaskContent parseTaskContent(List<TaskBean> singleRewards, TaskBean task, JSONObject json, String lang_str) {
        // On a null parse result or an exception, an empty TaskContent is returned, so this path
        // never hands back null content.
        TaskContent result = new TaskContent();
        try {
            String taskContent = json.optString("task_content");
            // task_content is a string, not a nested object. parseContent receives it together
            // with lang_str and may return null.
            JSONObject taskContentBean = TaskContentParser.parseContent(taskContent, lang_str);
            // 翻译后的字段
            if (taskContentBean != null) {
                result.setIcon(taskContentBean.optString("icon"));
                // Each non-empty image field is queued for preloading through its cache path as
                // soon as it is read. Empty ones are skipped, so no request is made for them.
                if (!TextUtils.isEmpty(result.getIcon())) {
                    CommonUtils.getPreloader().preload(CommonUtils.getCachePath(result.getIcon()));
                }
                result.setIcon_tips(taskContentBean.optString("icon_tips"));
                if (!TextUtils.isEmpty(result.getIcon_tips())) {
                    CommonUtils.getPreloader().preload(CommonUtils.getCachePath(result.getIcon_tips()));
                }
                result.setPromote_img(taskContentBean.optString("promote_img"));
                if (!TextUtils.isEmpty(result.getPromote_img())) {
                    CommonUtils.getPreloader().preload(CommonUtils.getCachePath(result.getPromote_img()));
                }
                result.setTarget_icon(taskContentBean.optString("target_icon"));
                if (!TextUtils.isEmpty(result.getTarget_icon())) {
                    CommonUtils.getPreloader().preload(CommonUtils.getCachePath(result.getTarget_icon()));
                }
                result.setTitle(taskContentBean.optString("title"));
                result.setPromote(taskContentBean.optString("promote"));
                result.setPromote_video(taskContentBean.optString("promote_video"));
                result.setSdesc(taskContentBean.optString("sdesc"));
                result.setTasktype(taskContentBean.optString("tasktype"));
                result.setTarget_feature(taskContentBean.optString("target_feature"));
                result.setTarget_pkgname(taskContentBean.optString("target_pkgname"));
                result.setTarget_id(taskContentBean.optString("target_id"));
                result.setUri(taskContentBean.optString("uri"));
                result.setWebUrl(taskContentBean.optString("webUrl"));
                result.setBrowser(taskContentBean.optString("browser"));
                result.setAppstore(taskContentBean.optString("appstore"));
                result.setRunByWebView(taskContentBean.optBoolean("isRunByWebView"));
                result.setAppstore_uri(taskContentBean.optString("appstore_uri"));
                result.setAppstoreName(taskContentBean.optString("appstoreName"));
                // Branches are parsed last and receive the task bean, whose ID parseTask set
                // earlier.
                result.setTaskBranchBeans(parseTaskBranches(singleRewards, task, taskContentBean, lang_str));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 任务对应的请求
     */
    private List<TaskBranchBean> parseTaskBranches(List<TaskBean> singleRewards, TaskBean taskBean, JSONObject taskContentBean, String lang_str) {
        List<TaskBranchBean> todo = new ArrayList<>();
        try {
            JSONObject todoBean = new JSONObject(taskContentBean.optString("todo"));
            // Branch order follows the key order returned by getJsonKeys. Each key maps to another
            // string, which is parsed with lang_str, and keys whose content parses to null are
            // skipped.
            List<String> keys = CommonUtils.getJsonKeys(todoBean);
            for (String key : keys) {
                String content = todoBean.optString(key);
                JSONObject result = TaskContentParser.parseContent(content, lang_str);
                if (result != null) {
                    // Rewards are filled first, so the rewards_icon check below sees the final
                    // icon, whether it came from singleRewards, from TaskConfig or from this
                    // branch's JSON.
                    TaskBranchBean taskBranchBean = fillRewards(singleRewards, new TaskBranchBean(), result, taskBean.getId());

                    String detail_guide_img = result.optString("detail_guide_img");
                    if (!TextUtils.isEmpty(detail_guide_img)) {
                        taskBranchBean.setDetail_guide_img(detail_guide_img);
                        // detail_guide_img is stored on the bean as one raw string, while each URL
                        // parsed out of it is preloaded on its own.
                        List<String> detail_guide_imgs = CommonUtils.parseUrls(detail_guide_img);
                        if (detail_guide_imgs != null && detail_guide_imgs.size() > 0) {
                            for (String img : detail_guide_imgs) {
                                CommonUtils.getPreloader().preload(CommonUtils.getCachePath(img));
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(taskBranchBean.getRewards_icon())) {
                        CommonUtils.getPreloader().preload(CommonUtils.getCachePath(taskBranchBean.getRewards_icon()));
                    }


                    String detail_describe_img = result.optString("detail_describe_img");
                    if (!TextUtils.isEmpty(detail_describe_img)) {
                        taskBranchBean.setDetail_describe_img(detail_describe_img);
                        List<String> detail_describe_imgs = CommonUtils.parseUrls(detail_describe_img);
                        if (detail_describe_imgs != null && detail_describe_imgs.size() > 0) {
                            for (String img : detail_describe_imgs) {
                                CommonUtils.getPreloader().preload(CommonUtils.getCachePath(img));
                            }
                        }
                    }
                    taskBranchBean.setStartTime(result.optLong("startTime"));
                    taskBranchBean.setAction_name(result.optString("action_name"));
                    taskBranchBean.setRule(result.optString("rule"));
                    taskBranchBean.setExprienceTime(result.optLong("exprienceTime"));
                    taskBranchBean.setDetail_copy(result.optString("detail_copy"));
                    taskBranchBean.setShowDetail(result.optBoolean("isShowDetail"));
                    taskBranchBean.setDetail_describe_title(result.optString("detail_describe_title"));
                    taskBranchBean.setDetail_describe(result.optString("detail_describe"));
                    taskBranchBean.setShowRule(result.optBoolean("isShowRule"));
                    taskBranchBean.setVerificationByApp(result.optBoolean("isVerificationByApp"));

                    String downTemplate = result.optString("detail_templet");
                    taskBranchBean.setDetail_templet(downTemplate);
                    // An empty detail_templet turns the download template on. A non-empty value
                    // leaves the bean's default as it is.
                    if (TextUtils.isEmpty(downTemplate)) {
                        taskBranchBean.setDownTemplate(true);
                    }


                    taskBranchBean.setVerification(result.optString("verification"));
                    taskBranchBean.setVerificationByWeb(result.optBoolean("isVerificationByWeb"));
                    taskBranchBean.setAppstore_webUrl(result.optString("appstore_webUrl"));
                    // Key "0" always gets INDEX1. Keys "1" and "2" get INDEX2 and INDEX3 only when
                    // startTime is positive; otherwise, and for any other key, this code sets no
                    // index. Example: key "1" with startTime 0 is still added, but without INDEX2.
                    if ("0".equals(key)) {
                        taskBranchBean.setIndex(TaskBranchBean.IndexType.INDEX1);
                    } else if ("1".equals(key)) {
                        if (taskBranchBean.getStartTime() > 0) {
                            taskBranchBean.setIndex(TaskBranchBean.IndexType.INDEX2);
                        }
                    } else if ("2".equals(key)) {
                        if (taskBranchBean.getStartTime() > 0) {
                            taskBranchBean.setIndex(TaskBranchBean.IndexType.INDEX3);
                        }
                    }
                    todo.add(taskBranchBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return todo;
    }

    /**
     * 填充奖励信息,singleRewards 中有相同 ID 的任务时沿用该任务的奖励
     */
    public TaskBranchBean fillRewards(List<TaskBean> singleRewards, TaskBranchBean result, JSONObject json, String taskId) {
        // Precedence when rewards are enabled: a singleRewards entry with the same non-empty task
        // ID wins outright. Otherwise each TaskConfig override wins when it is set (a positive
        // number or non-empty text), and the branch JSON value is used when it is not. Example: a
        // JSON rewards_count of 50 gives 50, unless TaskConfig.rewardsCount is 80, which gives 80.
        if (TaskConfig.rewardsEnabled) {

            int rewards_count = 0;
            double rewards_rate = 0;
            String rewards_icon = "";
            String rewards_name = "";
            // The first matching entry ends the search. Null entries and entries with a different
            // ID are passed over, and an empty taskId never matches.
            if (singleRewards != null && singleRewards.size() > 0) {
                for (TaskBean reward : singleRewards) {
                    if (reward != null) {
                        if (!TextUtils.isEmpty(taskId) && taskId.equals(reward.getId())) {
                            TaskBranchBean rewardBean = reward.getCurTaskBranch();
                            // The matched entry's current branch supplies all four values, and
                            // applyRewards converts its count using its rate.
                            return applyRewards(result, rewardBean.getRewards_count(), rewardBean.getRewards_rate(),
                                    rewardBean.getRewards_icon(), rewardBean.getRewards_name());
                        }
                    }
                }
            }

            rewards_count = json.optInt("rewards_count");
            // optDouble yields NaN when rewards_rate is missing or not a number. That NaN reaches
            // the bean only when TaskConfig.rewardsRate is not positive.
            rewards_rate = json.optDouble("rewards_rate");
            rewards_icon = json.optString("rewards_icon");
            rewards_name = json.optString("rewards_name");

            if (TaskConfig.rewardsCount > 0) {
                result.setRewards_count(TaskConfig.rewardsCount);
            } else {
                result.setRewards_count(rewards_count);
            }

            if (TextUtils.isEmpty(TaskConfig.rewardsIcon)) {
                result.setRewards_icon(rewards_icon);
            } else {
                result.setRewards_icon(TaskConfig.rewardsIcon);
            }

            if (TaskConfig.rewardsRate > 0) {
                result.setRewards_rate(TaskConfig.rewardsRate);
            } else {
                result.setRewards_rate(rewards_rate);
            }

            if (TextUtils.isEmpty(TaskConfig.rewardsName)) {
                result.setRewards_name(rewards_name);
            } else {
                result.setRewards_name(TaskConfig.rewardsName);
            }
            // This test uses the count read from JSON, not the value set above. With a positive
            // TaskConfig.rewardsCount but a zero or missing JSON count, the name is still the
            // default rewards name.
            if (rewards_count <= 0) {
                String rewardsName = CommonUtils.getDefaultRewardsName();
                result.setRewards_name(rewardsName);
            }

        } else {
            // With rewards disabled only the name is set, to the default; count, rate and icon
            // keep whatever the bean already held.
            result.setRewards_name(CommonUtils.getDefaultRewardsName());
        }
        return result;
    }


    /**
     * A non-positive count sets only the default name and leaves the other fields alone. A
     * positive count is divided by the rate and truncated to int: count 100 with rate 2.5 gives
     * 40, and count 10 with rate 3 gives 3.
     */
    private TaskBranchBean applyRewards(TaskBranchBean result, int rewards_count, double rewards_rate, String rewards_icon, String rewards_name) {
        if (rewards_count <= 0) {
            result.setRewards_name(CommonUtils.getDefaultRewardsName());
        } else {
            result.setRewards_count((int) (rewards_count / rewards_rate));
            result.setRewards_name(rewards_name);
            result.setRewards_rate(rewards_rate);
            result.setRewards_icon(rewards_icon);
        }
        return result;
    }

    /**
     * 解析简单的任务
     */
    public TaskBean parseSimpleTask(JSONObject json) {
        // The simple format has no id, so the name doubles as the ID. The bean is returned even if
        // a step throws, and its content may be null when parseSimpleContent fails early.
        TaskBean taskBean = new TaskBean();
        try {
            taskBean.setId(json.optString("name"));
            taskBean.setName(json.optString("name"));
            taskBean.setWeight(json.optInt("weight"));
            taskBean.setTaskContentBean(parseSimpleContent(json));
            taskBean.setTaskTacticsBean(parseSimpleTactics(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskBean;
    }

    private TaskTacticsBean parseSimpleTactics(JSONObject json) {

        TaskTacticsBean result = new TaskTacticsBean();
        try {
            // Only condition is read in the simple format; every other tactics field keeps its
            // default.
            result.setCondition(json.optString("condition"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析简单任务的内容
     */
    private TaskContent parseSimpleContent(JSONObject json) {
        TaskContent taskContentBean = new TaskContent();
        // The language code returned by CommonUtils.getLanguage is the suffix for localized keys.
        // For example, with code "en", title_en is preferred over title.
        String currentLanguage = CommonUtils.getLanguage();
        // 基本字段解析出错时返回 null
        TaskContent result = null;

        try {

            // has() tests only whether the key is present, so a localized key that exists with an
            // empty value still beats the base key.
            if (json.has("title_" + currentLanguage)) {
                taskContentBean.setTitle(json.optString("title_" + currentLanguage));
            } else {
                taskContentBean.setTitle(json.optString("title"));
            }
            if (json.has("sdesc_" + currentLanguage)) {
                taskContentBean.setSdesc(json.optString("sdesc_" + currentLanguage));
            } else {
                taskContentBean.setSdesc(json.optString("sdesc"));
            }

            if (json.has("offer_ldesc_" + currentLanguage)) {
                taskContentBean.setOffer_ldesc(json.optString("offer_ldesc_" + currentLanguage));
            } else {
                taskContentBean.setOffer_ldesc(json.optString("offer_ldesc"));
            }

            if (json.has("offer_title_" + currentLanguage)) {
                taskContentBean.setOffer_title(json.optString("offer_title_" + currentLanguage));
            } else {
                taskContentBean.setOffer_title(json.optString("offer_title"));
            }
            // market.main is read before the tasktype branch, because the install case picks its
            // target from it.
            JSONObject market = json.optJSONObject("market");
            if (market != null) {
                taskContentBean.setAppstore(market.optString("main"));
            }


            String tasktype = json.optString("tasktype");
            // Install tasks become tasktype app, with the package name as target ID. When
            // market.main equals the first store key, that key is passed to applySocialTarget; any
            // other store value, including an empty one, passes the second key.
            if ("install".equals(tasktype)) {
                taskContentBean.setTasktype("app");
                taskContentBean.setTarget_id(json.optString("pkgname"));
                if ("googleplay".equals(taskContentBean.getAppstore())) {
                    taskContentBean = applySocialTarget(taskContentBean, "googleplay");
                } else {
                    taskContentBean = applySocialTarget(taskContentBean, "9apps");
                }
            } else if ("follow".equals(tasktype)) {
                taskContentBean.setTasktype("follow");
                taskContentBean.setTarget_id(json.optString("socialid"));
                String feature = json.optString("feature");
                taskContentBean.setTarget_feature(feature);
                taskContentBean = applySocialTarget(taskContentBean, feature);
            } else {
                // Any other type gets no tasktype in this branch and takes uri and webUrl straight
                // from the JSON.
                taskContentBean.setUri(json.optString("uri"));
                taskContentBean.setWebUrl(json.optString("webUrl"));
            }
            // From here on, a failure still returns the content built so far, because result and
            // taskContentBean are the same object and the later steps keep changing it.
            result = taskContentBean;


            // action overrides tasktype after the target fields were filled, so an install task
            // with action browse ends as read but keeps its package and links. This step must come
            // before parseSimpleBranches, which picks the rule text from tasktype.
            String action = json.optString("action");
            if ("browse".equals(action)) {
                taskContentBean.setTasktype("read");
            } else if ("webview".equals(action)) {
                taskContentBean.setTasktype("web");
            }

            taskContentBean.setPubaccount(json.optString("pubaccount"));
            taskContentBean.setIcon(json.optString("icon"));
            taskContentBean.setTaskBranchBeans(parseSimpleBranches(json, taskContentBean, currentLanguage));

            // The icon is resolved against the fixed img.example host rather than through a cache
            // path. A failure while building or preloading that URL is only logged.
            try {
                String icon = CommonUtils.buildUrl("img.example", taskContentBean.getIcon());
                CommonUtils.getPreloader().preload(icon);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private List<TaskBranchBean> parseSimpleBranches(JSONObject json, TaskContent taskContentBean, String lang_str) {
        // Always yields exactly one branch, with INDEX1 and the download template turned on.
        List<TaskBranchBean> result = new ArrayList<TaskBranchBean>();

        TaskBranchBean taskBranchBean = new TaskBranchBean();
        taskBranchBean.setIndex(TaskBranchBean.IndexType.INDEX1);
        // coins becomes the reward count and duration the experience time. Unlike fillRewards, no
        // TaskConfig count or icon override and no singleRewards lookup applies here.
        taskBranchBean.setRewards_count(json.optInt("coins"));
        taskBranchBean.setExprienceTime(json.optInt("duration"));


        if (TaskConfig.rewardsEnabled) {
            // With rewards enabled, rate and name are copied from TaskConfig as they are, even
            // when they are zero or empty.
            taskBranchBean.setRewards_rate(TaskConfig.rewardsRate);
            taskBranchBean.setRewards_name(TaskConfig.rewardsName);
        } else {
            taskBranchBean.setRewards_name(CommonUtils.getDefaultRewardsName());
        }


        // The rule text follows tasktype as it stands after the action override. Follow tasks pick
        // a sentence by feature key, and unknown keys get the generic follow sentence. Every other
        // type, including read and web, gets the same fixed sentence.
        if ("app".equals(taskContentBean.getTasktype())) {
            taskBranchBean.setRule("Download ,Install and Run this app.");
        } else if ("follow".equals(taskContentBean.getTasktype())) {
            if ("facebook".equals(taskContentBean.getTarget_feature())) {
                taskBranchBean.setRule("Follow us on Facebook.");
            } else if ("youtube".equals(taskContentBean.getTarget_feature())) {
                taskBranchBean.setRule("Subscribe us on Youtube.");
            } else if ("vk".equals(taskContentBean.getTarget_feature())) {
                taskBranchBean.setRule("Follow us on VK.");
            } else if ("pinterest".equals(taskContentBean.getTarget_feature())) {
                taskBranchBean.setRule("Follow us on Pinterest.");
            } else if ("wechat".equals(taskContentBean.getTarget_feature())) {
                taskBranchBean.setRule("Follow us on Wechat.");
            } else if ("twitter".equals(taskContentBean.getTarget_feature())) {
                taskBranchBean.setRule("Follow us on Twitter.");
            } else if ("weibo".equals(taskContentBean.getTarget_feature())) {
                taskBranchBean.setRule("Follow us on Weibo.");
            } else if ("instagram".equals(taskContentBean.getTarget_feature())) {
                taskBranchBean.setRule("Follow us on Instagram.");
            }else if ("tumblr".equals(taskContentBean.getTarget_feature())) {
                taskBranchBean.setRule("Follow us on Tumblr.");
            }else if ("askfm".equals(taskContentBean.getTarget_feature())) {
                taskBranchBean.setRule("Follow us on AskFM.");
            }else if ("musically".equals(taskContentBean.getTarget_feature())) {
                taskBranchBean.setRule("Follow us on Musical.ly.");
            }else if ("linkedin".equals(taskContentBean.getTarget_feature())) {
                taskBranchBean.setRule("Follow us on LinkedIn.");
            } else {
                taskBranchBean.setRule("Follow us.");
            }
        } else if ("read".equals(taskContentBean.getTasktype())) {
            taskBranchBean.setRule("Complete a quick acion.");
        } else if ("web".equals(taskContentBean.getTasktype())) {
            taskBranchBean.setRule("Complete a quick acion.");
        } else {
            taskBranchBean.setRule("Complete a quick acion.");
        }


        // lang_str here is the current language passed from parseSimpleContent. ldesc_<lang> wins
        // over ldesc whenever that key is present, whatever its value.
        if (json.has("ldesc_" + lang_str)) {
            taskBranchBean.setDetail_describe(json.optString("ldesc_" + lang_str));
        } else {
            taskBranchBean.setDetail_describe(json.optString("ldesc"));
        }

        taskBranchBean.setDownTemplate(true);

        result.add(taskBranchBean);
        return result;
    }

    private TaskContent applySocialTarget(TaskContent taskContentBean, String feature) {

        // An empty feature returns the content unchanged and skips preloading.
        if (TextUtils.isEmpty(feature)) {
            return taskContentBean;
        }
        // Each known key sets the package name, app URI, web URL and icon file; some set the URI
        // or web URL to an empty string. The links keep the literal $ACCOUNT token, which nothing
        // here replaces. Unknown keys set nothing, and the preload below then uses whatever
        // target_icon the content already had.
        switch (feature) {
            case "googleplay":
                taskContentBean.setTarget_pkgname("com.facebook.katana");
                taskContentBean.setUri("fb://page/$ACCOUNT");
                taskContentBean.setWebUrl("https://www.facebook.com/$ACCOUNT");
                taskContentBean.setTarget_icon("icon_facebook.png");
                break;
            case "facebook":
                taskContentBean.setTarget_pkgname("com.facebook.katana");
                taskContentBean.setUri("fb://page/$ACCOUNT");
                taskContentBean.setWebUrl("https://www.facebook.com/$ACCOUNT");
                taskContentBean.setTarget_icon("icon_facebook.png");
                break;
            case "9apps":
                taskContentBean.setTarget_pkgname("com.mobile.indiapp");
                taskContentBean.setUri("market://details?id=$ACCOUNT");
                taskContentBean.setWebUrl("");
                taskContentBean.setTarget_icon("icon_9apps.png");
                break;
            case "youtube":
                taskContentBean.setTarget_pkgname("com.google.android.youtube");
                taskContentBean.setUri("vnd.youtube://www.youtube.com/user/$ACCOUNT");
                taskContentBean.setWebUrl("https://www.youtube.com/user/$ACCOUNT");
                taskContentBean.setTarget_icon("icon_youtube.png");
                break;
            case "twitter":
                taskContentBean.setTarget_pkgname("com.twitter.android");
                taskContentBean.setUri("twitter://user?screen_name=$ACCOUNT");
                taskContentBean.setWebUrl("https://twitter.com/$ACCOUNT");
                taskContentBean.setTarget_icon("icon_twitter.png");
                break;
            case "instagram":
                taskContentBean.setTarget_pkgname("com.instagram.android");
                taskContentBean.setUri("instagram://user?username=$ACCOUNT");
                taskContentBean.setWebUrl("https://instagram.com/$ACCOUNT");
                taskContentBean.setTarget_icon("icon_instagram.png");
                break;
            case "vk":
                taskContentBean.setTarget_pkgname("com.vkontakte.android");
                taskContentBean.setUri("vk://vk.com/$ACCOUNT");
                taskContentBean.setWebUrl("https://vk.com/$ACCOUNT");
                taskContentBean.setTarget_icon("icon_vk.png");
                break;

            case "wechat":
                taskContentBean.setTarget_pkgname("com.tencent.mm");
                taskContentBean.setUri("");
                taskContentBean.setWebUrl("");
                taskContentBean.setTarget_icon("icon_wechat.png");
                break;
        }

        if (!TextUtils.isEmpty(taskContentBean.getTarget_icon())) {
            CommonUtils.getPreloader().preload(CommonUtils.getCachePath(taskContentBean.getTarget_icon()));
        }
        return taskContentBean;
    }

    /**
     * Any exception from building the intent or from startService is logged and swallowed, so the
     * caller gets no sign that the service did not start.
     */
    public void startCheckService(Context context) {
        try {
            Intent service = new Intent(context, TaskCheckService.class);
            context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(e + " start TaskCheckService is error: " + e.getMessage());

        }
    }

    /**
     * stopService returns false when the service is not running. That result is ignored here, and
     * any exception is swallowed.
     */
    public void stopCheckService(Context context) {
        try {
            Intent service = new Intent(context, TaskCheckService.class);
            context.stopService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a dialog task of the type that getTaskTypeName maps from showFormat and skips it
     * when there is none or its ID is already recorded. Otherwise it records the ID, reports
     * statistics and posts one of four dialogs to the main thread. Example: showFormat 1 asks
     * TaskPool for an app task.
     */
    public void showTask(final Activity activity, int showFormat, final String source) {

        try {
            String taskType = getTaskTypeName(showFormat);

            final TaskBean taskBean = TaskPool.getDialogTask(taskType);

            if (taskBean == null) {
                Logger.d(TAG + " task is null ,don't show task!");
                return;
            }

            if (shownTaskIds == null) {
                shownTaskIds = new ArrayList<>();
            }

            // The ID is recorded before the dialog is posted, so a second call for the same task
            // returns here until clearShownTasks or a dialog callback resets the list.
            if (shownTaskIds.contains(taskBean.getId())) {
                Logger.d(TAG + " is exist:" + taskBean.getId());
                return;
            }
            shownTaskIds.add(taskBean.getId());

            // A null current branch throws here and lands in the catch below, which resets
            // shownTaskIds.
            final boolean isShowRule = taskBean.getCurTaskBranch().isShowRule();
            Logger.d(TAG + " showTaskByDialog taskId:" + taskBean.getId() + " isShowRule:" + isShowRule);
            new TaskStatistics().report();
            if (isShowRule) {
                // Landscape uses the Vertical dialogs and portrait the Horizontal ones, and
                // isShowRule chooses between the rule and the description dialog.
                final boolean isLand = CommonUtils.isLandscape(activity);
                if (isLand) {
                    showRuleVertical(activity, taskBean, source);
                } else {
                    showRuleHorizontal(activity, taskBean, source);
                }
            } else {
                boolean isLand = CommonUtils.isLandscape(activity);
                if (isLand) {
                    showDescVertical(activity, taskBean, source);
                } else {
                    showDescHorizontal(activity, taskBean, source);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

            // Resetting on failure keeps a task that never got a dialog from being blocked on
            // later calls, but it also forgets every other recorded ID.
            if (shownTaskIds != null) {
                shownTaskIds.clear();
                shownTaskIds = null;
            }


        }


    }

    /**
     * Builds and shows the rule dialog inside a Runnable posted to MainHandler.handler, so the
     * dialog work runs in that handler's thread. A null activity or task does nothing.
     */
    public void showRuleVertical(final Activity activity, final TaskBean taskBean, final String source) {
        if (activity != null && taskBean != null) {
            MainHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    // source is mapped to an enter type once here. That value goes to the report
                    // and to any follow-up dialog, while the log line below still prints the raw
                    // source.
                    final String enterType = TaskReporter.getEnterType(source);
                    int id = ResourceUtils.getResourceId(DataCache.context, "style", "bird_task_dialog");
                    final TaskRuleVerticalDialog dialog = new TaskRuleVerticalDialog(activity, id, taskBean, new TaskClickListener() {
                        @Override
                        public void onClick(Dialog dialog, TaskBean taskBean, boolean isAgree) {
                            // Agreeing opens another rule dialog for the same task and passes the
                            // already mapped enterType as its source. In either case the shown IDs
                            // are cleared and this dialog is dismissed.
                            if (isAgree) {
                                showRuleVertical(activity, taskBean, enterType);
                            }
                            clearShownTasks();

                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    // Dismissal also clears the shown IDs, but only while the activity is not
                    // finishing.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!activity.isFinishing()) {
                                Logger.d(TAG + " dialog onDismiss");
                                clearShownTasks();
                            }
                        }
                    });

                    Logger.d(TAG + " showTaskByDialog taskId:" + taskBean.getId() + " enterType:" + source);
                    // The dialog is shown and reported only for an activity that is not finishing.
                    // Since reportShow follows show in the same try, a failing show skips the
                    // report; both failures are logged, not rethrown.
                    if (!activity.isFinishing()) {
                        try {
                            dialog.show();
                            TaskReporter.reportShow(taskBean, enterType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }

    /**
     * Empties the list and drops it, so the next showTask call starts with a fresh one. With
     * nothing recorded, the call does nothing.
     */
    public void clearShownTasks() {
        if (shownTaskIds != null) {
            shownTaskIds.clear();
            shownTaskIds = null;
        }
    }

    /**
     * Same flow as showRuleVertical, with the horizontal rule dialog and style; an agree click
     * still opens showRuleVertical.
     */
    private void showRuleHorizontal(final Activity activity, final TaskBean taskBean, final String source) {
        if (activity != null && taskBean != null) {
            MainHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    final String enterType = TaskReporter.getEnterType(source);
                    int id = ResourceUtils.getResourceId(DataCache.context, "style", "bird_task_horizontal_dialog");
                    final TaskRuleHorizontalDialog dialog = new TaskRuleHorizontalDialog(activity, id, taskBean, new TaskClickListener() {
                        @Override
                        public void onClick(Dialog dialog, TaskBean taskBean, boolean isAgree) {
                            if (isAgree) {
                                showRuleVertical(activity, taskBean, enterType);
                            }
                            clearShownTasks();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!activity.isFinishing()) {
                                Logger.d(TAG + " dialog onDismiss");
                                clearShownTasks();
                            }
                        }
                    });


                    Logger.d(TAG + " showTaskByDialog taskId:" + taskBean.getId() + " enterType:" + source);
                    if (!activity.isFinishing()) {
                        try {
                            dialog.show();
                            TaskReporter.reportShow(taskBean, enterType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }

    /**
     * Description dialog using the bird_task_dialog style. Agreeing leads to showRuleVertical, and
     * in this variant the log line is written only when the activity is not finishing.
     */
    private void showDescVertical(final Activity activity, final TaskBean taskBean, final String source) {
        if (activity != null && taskBean != null) {

            MainHandler.handler.post(new Runnable() {
                @Override
                public void run() {

                    final String enterType = TaskReporter.getEnterType(source);
                    int id = ResourceUtils.getResourceId(DataCache.context, "style", "bird_task_dialog");
                    final TaskDescVerticalDialog dialog = new TaskDescVerticalDialog(activity, id, taskBean, new TaskClickListener() {
                        @Override
                        public void onClick(Dialog dialog, TaskBean taskBean, boolean isAgree) {
                            if (isAgree) {
                                showRuleVertical(activity, taskBean, enterType);
                            }
                            clearShownTasks();
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!activity.isFinishing()) {
                                Logger.d(TAG + " dialog onDismiss");
                                clearShownTasks();
                            }
                        }
                    });

                    if (!activity.isFinishing()) {
                        try {
                            Logger.d(TAG + " showTaskByDialog taskId:" + taskBean.getId() + " enterType:" + source);
                            dialog.show();
                            TaskReporter.reportShow(taskBean, enterType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }

    }

    /**
     * Description dialog using the horizontal style; agreeing leads to showRuleVertical as in the
     * other variants.
     */
    private void showDescHorizontal(final Activity activity, final TaskBean taskBean, final String source) {
        if (activity != null && taskBean != null) {
            MainHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    final String enterType = TaskReporter.getEnterType(source);
                    int id = ResourceUtils.getResourceId(DataCache.context, "style", "bird_task_horizontal_dialog");
                    final TaskDescHorizontalDialog dialog = new TaskDescHorizontalDialog(activity, id, taskBean, new TaskClickListener() {
                        @Override
                        public void onClick(Dialog dialog, TaskBean taskBean, boolean isAgree) {
                            if (isAgree) {
                                showRuleVertical(activity, taskBean, enterType);
                            }
                            // Resets shownTaskIds inline, with the same effect as clearShownTasks.
                            if (shownTaskIds != null) {
                                shownTaskIds.clear();
                                shownTaskIds = null;
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!activity.isFinishing()) {
                                Logger.d(TAG + " dialog onDismiss");
                                clearShownTasks();
                            }
                        }
                    });
                    Logger.d(TAG + " showTaskByDialog taskId:" + taskBean.getId() + " enterType:" + source);
                    if (!activity.isFinishing()) {
                        try {
                            dialog.show();
                            TaskReporter.reportShow(taskBean, enterType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });

        }
    }

    /**
     * 按当前图标标记预加载头像背景图
     */
    public void showHeadBackground() {
        // Nothing happens without a current icon tag or a non-empty cached headAttribute map.
        String tag = HeadAttribute.iconTag;
        if (!TextUtils.isEmpty(tag)) {
            CacheBean cache = DataCache.instance;
            Map<String, String> headAttribute = (Map<String, String>) (cache.getObject("headAttribute"));
            if (headAttribute != null && headAttribute.size() > 0) {
                Set<String> keySet = headAttribute.keySet();
                for (String key : keySet) {
                    // Only the backgroudimg entry is handled, and the loop stops right after it.
                    if ("backgroudimg".equals(key)) {

                        String backImg = headAttribute.get(key);

                        if (TextUtils.isEmpty(backImg)) {
                            backImg = "";
                        } else if (!backImg.contains(tag)) {
                            int last = backImg.indexOf("_");
                            backImg = CommonUtils.replaceAt(backImg, "_" + tag, last);
                            headAttribute.put(key, backImg);
                            cache.putObject("headAttribute", headAttribute);
                        }

                        if (!TextUtils.isEmpty(backImg)) {

                            // The name, changed or not, is turned into a cache path and preloaded;
                            // an empty name is not preloaded.
                            backImg = CommonUtils.getCachePath(backImg);
                            Logger.d(TAG + " backImg:" + backImg + " icon:" + HeadAttribute.iconTag);
                            CommonUtils.getPreloader().preload(backImg);

                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Steps run in this order: mark the task COMPLETED, store its state in TaskPool, add it as a
     * reward task, report completion, then call back with the rewards. A null context falls back
     * to MainHandler.appContext. Only NullPointerException is caught, so a null taskBean stops at
     * the first step, and an NPE in a later step leaves the earlier steps done.
     */
    public void completeTask(Context context, TaskBean taskBean) {
        try {
            taskBean.setTaskState(TaskBean.TaskState.COMPLETED);
            TaskPool.updateTaskState(taskBean);
            TaskPool.addRewardTask(taskBean);
            TaskReporter.reportComplete(taskBean);
            Context app = context == null ? MainHandler.appContext : context;
            TaskShowMsg.callbackRewards(app, taskBean);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps 0 to 6 onto allTask, app, web, read, shop, share and follow. Any other value also gives
     * allTask; for example, 9 gives allTask.
     */
    public String getTaskTypeName(int index) {
        String result = "allTask";
        switch (index) {
            case 0:
                result = "allTask";
                break;
            case 1:
                result = "app";
                break;
            case 2:
                result = "web";
                break;
            case 3:
                result = "read";
                break;
            case 4:
                result = "shop";
                break;
            case 5:
                result = "share";
                break;
            case 6:
                result = "follow";
                break;
        }
        return result;
    }

    /**
     * Per-key counts taken from followtask_count and rebuilt by each loadTasks call that finds a
     * followtask block; values are read with Integer.valueOf.
     */
    public Map<String, Integer> followTaskCount = new HashMap<>();
    /**
     * Per-key values taken from followtask_time, filled under the same rules as followTaskCount.
     */
    public Map<String, Integer> followTaskTime = new HashMap<>();
    /**
     * Rebuilt by each loadTasks call from task_follow_maxcount through increaseCount.
     */
    public Map<String, Integer> followMaxCount = new HashMap<>();
    /**
     * Zero until loadTasks finds adtype_ctrl; after that, the configured positive value or 259200.
     */
    public int followTaskInterval;


}
