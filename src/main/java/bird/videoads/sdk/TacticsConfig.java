/*
 * Fields start as "", 0 and an empty list, so reads of a fresh instance need no null checks.
 */
package bird.videoads.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * What is known of the user, filled by the host app; empty or 0 means unknown.
 */
public class TacticsConfig {

    public String sex = "";
    public int age;
    public List<String> tags = new ArrayList<>();
}
