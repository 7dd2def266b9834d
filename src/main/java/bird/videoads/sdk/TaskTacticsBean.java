/*
 * Holds a task's user strategy as strings. TaskTactics reads sex, age, tags, exist_tags and
 * ban_tags; the tag fields are lists split by CommonUtils.parseUrls, age is a "min-max" range or a
 * single number, and sex is compared ignoring case.
 */
package bird.videoads.sdk;

import java.io.Serializable;

/**
 * 任务策略：哪些用户可以看到任务
 */
public class TaskTacticsBean implements Serializable {

    private String condition;
    /**
     * A range such as "18-60"; a value that does not parse as numbers matches every age.
     */
    private String age;
    private String sex;
    private String tags;
    private String key_words;
    private String ban_tags;
    private String exist_tags;
    private String category;

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setKey_words(String key_words) {
        this.key_words = key_words;
    }

    public String getBan_tags() {
        return ban_tags;
    }

    public void setBan_tags(String ban_tags) {
        this.ban_tags = ban_tags;
    }

    public String getExist_tags() {
        return exist_tags;
    }

    public void setExist_tags(String exist_tags) {
        this.exist_tags = exist_tags;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
