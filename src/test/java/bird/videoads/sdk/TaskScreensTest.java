/*
 * Drives the task dialogs, the task wall and the check service through Robolectric, checking both
 * what is shown and what is stored. Each test builds the pool, and usually today's list through
 * buildToday. It then calls TaskManager or starts an activity or service, idles the main looper
 * through shown, and reads views by the SDK's R ids. Task state is read back from today's stored
 * list through current, so the assertions see what was saved rather than the beans the dialogs
 * hold.
 */
package bird.videoads.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import bird.videoads.lib.task.service.TaskCheckService;
import bird.videoads.lib.task.ui.TaskDescHorizontalDialog;
import bird.videoads.lib.task.ui.TaskRuleHorizontalDialog;
import bird.videoads.lib.task.ui.TaskRuleVerticalDialog;
import bird.videoads.lib.task.ui.WebActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TaskScreensTest extends SdkTestBase {

    /**
     * A resumed host activity, created anew for each test because JUnit builds a fresh instance
     * per test. Dialogs attach to it, and the intents it starts are read from its shadow.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Idles the main looper so that any posted show has run before the latest dialog is taken.
     */
    private static Dialog shown() {
        idleMain();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Looks a task up by id in today's stored list and returns null when it is absent.
     */
    private static TaskBean current(String id) {
        for (TaskBean task : TaskPool.loadCurrentTasks()) {
            if (task.getId().equals(id)) {
                return task;
            }
        }
        return null;
    }

    /** The pool, and today's list built from it as the first showTask of the day does. */
    private static void buildToday() {
        buildPool();
        TaskPool.getDialogTask("allTask");
    }

    @Test
    public void aRuleDialogsGoOpensTheTaskTarget() {
        buildToday();
        // Type 1 is app, whose only task in the data is app1.
        TaskManager.getInstance().showTask(activity, 1, "home");
        // the same task is not shown twice at once
        TaskManager.getInstance().showTask(activity, 1, "home");
        assertTrue(logged("is exist:app1"));

        Dialog dialog = shown();
        assertTrue(dialog instanceof TaskRuleHorizontalDialog);
        assertEquals("Title app1", text(dialog, R.id.bird_task_title));
        assertEquals("+100 gems", text(dialog, R.id.bird_task_rewards));
        assertEquals("Rule app1", text(dialog, R.id.bird_task_body));
        assertTrue(logged("report task show, taskId:app1 enterType:home"));

        // Go on an app task opens its market page as an ACTION_VIEW intent and dismisses the
        // dialog.
        dialog.findViewById(R.id.bird_task_go).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.example.one", opened.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aDescDialogsGoShowsTheRuleAndCloseClosesTheTask() {
        buildToday();
        // Type 2 has two candidates, web1 and simple1, and either may be drawn, so the title tells
        // which one was shown.
        TaskManager.getInstance().showTask(activity, 2, null);
        Dialog desc = shown();
        assertTrue(desc instanceof TaskDescHorizontalDialog);
        String id = text(desc, R.id.bird_task_title).equals("Visit") ? "simple1" : "web1";
        assertTrue(text(desc, R.id.bird_task_body).startsWith(id.equals("web1") ? "About web1" : "Visit us"));

        // Go on the desc dialog replaces it with the vertical rule dialog, and with no enter type
        // the report uses default.
        desc.findViewById(R.id.bird_task_go).performClick();
        Dialog rule = shown();
        assertTrue(rule instanceof TaskRuleVerticalDialog);
        assertFalse(desc.isShowing());
        assertTrue(logged("enterType:default"));

        // Close marks the task CLOSE in today's list and stamps the save time that refreshTask
        // measures revival from.
        rule.findViewById(R.id.bird_task_close).performClick();
        assertFalse(rule.isShowing());
        assertEquals(TaskBean.TaskState.CLOSE, current(id).getTaskState());
        assertTrue(current(id).getTaskSaveTime() > 0);
    }

    @Test
    public void aDescDialogClosedWithBackLetsItsTaskShowAgain() {
        buildToday();
        // Over three rounds, each cancel must free the task, or the next showTask would not bring
        // up a showing dialog.
        for (int i = 0; i < 3; i++) {
            TaskManager.getInstance().showTask(activity, 2, null);
            Dialog desc = shown();
            assertTrue(desc.isShowing());
            desc.cancel();
            idleMain();
        }
    }

    @Test
    public void aLandscapeScreenShowsTheVerticalRuleDialog() {
        // The land qualifier makes the new host landscape, and the app task then gets the vertical
        // rule dialog.
        RuntimeEnvironment.setQualifiers("+land");
        Activity land = Robolectric.buildActivity(Activity.class).setup().get();
        buildToday();
        TaskManager.getInstance().showTask(land, 1, "home");
        assertTrue(shown() instanceof TaskRuleVerticalDialog);
    }

    /**
     * Returns the HTML last loaded into the WebView that is the first child of the activity's
     * content view.
     */
    private static String wall(Activity activity) {
        WebView view = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theTaskWallListsTheTasksOfItsType() {
        buildToday();
        // The adType extra chooses which tasks are listed, and a type with no tasks makes the
        // activity finish at once.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("adType", "app")).setup().get();
        assertFalse(web.isFinishing());
        assertTrue(wall(web).contains("Title app1"));
        assertTrue(wall(web).contains("+100 gems"));
        assertFalse(wall(web).contains("Title web1"));

        WebActivity none = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("adType", "shop")).setup().get();
        assertTrue(none.isFinishing());
    }

    @Test
    public void completeTaskSavesReportsAndShowsTheReward() {
        buildPool();
        TaskBean task = TaskPool.loadTaskPool().get(0);
        // The activity is null here, yet the task still becomes COMPLETED in today's list, joins
        // the rewards and shows its reward as a toast.
        TaskManager.getInstance().completeTask(null, task);
        assertEquals(TaskBean.TaskState.COMPLETED, current("app1").getTaskState());
        assertTrue(TaskPool.hasRewardTasks());
        assertTrue(logged("report task complete, taskId:app1"));
        assertEquals("+100 gems", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCheckServiceCompletesTasksWhoseAppIsInstalled() {
        // Starting and stopping are recorded on the application's shadow, not the activity's.
        TaskManager.getInstance().startCheckService(activity);
        assertEquals(TaskCheckService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        TaskManager.getInstance().stopCheckService(activity);
        assertEquals(TaskCheckService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        buildToday();
        // Before com.example.one is installed, a run of the service leaves app1 untouched.
        Robolectric.buildService(TaskCheckService.class).create().startCommand(0, 1);
        assertNull(current("app1").getTaskState());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.one";
        // Once the package is installed, the next run completes app1, while web1 keeps no state.
        shadowOf(DataCache.context.getPackageManager()).installPackage(info);
        Robolectric.buildService(TaskCheckService.class).create().startCommand(0, 2);
        assertEquals(TaskBean.TaskState.COMPLETED, current("app1").getTaskState());
        assertEquals("web1", current("web1").getId());
        assertNull(current("web1").getTaskState());
    }

    @Test
    public void theHeadBackgroundTakesTheIconTagAndIsPreloaded() throws Exception {
        // The stored head attribute names a blue background. With icon tag red, showHeadBackground
        // rewrites the stored name to end in bg_red.png.
        Map<String, String> head = new HashMap<>();
        head.put("backgroudimg", serve() + "bg_blue.png");
        DataCache.instance.putObject("headAttribute", head);
        HeadAttribute.iconTag = "red";
        TaskManager.getInstance().showHeadBackground();
        String image = ((Map<String, String>) DataCache.instance.getObject("headAttribute")).get("backgroudimg");
        assertTrue(image.endsWith("/bg_red.png"));

        // The rewritten image is also fetched by the preloader, so its file appears and is not
        // empty.
        File file = CommonUtils.getPreloader().getImageFile(image);
        waitFor(file::exists);
        assertTrue(file.length() > 0);
    }
}
