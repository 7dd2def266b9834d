/*
 * Drives one pass through the SDK from a host app's onCreate. It sets up the cache, loads the
 * config, starts Adjust and checks a sample purchase, then starts AppLovin. Last, it stores a
 * sample server reply and builds and shows a task from it. The order matters: DataCache.init comes
 * first because it sets the context, the CacheBean and MainHandler.appContext that later calls
 * use. Each step's result goes through print so a run can see it.
 */
package bird.videoads.example;

import android.app.Activity;
import android.os.Bundle;

import bird.videoads.sdk.AdjustHelper;
import bird.videoads.sdk.AdjustPurchaseHelper;
import bird.videoads.sdk.AppLovinInitializer;
import bird.videoads.sdk.DataCache;
import bird.videoads.sdk.EncryptedConfigLoader;
import bird.videoads.sdk.HeadAttribute;
import bird.videoads.sdk.PurchaseInfo;
import bird.videoads.sdk.RemoteConfig;
import bird.videoads.sdk.TaskBean;
import bird.videoads.sdk.TaskDataManager;
import bird.videoads.sdk.TaskManager;
import bird.videoads.sdk.TaskPool;

import com.adjust.sdk.Adjust;
import com.applovin.sdk.AppLovinSdk;

import java.util.List;

/**
 * A host app's part: starts the SDK, stores the server's app data and shows a task.
 */
public class HostAppActivity extends Activity {

    // What a host app's server sends; the host stores it under "last_app_data".
    static final String APP_DATA = "{\"task\":[{\"tasks\":["
            + "{\"id\":\"install-1\",\"name\":\"install-1\",\"version\":1,\"weight\":50,\"task_content\":{"
            + "\"title\":\"Install Example Game\",\"sdesc\":\"Install it and play once\",\"tasktype\":\"app\","
            + "\"target_id\":\"com.example.game\",\"uri\":\"market://details?id=$ACCOUNT\","
            + "\"todo\":{\"0\":{\"rule\":\"Install, open and play one level\",\"rewards_count\":100,"
            + "\"rewards_name\":\"gems\",\"isShowRule\":true}}}},"
            + "{\"name\":\"follow-1\",\"tasktype\":\"follow\",\"feature\":\"youtube\",\"socialid\":\"example\","
            + "\"title\":\"Subscribe\",\"sdesc\":\"Subscribe to our channel\",\"coins\":20,\"weight\":30}"
            + "]}],\"cfg\":{\"adtype_ctrl\":{\"task_max_number\":10}}}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DataCache.init(this);
        new EncryptedConfigLoader(this).loadConfig();
        print("config ADJUST_SWITCH", RemoteConfig.getString("ADJUST_SWITCH"));

        AdjustHelper.initAdjust(getApplication());
        print("Adjust enabled", Adjust.isEnabled());

        AdjustPurchaseHelper.initPurchase();
        // Set before verifyPurchase so the tokens are in place when it runs; the format is
        // status:token pairs joined by commas.
        HeadAttribute.adjustVerifyTokens = "success:abc123,failed:def456,other:ghi789";
        PurchaseInfo purchase = new PurchaseInfo();
        purchase.setSku("gems_100");
        purchase.setPurchaseToken("purchase-token");
        purchase.setOrderId("order-1");
        purchase.setPriceCurrencyCode("USD");
        // Micros are millionths of a unit, so 990000 is 0.99 USD.
        purchase.setPriceAmountMicros(990000);
        AdjustPurchaseHelper.verifyPurchase(purchase);

        AppLovinInitializer.initSdk(this);
        print("AppLovin started", AppLovinSdk.isInitialized());

        // The sample reply is put in the cache before the TaskPool calls that follow.
        DataCache.instance.putString("last_app_data", APP_DATA);
        TaskPool.initTaskData();
        List<TaskBean> pool = TaskPool.loadTaskPool();
        print("tasks in the pool", TaskDataManager.getInstance().getTaskIds(pool));

        TaskManager.getInstance().showTask(this, 0, "example");
    }

    /**
     * Writes to standard output, not the Android log, so the lines show in the console of a
     * Robolectric run.
     */
    static void print(String what, Object value) {
        System.out.println("[host app] " + what + ": " + value);
    }
}
