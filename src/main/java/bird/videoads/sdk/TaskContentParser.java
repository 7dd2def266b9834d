/*
 * Turns a task's content text into JSON and lays its translation for the device language over it,
 * key by key.
 */
package bird.videoads.sdk;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class TaskContentParser {

    /**
     * The content JSON, with the fields of langStr's entry for the current language laid over it.
     * Null when content is empty or not JSON.
     */
    public static JSONObject parseContent(String content, String langStr) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            JSONObject result = new JSONObject(content);
            if (!TextUtils.isEmpty(langStr)) {
                // Only the entry under CommonUtils.getLanguage() is used; without that key the
                // content is returned unchanged.
                JSONObject translated = new JSONObject(langStr).optJSONObject(CommonUtils.getLanguage());
                if (translated != null) {
                    Iterator<String> keys = translated.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // put replaces keys, so {title:A, sdesc:B} with translation {title:C}
                        // gives {title:C, sdesc:B}.
                        result.put(key, translated.get(key));
                    }
                }
            }
            return result;
        } catch (Exception e) {
            Logger.w("task content is not json: " + e.getMessage());
            return null;
        }
    }
}
