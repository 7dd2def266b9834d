/*
 * Decides for each task step which template address it needs, whether that template is already on
 * disk, and stores downloaded bytes under templates/ in the app's files folder. The set of names
 * on disk is built lazily from the folder listing and then kept in memory, so a file counts as
 * present once updateTemplate adds its name and stops counting once removeTemplate removes it.
 * filterTemplates holds back tasks whose template is missing and starts their download through
 * TaskDownManager, and isTemplateExist checks a whole app data object the same way. Name changes
 * run under the instance lock.
 */
package bird.videoads.sdk;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton for the task templates kept in the app's files folder under templates/. The names
 * known to be there are read from disk on first use, and again after clearTemplates.
 */
public class TemplateManager {

    private String tag = "TemplateManager";

    private static TemplateManager instance = new TemplateManager();

    /**
     * Null means unknown; the next read rebuilds it from the folder listing, which is what
     * clearTemplates relies on.
     */
    private Set<String> templateNames;

    public static TemplateManager getInstance() {
        return instance;
    }

    /**
     * 默认模板用 TaskConfig.defaultTemplateUrl，否则用步骤的 detail_templet（需为 http(s) 地址）
     */
    public String getTemplateUrl(TaskBranchBean branch) {
        if (branch == null) {
            return "";
        }
        if (branch.isDownTemplate()) {
            // The default template wins even when detail_templet is set; a null default counts as
            // no template.
            return TaskConfig.defaultTemplateUrl == null ? "" : TaskConfig.defaultTemplateUrl;
        }
        return CommonUtils.isHttpUrl(branch.getDetail_templet()) ? branch.getDetail_templet() : "";
    }

    public String getTemplateName(TaskBranchBean branch) {
        String url = getTemplateUrl(branch);
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public File saveTemplate(DownloadResult result, TaskBranchBean branch) {
        File file = new File(getTemplateDir(), getTemplateName(branch));
        try {
            // Created on every save, so the first template also creates the folder; without it the
            // stream could not open the file.
            getTemplateDir().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(result.getBytes());
            }
            return file;
        } catch (Exception e) {
            Logger.e(tag + " save template " + file, e);
            return null;
        }
    }

    public boolean isValidTemplate(File file) {
        // An empty file counts as missing, so a zero-byte download is not a usable template.
        return file != null && file.exists() && file.length() > 0;
    }

    /**
     * 记录模板已下载；默认模板的名字另存为 oldTemplateName
     */
    public synchronized void updateTemplate(TaskBranchBean branch) {
        String name = getTemplateName(branch);
        // Only the name is recorded; the file itself is not checked here.
        getTemplateNames().add(name);
        if (branch.isDownTemplate()) {
            DataCache.instance.putString("oldTemplateName", name);
        }
    }

    public synchronized void removeTemplate(String name) {
        if (!TextUtils.isEmpty(name)) {
            new File(getTemplateDir(), name).delete();
            getTemplateNames().remove(name);
        }
    }

    public synchronized void clearTemplates() {
        // The next read of the names lists the folder again, e.g. after the files folder has
        // changed.
        templateNames = null;
    }

    /**
     * 保留不需要模板或模板已在本地的任务，其余任务开始下载模板并暂不显示
     */
    public List<TaskBean> filterTemplates(List<TaskBean> tasks) {
        List<TaskBean> result = new ArrayList<>();
        if (tasks == null) {
            return result;
        }
        for (TaskBean task : tasks) {
            TaskBranchBean branch = task.getCurTaskBranch();
            if (hasTemplate(branch)) {
                result.add(task);
            } else {
                Logger.info(tag + " template not ready, taskId:" + task.getId());
                // The task is left out of this result; this method keeps no record of downloads
                // already started, so each call while the template is still missing starts
                // another.
                TaskDownManager.getInstance().downTemplate(task, branch);
            }
        }
        return result;
    }

    /**
     * 应用数据中任务需要的模板是否都已在本地
     */
    public boolean isTemplateExist(JSONObject appData) {
        JSONArray groups = appData.optJSONArray("task");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            JSONArray tasks = group == null ? null : group.optJSONArray("tasks");
            for (int j = 0; tasks != null && j < tasks.length(); j++) {
                JSONObject json = tasks.optJSONObject(j);
                if (json == null) {
                    continue;
                }
                // An entry without an id is read in the simple format, the others as full tasks.
                TaskBean task = TextUtils.isEmpty(json.optString("id"))
                        ? TaskManager.getInstance().parseSimpleTask(json)
                        : TaskManager.getInstance().parseTask(null, json);
                if (!hasTemplate(task.getCurTaskBranch())) {
                    // One missing template is enough for false; app data with no tasks gives true.
                    return false;
                }
            }
        }
        return true;
    }

    private synchronized boolean hasTemplate(TaskBranchBean branch) {
        // An empty address means the step needs no template, so it always counts as present.
        return TextUtils.isEmpty(getTemplateUrl(branch)) || getTemplateNames().contains(getTemplateName(branch));
    }

    private Set<String> getTemplateNames() {
        if (templateNames == null) {
            String[] names = getTemplateDir().list();
            templateNames = new HashSet<>(names == null ? new ArrayList<String>() : Arrays.asList(names));
        }
        return templateNames;
    }

    private File getTemplateDir() {
        return new File(DataCache.context.getFilesDir(), "templates");
    }
}
