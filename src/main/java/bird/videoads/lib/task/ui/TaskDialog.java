/*
 * Builds a task dialog's views in code: a LinearLayout in the given orientation holding title,
 * reward, body, Go and Close. Each view gets an R.id so callers and tests can find it. The content
 * and the current branch come from the TaskBean, and either may be null, in which case the
 * matching text is empty. Go may open the target and then tells the listener. Close marks the task
 * CLOSE with a minute timestamp, saves it through TaskPool, and tells the listener with false.
 */
package bird.videoads.lib.task.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bird.videoads.sdk.CommonUtils;
import bird.videoads.sdk.Logger;
import bird.videoads.sdk.R;
import bird.videoads.sdk.TaskBean;
import bird.videoads.sdk.TaskBranchBean;
import bird.videoads.sdk.TaskClickListener;
import bird.videoads.sdk.TaskConfig;
import bird.videoads.sdk.TaskContent;
import bird.videoads.sdk.TaskPool;

/**
 * What the four task dialogs share: the title, the reward, a body and the Go and Close buttons.
 * A description dialog's Go asks for the rule; a rule dialog's Go opens the task's target.
 */
class TaskDialog extends Dialog {

    private final Activity activity;
    private final TaskBean taskBean;
    private final TaskClickListener listener;
    /**
     * True for the rule dialogs; it picks both the body text and what Go does.
     */
    private final boolean showRule;
    /**
     * A LinearLayout orientation constant, HORIZONTAL or VERTICAL.
     */
    private final int orientation;

    TaskDialog(Activity activity, int themeId, TaskBean taskBean, TaskClickListener listener, boolean showRule, int orientation) {
        super(activity, themeId);
        this.activity = activity;
        this.taskBean = taskBean;
        this.listener = listener;
        this.showRule = showRule;
        this.orientation = orientation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaskContent content = taskBean.getTaskContentBean();
        TaskBranchBean branch = taskBean.getCurTaskBranch();

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(orientation);
        layout.addView(text(R.id.bird_task_title, content == null ? "" : content.getTitle()));
        // For the sample install task, this reads "+100 gems".
        layout.addView(text(R.id.bird_task_rewards, branch == null ? "" : TaskShowMsg.rewardsText(branch)));
        String body;
        // Rule dialogs show the rule. Description dialogs show sdesc and fall back to the branch's
        // detail text only when sdesc is null or empty.
        if (showRule) {
            body = branch == null ? "" : branch.getRule();
        } else {
            body = content == null ? "" : content.getSdesc();
            if (TextUtils.isEmpty(body) && branch != null) {
                body = branch.getDetail_describe();
            }
        }
        layout.addView(text(R.id.bird_task_body, body));
        layout.addView(button(R.id.bird_task_go, "Go", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only rule dialogs open the target, but the listener is always told: true from a
                // description dialog, false from a rule dialog.
                if (showRule) {
                    openTarget();
                }
                listener.onClick(TaskDialog.this, taskBean, !showRule);
            }
        }));
        layout.addView(button(R.id.bird_task_close, "Close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State and save time are set on the bean before TaskPool.updateTaskState, so the
                // stored task carries both.
                taskBean.setTaskState(TaskBean.TaskState.CLOSE);
                taskBean.setTaskSaveTime(CommonUtils.getCurrentTime(TaskConfig.TimeUnits.MINUTES));
                TaskPool.updateTaskState(taskBean);
                listener.onClick(TaskDialog.this, taskBean, false);
            }
        }));
        setContentView(layout);
    }

    private TextView text(int id, String value) {
        TextView view = new TextView(getContext());
        view.setId(id);
        view.setText(value);
        return view;
    }

    private Button button(int id, String label, View.OnClickListener onClick) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(label);
        button.setOnClickListener(onClick);
        return button;
    }

    // 打开任务目标：uri 中的 $ACCOUNT 替换为 target_id，打不开时用 webUrl
    private void openTarget() {
        // With no content there is no uri or webUrl, so nothing opens.
        TaskContent content = taskBean.getTaskContentBean();
        if (content == null) {
            return;
        }
        String account = content.getTarget_id() == null ? "" : content.getTarget_id();
        String uri = content.getUri();
        String webUrl = content.getWebUrl();
        try {
            // The inner catch swallows a missing handler for uri so that webUrl is tried next; the
            // outer catch covers webUrl's own failure.
            if (!TextUtils.isEmpty(uri)) {
                try {
                    view(uri.replace("$ACCOUNT", account));
                    return;
                } catch (ActivityNotFoundException e) {
                    Logger.w("no app for " + uri);
                }
            }
            if (!TextUtils.isEmpty(webUrl)) {
                view(webUrl.replace("$ACCOUNT", account));
            }
        } catch (ActivityNotFoundException e) {
            Logger.w("no app for " + webUrl);
        }
    }

    /**
     * Starts an ACTION_VIEW intent from the host activity; it throws ActivityNotFoundException
     * when nothing handles the uri.
     */
    private void view(String uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
