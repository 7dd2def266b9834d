/*
 * Downloads the template of a task branch, one download per template name at a time. downTemplate
 * marks the name in a static list, starts an HTTP download and routes the result to the success or
 * failure handler, and each handler removes the mark. On success the file is saved. For a default
 * task the old template is then dropped and the whole task pool is rebuilt through
 * TaskPool.initTaskData, and a valid file updates the branch's template. Failures are only logged.
 */
package bird.videoads.sdk;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskDownManager {

    /**
     * Names of templates whose download is in flight, keyed by getDetail_templet(). The list is
     * static, so every caller shares it, and markDowning creates it lazily.
     */
    private static CopyOnWriteArrayList<String> downingTemplates;
    private String tag = "TaskDownManager";

    private static TaskDownManager instance = new TaskDownManager();

    public static TaskDownManager getInstance() {
        return instance;
    }


    // 下载模版
    public void downTemplate(final TaskBean task, final TaskBranchBean branch) {
        try {

            String templateUrl = TemplateManager.getInstance().getTemplateUrl(branch);
            if (TextUtils.isEmpty(templateUrl)) {
                Logger.info(tag + " templateUrl is null");
                return;
            }

            // 标记当前模板下载中
            if (markDowning(branch.getDetail_templet())){
                Logger.info(tag + " " + templateUrl + " is downing , so don't down again");
                return;
            }


            // From this point the name stays marked until one of the two handlers runs, so a
            // second call for the same template returns early.
            DownloadRequest request = new DownloadRequest(templateUrl);

            // The anonymous listener only forwards to the private handlers, passing the same task
            // and branch that started the download.
            TemplateDownloadCallback callback = new TemplateDownloadCallback(task, branch, new DownloadListener() {
                @Override
                public void onDownloadSuccess(DownloadResult result, TaskBean task, TaskBranchBean branch) {
                    TaskDownManager.this.onDownloadSuccess(result, task, branch);
                }

                @Override
                public void onDownloadFailure(DownloadRequest request, IOException ioException, TaskBean task, TaskBranchBean branch) {
                    TaskDownManager.this.onDownloadFailure(request, ioException, task, branch);
                }
            });

            HttpDownloader.download(request, callback);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag + " downTemplate is error:" + e.getMessage());
        }
    }

    // 下载模版成功
    private void onDownloadSuccess(DownloadResult result, TaskBean task, TaskBranchBean branch) {

        try {
            boolean defaultTask = task.isDefaultTask();
            Logger.info(tag + " down template:" + TemplateManager.getInstance().getTemplateName(branch) + " success");

            // 保存下载的模板
            File file = TemplateManager.getInstance().saveTemplate(result, branch);

            // 默认任务的模板保存成功后，移除旧模板并重新初始化任务数据
            if (defaultTask && file != null) {

                // The stored old template is removed and the template list cleared before
                // initTaskData rebuilds the task pool. This branch is skipped when saveTemplate
                // returned null.
                String oldTemplateName = DataCache.instance.getString("oldTemplateName");
                TemplateManager.getInstance().removeTemplate(oldTemplateName);
                TemplateManager.getInstance().clearTemplates();
                TaskPool.initTaskData();
            }

            // 更新模板
            if (TemplateManager.getInstance().isValidTemplate(file)){
                // Runs for default and other tasks alike. The file checked is the one saveTemplate
                // returned, which may be null.
                TemplateManager.getInstance().updateTemplate(branch);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unmarked only after the rebuild above, so that rebuild can't start the same download again.
        removeDowning(branch.getDetail_templet());

    }

    // 下载模版失败
    private void onDownloadFailure(DownloadRequest request, IOException ioException, TaskBean task, TaskBranchBean branch) {

        try {
            // Unmarking first lets a later downTemplate call retry the same template.
            removeDowning(branch.getDetail_templet());
            Logger.error(tag + " down template:" + branch.getDetail_templet() + " failure, url:" + request.url + " msg:" + ioException.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 移除正在下载的模板
     */
    private void removeDowning(String templetName) {

        try {
            // Does nothing when no template was ever marked, since only markDowning creates the
            // list.
            if (downingTemplates != null){
                if (templetName.contains(templetName)){
                    downingTemplates.remove(templetName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 标记当前下载的模板，已在下载中时返回true
     */
    private boolean markDowning(String templetName) {

        try {
            if (downingTemplates == null){
                downingTemplates = new CopyOnWriteArrayList<>();
            }

            // A name already present means a download is running: the method returns true and adds
            // nothing, so the list holds each name once.
            if (downingTemplates.contains(templetName)){
                return true;
            }else {
                downingTemplates.add(templetName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also reached when an exception is caught, so a failed check lets the download go ahead.
        return false;
    }
}
