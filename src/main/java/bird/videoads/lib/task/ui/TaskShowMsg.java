/*
 * Formats a branch's reward as text, which TaskDialog also uses, and shows it as a short toast
 * once a task is done.
 */
package bird.videoads.lib.task.ui;

import android.content.Context;
import android.widget.Toast;

import bird.videoads.sdk.TaskBean;
import bird.videoads.sdk.TaskBranchBean;

public class TaskShowMsg {

    /**
     * Tells the user the reward of the task just completed.
     */
    public static void callbackRewards(Context context, TaskBean task) {
        TaskBranchBean branch = task.getCurTaskBranch();
        // A task without a branch shows no toast.
        if (branch != null) {
            Toast.makeText(context, rewardsText(branch), Toast.LENGTH_SHORT).show();
        }
    }

    // "+100 gems"
    static String rewardsText(TaskBranchBean branch) {
        return "+" + branch.getRewards_count() + " " + branch.getRewards_name();
    }
}
