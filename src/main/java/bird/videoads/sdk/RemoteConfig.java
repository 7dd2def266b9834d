/*
 * Looks up keys in EncryptedConfigLoader.configMap, turning a missing map or key into "", so
 * callers never see null.
 */
package bird.videoads.sdk;

import java.util.Map;

/**
 * Reads the settings that EncryptedConfigLoader decrypted from the app's config asset.
 */
public class RemoteConfig {

    public static String getString(String key) {
        Map<String, String> map = EncryptedConfigLoader.configMap;
        String value = map == null ? null : map.get(key);
        return value == null ? "" : value;
    }

    public static boolean getBoolean(String key) {
        // Only "true", in any letter case, counts; "", "1" or "yes" are false.
        return "true".equalsIgnoreCase(getString(key));
    }
}
