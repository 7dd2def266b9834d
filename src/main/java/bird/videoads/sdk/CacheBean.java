/*
 * Wraps one SharedPreferences file for strings and longs, and one folder under the files dir for
 * serialized objects, each key naming its own file. Reads never throw: a missing key gives "", 0
 * or null, and a failed read or write is only logged. The object methods are synchronized on the
 * instance, so a read does not interleave with a write to the same file.
 */
package bird.videoads.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The SDK's store: strings and longs in SharedPreferences, Serializable objects in files.
 */
public class CacheBean {

    private final SharedPreferences preferences;
    private final File objectDir;

    public CacheBean(Context context) {
        preferences = context.getSharedPreferences("bird_videoads_cache", Context.MODE_PRIVATE);
        objectDir = new File(context.getFilesDir(), "bird_videoads_cache");
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply writes in the background, so the call returns before the value reaches disk.
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public synchronized Object getObject(String key) {
        File file = new File(objectDir, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            Logger.e("read cache " + key, e);
            return null;
        }
    }

    public synchronized void putObject(String key, Object value) {
        // Creates the folder on the first write; an existing folder is left as it is.
        objectDir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(objectDir, key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            Logger.e("write cache " + key, e);
        }
    }
}
