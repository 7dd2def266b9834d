/*
 * Gives each Robolectric test a fresh SDK: before every test it initialises DataCache on the new
 * application and resets the singletons and static settings that would otherwise carry state over
 * from the previous test. It also offers a local HTTP server for template downloads, builders for
 * task JSON, the sample app data with the pool ids it should yield, and helpers that inspect the
 * log, run the main looper and wait for background work. Tests call buildPool after startSdk,
 * since the pool is built from data stored in the fresh DataCache.
 */
package bird.videoads.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the SDK as a host app does, on a fresh app (its files and preferences are new each test).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    HttpServer server;
    /**
     * Counts every request the server gets, found or not, so tests can tell whether a download
     * happened.
     */
    final AtomicInteger hits = new AtomicInteger();

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 stops at once, freeing the port for the next test.
            server.stop(0);
        }
    }

    /** Serves a small body on 127.0.0.1 for any path but those that name "missing"; returns its root URL. */
    String serve() throws Exception {
        // Port 0 lets the system pick a free port, which the returned URL then carries.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] body = "<html>template</html>".getBytes();
            boolean found = !exchange.getRequestURI().getPath().contains("missing");
            // A length of -1 tells the server no body follows, which the 404 case needs.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Before
    public void startSdk() {
        DataCache.init(RuntimeEnvironment.getApplication());
        // the known template names belong to the files folder of an earlier test's app
        TemplateManager.getInstance().clearTemplates();
        // The singletons outlive each test, so the shown tasks and follow counts of an earlier
        // test are cleared here.
        TaskManager.getInstance().clearShownTasks();
        TaskManager.getInstance().followMaxCount.clear();
        // Static settings persist across tests in the same JVM, and loadTasks may have changed
        // them, so they go back to their defaults.
        TaskConfig.maxTaskCount = 10;
        TaskConfig.showTaskMaxNumber = 20;
        TaskConfig.delaySeconds = 0;
        TaskConfig.lastShowTime = 0;
        TaskConfig.defaultTemplateUrl = "";
    }

    /** JSON written with ' for ". */
    static String q(String json) {
        return json.replace('\'', '"');
    }

    static String task(String id, int weight, String type, String more, String todo) {
        return q("{'id':'" + id + "','name':'" + id + "','version':1,'weight':" + weight + more
                + ",'task_content':{'title':'Title " + id + "','sdesc':'About " + id + "','tasktype':'" + type + "'"
                + ",'todo':{'0':{'rule':'Rule " + id + "','rewards_count':100,'rewards_name':'gems'" + todo + "}}}}");
    }

    static String follow(String id, int weight, String feature) {
        // Rewrites the tasktype key of a plain task, so the feature lands inside task_content next
        // to it.
        return task(id, weight, "follow", "", "").replace(q("'tasktype':'follow'"),
                q("'tasktype':'follow','target_feature':'" + feature + "'"));
    }

    /**
     * The app data a host stores: an app task, a web task, an expired one, one of weight 0, one for
     * women only, three facebook follows of which cfg lets two through, and a simple-format task.
     */
    static final String APP_DATA = "{\"task\":[{\"tasks\":["
            + task("app1", 50, "app", ",'user_strategy':{'age':'18-60'}",
                    ",'isShowRule':true").replace(q("'tasktype':'app'"), q("'tasktype':'app','target_id':'com.example.one','uri':'market://details?id=$ACCOUNT'"))
            + "," + task("web1", 40, "web", "", "")
            + "," + task("old1", 30, "web", ",'expireTime':'2000-01-01 00:00:00'", "")
            + "," + task("zero1", 0, "web", "", "")
            + "," + task("women1", 35, "web", ",'user_strategy':{'sex':'female'}", "")
            + "," + follow("fb1", 20, "facebook") + "," + follow("fb2", 19, "facebook_page") + "," + follow("fb3", 18, "facebook_group")
            + "," + q("{'name':'simple1','tasktype':'open','action':'webview','title':'Visit','sdesc':'Visit us','coins':5,'weight':10,'webUrl':'https://example.org'}")
            + q("]}],'cfg':{'adtype_ctrl':{'task_max_number':8,'task_delay':0,'task_follow_maxcount':'facebook,facebook'}}}");

    /**
     * Weights 50, 40, 20, 19 and 10 in descending order; old1, zero1, women1 and fb3 from APP_DATA
     * are not among them.
     */
    static final String[] POOL_IDS = {"app1", "web1", "fb1", "fb2", "simple1"};

    /** Stores the app data as the host does and builds the pool for a male user of 30. */
    static void buildPool() {
        DataCache.instance.putString("last_app_data", APP_DATA);
        // Male excludes women1, and 30 lies inside app1's 18-60 range, so app1 stays.
        TaskTactics.getInstance().getTactics().sex = "male";
        TaskTactics.getInstance().getTactics().age = 30;
        TaskPool.initTaskData();
    }

    static java.util.List<String> ids(java.util.List<TaskBean> tasks) {
        return TaskDataManager.getInstance().getTaskIds(tasks);
    }

    static boolean logged(String fragment) {
        return count(fragment) > 0;
    }

    static int count(String fragment) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG)) {
            if (item.msg.contains(fragment)) {
                count++;
            }
        }
        return count;
    }

    static void idleMain() {
        // Runs whatever has been posted to the main looper, such as callbacks coming back from
        // background work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for TaskExecutor's background work until the condition holds. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up after 200 polls of 25 ms, about 5 seconds, without failing, so the caller must
        // still assert the condition.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
    }
}
