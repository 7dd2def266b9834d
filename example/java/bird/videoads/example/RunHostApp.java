/*
 * Runs HostAppActivity under Robolectric and reports what happened. setup drives the activity
 * through onCreate, and idling the main looper runs work posted meanwhile. Then the matching SDK
 * log lines are printed, followed by the latest dialog's class, title and reward text.
 */
package bird.videoads.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import bird.videoads.sdk.Logger;
import bird.videoads.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the example host app under Robolectric (README: mvn -q test -Dtest=RunHostApp) and prints
 * what the SDK gave back.
 */
@RunWith(RobolectricTestRunner.class)
public class RunHostApp {

    @Test
    public void run() {
        Robolectric.buildActivity(HostAppActivity.class).setup();
        // Without this, work posted to the main looper during setup would not have run before the
        // logs and dialog are read.
        shadowOf(Looper.getMainLooper()).idle();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG)) {
            // Only the Adjust verification callback and lines from Logger.logAd for AppLovin are
            // echoed.
            if (item.msg.contains("onVerificationFinished") || item.msg.startsWith("ad applovin")) {
                HostAppActivity.print("sdk said", item.msg);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        HostAppActivity.print("dialog shown", dialog == null ? null : dialog.getClass().getSimpleName()
                + " \"" + ((TextView) dialog.findViewById(R.id.bird_task_title)).getText() + "\" "
                + ((TextView) dialog.findViewById(R.id.bird_task_rewards)).getText());
    }
}
