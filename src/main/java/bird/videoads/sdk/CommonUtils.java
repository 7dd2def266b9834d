/*
 * Collects the SDK's small helpers: package checks through the context DataCache holds, and time
 * values in minutes or as a yyyyMMdd number. It also builds strings and URLs for images, and
 * shares a Preloader that downloads each image URL once into the cache folder via TaskExecutor.
 * Methods that touch DataCache.context need DataCache.init to have run.
 */
package bird.videoads.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CommonUtils {

    // 图片服务器，任务数据中的图片名都在这里
    static final String IMAGE_HOST = "img.example";

    /**
     * One Preloader per process, so its set of requested URLs is shared by every caller.
     */
    private static final Preloader preloader = new Preloader();

    public static boolean isPackageInstalled(String packageName) {
        // A null or empty name counts as not installed, without asking the PackageManager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            DataCache.context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * MINUTES: minutes since the epoch; DATE: today as yyyyMMdd, e.g. 20261215.
     */
    public static long getCurrentTime(TaskConfig.TimeUnits unit) {
        if (unit == TaskConfig.TimeUnits.DATE) {
            // The default time zone applies, and the result is an eight-digit number that grows
            // with the date, so two days compare in order.
            return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        }
        // Integer division drops the seconds: 90000 ms gives minute 1.
        return System.currentTimeMillis() / 60000;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to minutes since the epoch; 0 when empty or unreadable.
     */
    public static long parseExpireTime(String expireTime) {
        if (TextUtils.isEmpty(expireTime)) {
            return 0;
        }
        try {
            // Divided by 60000 like getCurrentTime, so the two give comparable minute counts.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(expireTime).getTime() / 60000;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Splits on commas; pieces are trimmed and empty ones dropped.
     */
    public static List<String> parseUrls(String urls) {
        List<String> result = new ArrayList<>();
        if (TextUtils.isEmpty(urls)) {
            return result;
        }
        // For example " a, ,b " gives [a, b].
        for (String url : urls.split(",")) {
            if (!url.trim().isEmpty()) {
                result.add(url.trim());
            }
        }
        return result;
    }

    public static Map<String, Integer> increaseCount(Map<String, Integer> map, String key) {
        // A missing key starts at 1; the map passed in is changed and returned.
        Integer count = map.get(key);
        map.put(key, count == null ? 1 : count + 1);
        return map;
    }

    public static List<String> getJsonKeys(JSONObject json) {
        List<String> keys = new ArrayList<>();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        return keys;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDefaultRewardsName() {
        return "coins";
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Replaces s from index up to its extension; index -1 inserts before the extension.
     * ("bg_blue.png", "_red", 2) gives "bg_red.png".
     */
    public static String replaceAt(String s, String replacement, int index) {
        int dot = s.lastIndexOf('.');
        // With no dot, or a dot before index, everything from start to the end of s is replaced:
        // ("icon", "_x", 2) gives "ic_x", and ("bg.png", "_red", -1) gives "bg_red.png".
        if (dot < 0 || dot < index) {
            dot = s.length();
        }
        int start = index < 0 ? dot : index;
        return s.substring(0, start) + replacement + s.substring(dot);
    }

    /**
     * An absolute URL stays as it is; a name becomes https://host/name.
     */
    public static String buildUrl(String host, String path) {
        if (isHttpUrl(path)) {
            return path;
        }
        return "https://" + host + "/" + path;
    }

    /**
     * The address an image is fetched from.
     */
    public static String getCachePath(String name) {
        // Image names from task data resolve against IMAGE_HOST; full http or https URLs pass
        // through unchanged.
        return buildUrl(IMAGE_HOST, name);
    }

    static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static Preloader getPreloader() {
        return preloader;
    }

    /**
     * Fetches each image once, in the background, into the app's image cache folder.
     */
    public static class Preloader {

        private final Set<String> requested = new HashSet<>();

        /**
         * Non-http values are ignored, so a bare image name has to go through getCachePath first.
         */
        public void preload(final String url) {
            if (!isHttpUrl(url)) {
                return;
            }
            // Locked because preload can be called from several threads. A URL already added
            // returns at once, even if its earlier download failed, so a failure is not retried in
            // this process.
            synchronized (requested) {
                if (!requested.add(url)) {
                    return;
                }
            }
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    File file = getImageFile(url);
                    // A file left by an earlier run skips the download.
                    if (file.exists()) {
                        return;
                    }
                    try {
                        byte[] body = HttpDownloader.get(url);
                        // The body is fully downloaded before the folder and file are created, so
                        // a failed request creates no file.
                        file.getParentFile().mkdirs();
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            out.write(body);
                        }
                    } catch (Exception e) {
                        Logger.w("preload " + url + " failed: " + e);
                    }
                }
            });
        }

        File getImageFile(String url) {
            // The file name is the URL's last path segment: a URL ending in /a/b.png maps to
            // images/b.png in the cache dir.
            return new File(new File(DataCache.context.getCacheDir(), "images"), url.substring(url.lastIndexOf('/') + 1));
        }
    }
}
