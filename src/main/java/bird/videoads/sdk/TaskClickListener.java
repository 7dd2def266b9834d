/*
 * Callback for a click in a task dialog, given the dialog and its task.
 */
package bird.videoads.sdk;

import android.app.Dialog;

public interface TaskClickListener {

    /**
     * isAgree is true when the user accepted a task description and wants to see its rule.
     */
    void onClick(Dialog dialog, TaskBean taskBean, boolean isAgree);
}
