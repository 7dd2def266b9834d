/*
 * Finds a resource id by type and name in the app's own package; getIdentifier returns 0 when none
 * exists.
 */
package bird.videoads.sdk;

import android.content.Context;

public class ResourceUtils {

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
