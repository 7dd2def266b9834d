/*
 * Shows the task wall. It reads a JSON object from TaskPool.getTaskForActivity, turns its "tasks"
 * array into an HTML list and loads that into a WebView. With no data the activity closes at once.
 */
package bird.videoads.lib.task.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import bird.videoads.sdk.TaskPool;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The task wall: the tasks of the type named by the "adType" extra, as a list.
 */
public class WebActivity extends Activity {

    /**
     * Read from the intent before TaskPool is called, so it is already set if getTaskForActivity
     * reads it from this activity.
     */
    public String adType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adType = getIntent().getStringExtra("adType");
        JSONObject data = TaskPool.getTaskForActivity(this);
        if (data == null) {
            finish();
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><ul>");
        JSONArray tasks = data.optJSONArray("tasks");
        // A missing "tasks" array gives an empty list.
        for (int i = 0; tasks != null && i < tasks.length(); i++) {
            JSONObject task = tasks.optJSONObject(i);
            // Every text field is HTML-escaped before it goes into the page; a missing
            // rewards_count shows as +0 because optInt defaults to 0.
            html.append("<li><b>").append(TextUtils.htmlEncode(task.optString("title"))).append("</b> ")
                    .append(TextUtils.htmlEncode(task.optString("sdesc"))).append(" +")
                    .append(task.optInt("rewards_count")).append(' ')
                    .append(TextUtils.htmlEncode(task.optString("rewards_name"))).append("</li>");
        }
        html.append("</ul></body></html>");
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
    }
}
