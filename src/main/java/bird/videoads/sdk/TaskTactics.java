/*
 * Decides whether a task may be shown to the current user by checking its TaskTacticsBean against
 * the shared profile in getTactics. The checks run in order, sex, then age, then the three tag
 * lists, and the first failing one decides. Every check is skipped when either side is empty, so
 * missing data never hides a task.
 */
package bird.videoads.sdk;

import android.text.TextUtils;

import java.util.List;

/**
 * Matches a task's user strategy against what is known of the user.
 */
public class TaskTactics {

    private static TaskTactics instance = new TaskTactics();

    /**
     * Profile shared by every caller of getTactics; the tests set sex and age on it directly.
     */
    private final TacticsConfig tactics = new TacticsConfig();

    public static TaskTactics getInstance() {
        return instance;
    }

    public TacticsConfig getTactics() {
        return tactics;
    }

    /**
     * A task without tactics matches, and so does each field that is empty or whose user value is
     * unknown: sex must be equal, age "min-max" must hold the user's age, one of "tags" must be the
     * user's, all of "exist_tags" must be, and none of "ban_tags" may be.
     */
    public boolean matchesTactics(TaskBean task, TacticsConfig config) {
        TaskTacticsBean tacticsBean = task.getTaskTacticsBean();
        // A null config also matches, so every task passes until a profile is supplied.
        if (tacticsBean == null || config == null) {
            return true;
        }
        if (!TextUtils.isEmpty(tacticsBean.getSex()) && !TextUtils.isEmpty(config.sex)
                && !tacticsBean.getSex().equalsIgnoreCase(config.sex)) {
            return false;
        }
        // An age of 0 or below counts as unknown and skips the range check.
        if (!TextUtils.isEmpty(tacticsBean.getAge()) && config.age > 0 && !ageMatches(tacticsBean.getAge(), config.age)) {
            return false;
        }
        List<String> userTags = config.tags;
        // With no tags known for the user, all three tag rules are skipped, ban_tags included.
        if (userTags == null || userTags.isEmpty()) {
            return true;
        }
        List<String> tags = CommonUtils.parseUrls(tacticsBean.getTags());
        if (!tags.isEmpty() && !containsAny(userTags, tags)) {
            return false;
        }
        // An empty exist_tags parses to an empty list, which containsAll always accepts.
        if (!userTags.containsAll(CommonUtils.parseUrls(tacticsBean.getExist_tags()))) {
            return false;
        }
        return !containsAny(userTags, CommonUtils.parseUrls(tacticsBean.getBan_tags()));
    }

    private boolean ageMatches(String range, int age) {
        String[] bounds = range.split("-");
        try {
            int min = Integer.parseInt(bounds[0].trim());
            // "18-60" gives 18 to 60 and "25" gives exactly 25; "18-" also gives exactly 18,
            // because split drops the trailing empty part. A value such as "abc" or "-5" fails to
            // parse and matches every age.
            int max = bounds.length > 1 ? Integer.parseInt(bounds[1].trim()) : min;
            return age >= min && age <= max;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private boolean containsAny(List<String> userTags, List<String> tags) {
        for (String tag : tags) {
            if (userTags.contains(tag)) {
                return true;
            }
        }
        return false;
    }
}
