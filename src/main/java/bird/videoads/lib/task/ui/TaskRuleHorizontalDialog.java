/*
 * Builds a TaskDialog with showRule true and a horizontal layout: the body is the current branch's
 * rule, and Go opens the target before reporting false.
 */
package bird.videoads.lib.task.ui;

import android.app.Activity;
import android.widget.LinearLayout;

import bird.videoads.sdk.TaskBean;
import bird.videoads.sdk.TaskClickListener;

public class TaskRuleHorizontalDialog extends TaskDialog {

    public TaskRuleHorizontalDialog(Activity activity, int themeId, TaskBean taskBean, TaskClickListener listener) {
        super(activity, themeId, taskBean, listener, true, LinearLayout.HORIZONTAL);
    }
}
